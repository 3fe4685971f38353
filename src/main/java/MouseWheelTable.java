import java.awt.Component;
import java.awt.Event;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Hashtable;

/**
 * Forwards wheel motion from registered components to a single target component as AWT action
 * events.
 */
public class MouseWheelTable extends Hashtable implements MouseWheelListener {
	private Component component;
	@Override
	public Object put(Object key,Object value) {
		component=(Component)value;
		((Component)key).addMouseWheelListener(this);
		return null; }
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		int dir=e.getWheelRotation();
		// arg carries the rotation, which is negative for up and positive for down.
		component.postEvent(new Event(StringTable.wheelEventTarget,0,Event.ACTION_EVENT,e.getX(),e.getY(),0,0,new Integer(dir)));
		e.consume(); }
}
