import java.util.Vector;

/**
 * A list backed by a Vector; set and toArray lock the vector so that their steps stay together.
 */
public class ObjectList {
	private Vector items=new Vector();
	public void Add(Object obj) { 
		items.addElement(obj); }
	/**
	 * Removes, then inserts at i, so the size and all other positions stay the same.
	 */
	public void set(int i,Object obj) {
		synchronized(items) { 
			items.removeElementAt(i); 
			items.insertElementAt(obj,i); } } 
	public int size() { 
		return items.size(); }
	public Object get(int i) { 
		return items.elementAt(i); }
	public void remove(Object obj) { 
		items.removeElement(obj); }
	public void removeAt(int i) { 
		items.removeElementAt(i); }
	public final Object[] toArray(Class types) { 
		synchronized(items) {
			Object[] objects=Util.newArray(types,size()); 
			items.copyInto(objects); 
			return objects; }}}
