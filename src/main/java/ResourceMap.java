import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Wraps a Hashtable and returns its keys and values as typed arrays through ObjectList.
 */
public class ResourceMap {
	private Hashtable map=new Hashtable();
	/**
	 * Drains the enumeration into a list, then copies it into an array of the given class.
	 */
	private Object[] collect(Enumeration em,Class type) {  
		ObjectList al=new ObjectList();
		while (em.hasMoreElements()) al.Add(em.nextElement());
		return al.toArray(type); }
	public void remove(Object key) { map.remove(key); }
	public Object get(Object key) { return map.get(key);	}
	public void put(Object key,Object value) { map.put(key,value); }
	public Object[] keys(Class type) { return collect(map.keys(),type); }
	public Object[] values(Class type) { return collect(map.elements(),type); }
	public int size() { return map.size(); }
	/**
	 * Prints one line per key as index: key=value, in the table's enumeration order.
	 */
	public void dump(PrintStream ps) {
		Object[] keys=keys(VersionGate.keyClass);
		for (int i=0,len=Util.length(keys);i<len;++i) ps.println(i+": "+keys[i]+"="+map.get(keys[i])); }
}
