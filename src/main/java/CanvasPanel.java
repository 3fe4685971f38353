/*
 * An AWT panel that sends its painting and its key, mouse, motion and wheel input to the
 * BaseApplet given at construction, and accepts keyboard focus.
 */
import java.awt.Graphics;
import java.awt.Panel;

public class CanvasPanel extends Panel {
	private BaseApplet listener;

	public void paint(Graphics graphics) {
		listener.paint(graphics);
	}

	public void update(Graphics graphics) {
		listener.update(graphics);
	}

	public CanvasPanel(BaseApplet applet) {
		super();
		listener = applet;
		addKeyListener(listener);
		addMouseListener(listener);
		addMouseMotionListener(listener);
		Util.registerMouseWheel(this, listener);
	}

	public boolean isFocusTraversable() {
		return true;
	}
}
