import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads resources into memory: unpacks zip data, downloads whole URLs and splits text into lines,
 * with or without a byte order mark.
 */
public class ResourceLoader {
	/**
	 * Running total of bytes read by download across all calls; only download adds to it.
	 */
	public static int bytesRead;
	/**
	 * Maps each entry name to its bytes. A later entry with the same name replaces the earlier
	 * one. Any failure ends the loop and returns the entries read so far, so this never throws.
	 */
	public static ResourceMap unzip(byte[] data) {
		ResourceMap map=new ResourceMap();
		try {
			byte[] bytes=new byte[8192];
			ZipInputStream zin=new ZipInputStream(new ByteArrayInputStream(data));
			ZipEntry entry;
			while ((entry=zin.getNextEntry())!=null) {
				ByteArrayOutputStream bigbuffer=new ByteArrayOutputStream();
				int amount;
				while (-1!=(amount=zin.read(bytes))) bigbuffer.write(bytes,0,amount);
				map.put(entry.getName(),bigbuffer.toByteArray());
			}
			return map;
		} catch (Throwable t) {}
		return map;
	}
	public static String resolveAddress(String host) {
		try {
			// Returns the numeric address text. Any lookup failure gives TextConstantsB.textTwo
			// instead of an exception.
			return InetAddress.getByName(host).getHostAddress();
		} catch (Throwable t) {
			return TextConstantsB.textTwo;
		}
	}
	/* State machine for internationalized input by readLine 	
	0:	getting le/be mark 
	1:	returning the second byte read while looking for a mark
	2:	getting bytes ascii mode 
	3:	getting bytes little-endian unicode mode 
	4:	getting bytes big-endian unicode mode 
	*/
	static private int readChar(InputStream is,int[]state) throws IOException {
	switch (state[0]) {
	case 0: { //getting le/be mark
		int first=is.read(),second=is.read();
		// The first byte is taken as the low half: bytes FF FE give 0xFEFF, the little-endian
		// mark, and FE FF give 0xFFFE, the big-endian mark.
		boolean isle=(65279==((first&0xFF)|((second&0xFF)<<8)));
		boolean isbe=(65534==((first&0xFF)|((second&0xFF)<<8)));
		state[0]=isle?3:isbe?4:1;
		// No mark: return the first byte now and hold the second in state[2] for the next call. On
		// a one-byte stream the held value is -1, which ends the input.
		if (1==state[0]) { state[2]=second; return first; }
		// A found mark is consumed, so recurse to read the first real character in the new mode.
		return readChar(is,state); }
	case 1: { //returning the byte held back while looking for a mark
		state[0]=2;
		return state[2]; }
	case 2: 
		return is.read(); //getting bytes ascii mode
	case 3:
	case 4: {
		int first=is.read(),second=is.read();
		// A lone trailing byte in a two-byte mode is dropped and treated as end of input.
		if ((-1==first)||(-1==second)) return -1;
		if (3==state[0]) return (first&0xFF)|((second&0xFF)<<8);
		return (second&0xFF)|((first&0xFF)<<8); }
	default: return -1;
	}
	}
	static private String readLine(final InputStream is,int[]state) throws IOException {
	char[] chars=new char[10000];
	int spot=0,ch;
	final int bytes=Util.length(chars);
	for (;-1!=(ch=readChar(is,state));) {
		// state[1] is set after a CR so that an LF right after it is skipped, making CRLF one line
		// break. It is cleared by the next character whatever that is.
		if (0!=state[1]) {
			state[1]=0;
			if (10==ch) continue; }
		if ((13==ch)||(10==ch)) {
			state[1]=(ch==13)?1:0;
			break; }
		// Characters past 10000 are dropped, but the rest of the line is still consumed.
		if (spot<bytes) chars[spot++]=(char)ch; }
	// null only at end of input with nothing read, so a trailing newline yields no extra empty
	// line; an empty line in the middle gives "".
	if ((0==spot)&&(-1==ch)) return null;
	return new String(chars,0,spot); }
	public static String[] readLines(ResourceLocation location){
		ObjectList all=new ObjectList();
		try {
			// One state array for all lines, so the mark is looked for only at the start of the
			// data.
			int[] state=new int[10];
			ByteArrayInputStream bais=new ByteArrayInputStream(download(location));
			for (String line;null!=(line=readLine(bais,state));) all.Add(line); }
		catch (Throwable t) { Util.logError(t); }
		return (String[]) all.toArray(VersionGate.stringClass);}
	public static byte[] readAll(InputStream is){
		try {
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			byte[] buffer=new byte[8192];
			// This local bytesRead hides the static field, which is not updated here. A read of 0
			// also stops the loop.
			for (int bytesRead;0<(bytesRead=is.read(buffer,0,Util.length(buffer)));) bos.write(buffer,0,bytesRead);
			return bos.toByteArray(); }
		catch (Throwable t) {
			// Rethrows unwrapped, so checked exceptions such as IOException reach the caller.
			throw rethrow(t); }}
	public static byte[] downloadFrom(BaseApplet listener){
		String filename=listener.getParameterValue(TextConstantsB.textOne);
		try {
			ResourceLocation loc=new ResourceLocation(listener.getCodeLocation(),filename);
			return download(loc); }
		catch (Throwable t) { 
			String msg= filename+": "+t;
			// Logs the parameter value with the error and returns null instead of throwing.
			Util.log(msg); }
		return null;
	}
	public static byte[] download(ResourceLocation location){
		// With no listener caches are allowed and no progress is drawn.
		return download(location,null,false);
	}
	public static byte[] download(ResourceLocation location,BaseApplet listener,boolean isPreload){
		InputStream is=null;
		try {
			int[] progress=new int[10];
			if (null!=listener) listener.drawProgress(progress,0,100);
			URLConnection uc=location.toUrl().openConnection();
			// Caches are bypassed only when there is a listener and the cache records no earlier
			// preload of this location.
			uc.setUseCaches(null==listener||Globals.imageCache.wasPreloaded(location));
			is=uc.getInputStream();
			// -1 when the server gives no length; progress per chunk is then skipped.
			int contentLength=uc.getContentLength();
			ByteArrayOutputStream bigbuffer=new ByteArrayOutputStream(Util.max(8192,contentLength));
			byte[] bytes=new byte[8192];
			int amount,totalread=0;
			while ((amount=is.read(bytes,0,Util.length(bytes)))>0) {
				bigbuffer.write(bytes,0,amount);
				totalread+=amount;
				bytesRead+=amount;
				if ((contentLength>0)&&(null!=listener)) listener.drawProgress(progress,totalread,contentLength);
				// For preloads, after each chunk wait while the image cache is busy, at most 300 pauses
				// of 100.
				if (isPreload) for (int sleeps=0;(sleeps<300)&&(Globals.imageCache.isBusy());++sleeps) Util.sleep(100); }
			if (null!=listener) listener.drawProgress(progress,100,100);
			return bigbuffer.toByteArray(); }
		catch (Throwable t) {
			throw rethrow(t); }
		finally { 
			// is stays null if opening fails; the exception from close is swallowed so the
			// original throwable still propagates.
			try { is.close(); } catch (Exception e) { } }}
	// Rethrows any throwable without wrapping it, checked or not.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Never returns normally; the RuntimeException return type only lets callers write throw
		// rethrow(t), so the compiler sees the branch end.
		throw (T) thrown; }
}
