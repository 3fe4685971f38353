import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Draws a text label over an image or a solid background and sizes the font to the view height.
 * onSetting stores the text, alignment, style and image. Each paint wraps the graphics and runs
 * drawContent, which gets its font from pickFont's search over loadFont.
 */
public class Label extends BaseApplet {
	private ImageHolder image;
	private String text;
	private int fontStyle, alignment;
	void onInit(){
		applyParams(new String[]{TextConstantsA.textParam,TextConstantsA.textNine,TextConstantsA.styleParam,TextConstantsA.alignParam,TextConstantsA.imageParam,TextConstantsA.textTen} );}
	void onSetting(String name,String value){
		if (Util.isEqual(name,TextConstantsA.textParam)) {
			text=(null!=value)?value:"";}
		else if (Util.isEqual(name,TextConstantsA.alignParam)) {
			// Only the left and right words select 0 or 2; any other value, null included, centres
			// with 1.
			alignment=Util.isEqual(TextConstantsA.alignLeft,value)?0:Util.isEqual(TextConstantsA.alignRight,value)?2:1; }
		else if (Util.isEqual(name,TextConstantsA.styleParam)) {
			// Reset first so styles from an earlier setting don't carry over. Unknown tokens are
			// ignored.
			fontStyle=0;
			Tokenizer st=new Tokenizer(Util.orEmpty(value)," ");
			while (st.hasMoreTokens()) {
				String tok=st.nextToken();
				if (Util.isEqual(tok,TextConstantsA.boldStyle)) fontStyle|=Font.BOLD;
				else if (Util.isEqual(tok,TextConstantsA.italicStyle)) fontStyle|=Font.ITALIC; } }
		else if (Util.isEqual(name,TextConstantsA.imageParam)) image=(null==value||0==Util.length(value))?null:loadBitmap(value); }
	private Font loadFont(int style,int size) {
		// An alternative font is looked up only when the text contains a tilde, and only the name
		// before its first colon is used.
		String value=text,fontname=(null!=value&&0<=value.indexOf('~'))?get(TextConstantsA.altFontParam):null;
		if (null!=fontname) fontname=new Tokenizer(fontname,":").nextToken();
		Font font=(null!=fontname)?FontResolver.findFont(fontname,fontStyle,size,true):null;
		if (null!=font) return font;
		return FontResolver.findFont(primaryFont.getName(),fontStyle,size,false); }
	/**
	 * Grows the size from 6 in steps of 16 and halves the step on each miss. If ascent plus
	 * descent equals the size and the height is 30, it tries 22, 38, 30, 26, 30, 28, 30, 29 and
	 * 30, then returns 29. It returns null if no size from 7 up fits.
	 */
	private Font pickFont(Graphics2 g) {
		int height=getViewSize().height,
		fontSize=6;
		Font bigfont=null;
		for(int add=16;;) {
			Font tryfont=loadFont(fontStyle,fontSize+add);
			FontMetrics fm=g.measure(tryfont);
			if ((fm.getAscent()+fm.getDescent())<height) {
				fontSize+=add;
				bigfont=tryfont;
				continue; }
			add/=2;
			if (0<add) continue;
			break; }
		return bigfont; }
	void drawContent(Graphics2 g) {
		IntDimension size=getViewSize();
		int width=size.width,
		height=size.height;
		if (null!=image) g.drawBackground(image);
		else {
			g.setColor(backColor);
			g.fillRect(0,0,width,height); }
		String str=text;
		if (null!=str) {
			g.setColor(textColor);
			FontMeasure fm;
			int x;
			str=applyTextStyle(g,str);
			g.setFont(pickFont(g));
			fm=g.getFontMeasure();
			x=((0==alignment)?1:(2==alignment)?width-fm.getStringWidth(str)-1:(width-fm.getStringWidth(str))/2);
			// Centres the ascent-plus-descent box and moves down to its baseline: height 30,
			// ascent 20 and descent 6 give 2 plus 20, which is 22.
			int y=(height-fm.getAscent()-fm.getDescent())/2+fm.getAscent();
			g.drawString(str,Util.max(0,x),y); }
 		drawCorners(g); }
	@Override
	public void paint(Graphics g1) {
		Graphics2 g=new Graphics2(g1,getViewSize(),getHostComponent());
		drawContent(g); }
}
