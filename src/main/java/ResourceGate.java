/**
 * Gates drawing on a background check of a resource map that ResourceLoader builds for the applet.
 * The first isUnlocked call sets status to 1, keeps the applet and starts a TaskRunner on this
 * task, so drawing goes ahead while the check runs; execute then stores the result of readStatus.
 * readStatus splits the entry named by resourceKey at its last newline. The trailing number times
 * Util.checksum of the text before it must equal a fixed constant. Each name=number line is then
 * tested the same way against the named entry. Any mismatch or thrown error gives 0. With status
 * 0, isUnlocked paints messageKey centred on a filled background and returns false.
 */
public class ResourceGate implements Task
{
  private static final String resourceKey = StringTableP.textA;
  private static final String messageKey = StringTableP.textB;
  private BaseApplet host;
  private int status = -1;

  // Checks the manifest's own checksum, then the checksum of every entry it lists.
  private int readStatus() {
    int validationState = 0;
    try {
      ResourceMap resourceMap =
          ResourceLoader.unzip(ResourceLoader.downloadFrom(host));
      String payload = new String((byte[])resourceMap.get(resourceKey), 0);
      int separator = Util.lastIndexOf(payload, '\n');
      long expectedChecksum =
          Util.parseLong(Util.substring(payload, separator + 1))
          * Util.checksum(Util.getBytes(Util.substring(payload, 0, separator + 1)), 0);
      if (expectedChecksum != 7238801289283465829L) {
        return 0;
      }

      Tokenizer tokenizer =
          new Tokenizer(Util.substring(payload, 0, separator + 1), "\n");
      while (tokenizer.hasMoreTokens()) {
        String token = tokenizer.nextToken();
        int equalsIndex = Util.indexOf(token, '=');
        long actualChecksum =
            Util.parseLong(Util.substring(token, equalsIndex + 1)) *
            Util.checksum((byte[])resourceMap.get(Util.substring(token, 0, equalsIndex)),
                    0);
        if (actualChecksum != 7238801289283465829L) {
          return 0;
        }
      }
      validationState = 1;
    } catch (Throwable e) {
      return 0;
    }
    return validationState;
  }

  private void drawMessage(Graphics2 graphics) {
    graphics.setColor(16769248);
    graphics.fillRect(0, 0, graphics.width, graphics.height);
    graphics.setColor(0);
    FontMeasure fontMeasure = graphics.getFontMeasure();
    int baseline = (graphics.height + fontMeasure.getAscent()) / 2;
    graphics.drawString(messageKey,
                       (graphics.width -
                        fontMeasure.getStringWidth(messageKey)) / 2, baseline);
  }

  public synchronized boolean isUnlocked(Graphics2 graphics,
                                               BaseApplet applet) {
    if (status == -1) {
      status = 1;
      host = applet;
      new TaskRunner(this,
                         resourceKey).start();
    }
    boolean unlocked = status == 1;
    if (!unlocked) {
      drawMessage(graphics);
    }
    return unlocked;
  }

  public void execute() {
    status = readStatus();
  }
}
