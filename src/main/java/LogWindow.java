/*
 * Shows one log frame at a time, pairing a shared static text area with a StatusPanel for the
 * given applet. log appends timestamped lines to that area even while no window is open, so
 * earlier lines appear in the next window. openWindow disposes any open window before making a new
 * one. dispose detaches the panel and clears instance, and closing through the window system goes
 * through dispose as well.
 */
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.TextArea;

public class LogWindow extends Frame {
  private static TextArea logArea = new TextArea();
  public static LogWindow instance = null;

  private StatusPanel statusPanel;

  public LogWindow(pmvr applet) {
    super(Util.lookup(WindowStrings.titleStartProperty) + WindowStrings.titleMiddle + Util.lookup(WindowStrings.titleEndProperty));

    setForeground(Color.BLACK);
    setBackground(Color.WHITE);
    add(WindowStrings.logAreaPosition, logArea);

    statusPanel = new StatusPanel(applet);
    add(WindowStrings.statusPanelPosition, statusPanel);

    logArea.setEditable(false);
    logArea.setBackground(Color.WHITE);

    setSize(640, 480);
  }

  public static void openWindow(pmvr applet) {
    if (instance != null) {
      instance.dispose();
    }

    // A null applet only closes the current window.
    if (applet != null) {
      instance = new LogWindow(applet);
      instance.show();
    }
  }

  public synchronized void dispose() {
    statusPanel.detach();

    super.dispose();

    instance = null;
  }

  public boolean handleEvent(Event event) {
    if (event.id == Event.WINDOW_DESTROY) {
      dispose();
    }

    return super.handleEvent(event);
  }

  private static String timestamp() {
    long elapsed = Util.currentTime() - Globals.startTime;
    long seconds = elapsed / 1000;

    // Time since Globals.startTime: for example, elapsed 83456 ms gives minutes 1, seconds 23 and
    // milliseconds 456, padded to 2, 2 and 3 places. Minutes keep counting past 59.
    return Util.padNumber(seconds / 60, 2) + ':' + Util.padNumber(seconds % 60, 2) + '.' + Util.padNumber(elapsed % 1000, 3);
  }

  public static void log(String message) {
    logArea.append(timestamp() + WindowStrings.timeSeparator + message + '\n');
  }
}
