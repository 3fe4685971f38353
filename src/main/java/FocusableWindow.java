/*
 * A window owned by the given frame that always reports itself as focus-traversable.
 */
import java.awt.Frame;
import java.awt.Window;

public class FocusableWindow extends Window
{
  public FocusableWindow(Frame frame) {
    super(frame);
  }

  public boolean isFocusTraversable() {
    return true;
  }
}
