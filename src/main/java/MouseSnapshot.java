import java.awt.Component;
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
        metaDown = a_me.isMetaDown();
        pointX = a_me.getX();
        pointY = a_me.getY();
    }
}
