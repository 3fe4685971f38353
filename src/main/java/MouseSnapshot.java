import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * Copies the mouse event fields at construction, so the values stay readable after the event is
 * gone.
 */
public class MouseSnapshot {
    public Component source;

    public int pointX;

    public int pointY;

    public boolean metaDown;

    public MouseSnapshot(MouseEvent a_me) {
        source = a_me.getComponent();
        // The old-style META_MASK is set by the Meta key and by the right button alike;
        // isMetaDown reads only the Meta key's extended modifier on Java 17.
        metaDown = (a_me.getModifiers() & InputEvent.META_MASK) != 0;
        pointX = a_me.getX();
        pointY = a_me.getY();
    }
}
