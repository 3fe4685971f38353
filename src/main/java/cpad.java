/*
 * Shows layered images over numbered rectangular regions and runs configured commands when a
 * region is pressed or a drop-down item is picked. onInit applies image and selector settings,
 * then numbered action, region and select parameters, then group and mark settings, each
 * interpreted by onSetting. Mouse handlers map the pointer to a region through regionAt and
 * select, which counts the change and repaints. A press fires the region's action and starts a
 * timer task; onIdle repeats the action until the change counter moves. drawContent paints
 * background, overlay, the clipped highlight, the marker and coloured outlines, then drawCorners
 * and drawLabel.
 */
import java.awt.Choice;
import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class cpad extends BaseApplet
  implements ItemListener
{
  private String[] titleParts = { MenuStrings.textOne, MenuStrings.textTwo, "", "", "" };
  private int regionCount;
  /**
   * Parallel arrays indexed by region slot, up to 100; regionCount says how many slots are in use.
   */
  private MyRectangle[] regions = new MyRectangle[100];
  /**
   * By default each slot is its own group; a mark keeps one coloured region per group.
   */
  private int[] groupIds = new int[100];
  /**
   * -1 means no outline.
   */
  private int[] colors = new int[100];
  private ImageHolder background;
  private ImageHolder overlay;
  private ImageHolder highlight;
  private ImageHolder marker;
  private int selectedIndex = -1;
  /**
   * volatile because onIdle polls it on the timer thread while the mouse handlers increment it.
   */
  private volatile int changeCount = 0;
  // changeCount at the last press, which the repeat loop started by that press measures from
  private int pressCount;
  private Choice selector = new Choice();
  /**
   * Centre for the marker image; null hides the marker.
   */
  private Point markerPosition;

  
  /**
   * The rect field holds left, top, width and height separated by VALUE_SEPARATOR; a missing or
   * bad number logs and returns null, so the region is skipped.
   */
  private MyRectangle parseRegion(int index)
  {
    String rectStr = getRegionProperty(index, CpadKeys.RECT_KEY);
    try
    {
      Tokenizer parser = new Tokenizer(rectStr, CpadKeys.VALUE_SEPARATOR);
      return new MyRectangle(Util.parseInt(parser.nextToken()), Util.parseInt(parser.nextToken()), Util.parseInt(parser
          .nextToken()), Util.parseInt(parser.nextToken()));
    }
    catch (Exception _ex)
    {
      Util.logError(new StringBuffer().append(CpadKeys.BAD_RECT_MESSAGE).append(index).append(CpadKeys.ASSIGN_MARK).append(rectStr).toString());
    }
    return null;
  }

  
  private void drawLabel(Graphics2 g2)
  {
    String value = resolveText(this.titleParts);
    if (value != null)
    {
      int[] labelColors = { 0xFFFFC0, -1, -1 };
      drawText(g2, value, getViewSize().height - 2, labelColors);
    }
  }

  void onDrag(MouseSnapshot event)
  {
    updateHandCursor();
  }

  void onPress(MouseSnapshot event)
  {
    // Selecting first makes the fired action belong to the region under the pointer; outside every
    // region the index is -1 and fireEvent does nothing.
    select(regionAt(event.pointX, event.pointY));
    fireEvent(CpadKeys.ACTION_PREFIX, this.selectedIndex);
    
    // Taken after select's increment, so this press's loop runs until the next change while any
    // older loop has already stopped.
    this.pressCount = this.changeCount;
    TaskRunner timerThread = new TaskRunner(this, CpadKeys.TIMER_THREAD_NAME);
    timerThread.start();
    
    onDrag(event);
  }

  
  private void select(int index)
  {
    // The counter moves on every call, even when the index is unchanged, so the repeat loop in
    // onIdle stops at the next press, move, release or exit; a drag leaves it running.
    ++this.changeCount;
    if (index != this.selectedIndex)
    {
      this.selectedIndex = index;
      requestRepaint();
    }
  }

  
  void drawContent(Graphics2 g2)
  {
    g2.setColor(this.backColor);
    g2.fillRect(0, 0, g2.width, g2.height);
    g2.setColor(this.textColor);
    // images are read once, as another thread may replace them while painting
    ImageHolder backgroundImage = this.background;
    if (backgroundImage != null)
      g2.drawBackground(backgroundImage);
    ImageHolder overlayImage = this.overlay;
    if (overlayImage != null)
      g2.drawImage(overlayImage, 0, 0);
    ImageHolder highlightImage = this.highlight;
    if ((highlightImage != null) && (this.selectedIndex >= 0))
    {
      // The highlight is drawn at the origin but clipped to the selected region, so only that part
      // shows; the clip is then reset to the full surface.
      MyRectangle rect = this.regions[this.selectedIndex];
      g2.setClip(rect.left, rect.top, rect.width, rect.height);
      g2.drawImage(highlightImage, 0, 0);
      g2.setClip(0, 0, g2.width, g2.height);
    }
    ImageHolder markerImage = this.marker;
    Point position = this.markerPosition;
    if ((markerImage != null) && (position != null))
      g2.drawImageCentered(markerImage, position.posX, position.posY);
    for (int i = 0; i < this.regionCount; ++i)
    {
      int color = this.colors[i];
      if (color != -1)
      {
        MyRectangle r = this.regions[i];
        g2.setColor(color);
        g2.drawRect(r.left, r.top, r.width - 1, r.height - 1);
        // The second rectangle is one pixel larger on each side, giving a thicker outline.
        g2.drawRect(r.left - 1, r.top - 1, r.width + 1, r.height + 1);
      }
    }
    drawCorners(g2);
    drawLabel(g2);
  }

  public void itemStateChanged(ItemEvent evt)
  {
    if (evt.getSource() == this.selector)
      fireEvent(CpadKeys.SELECT_PREFIX, this.selector.getSelectedIndex());
  }

  void onMove(MouseSnapshot event)
  {
    select(regionAt(event.pointX, event.pointY));
    updateHandCursor();
  }

  void onRelease(MouseSnapshot event)
  {
    select(regionAt(event.pointX, event.pointY));
    updateHandCursor();
  }

  
  /**
   * Index 3, for example, reads the parameter REGION_PREFIX followed by "3" and picks the field
   * named key from it.
   */
  private String getRegionProperty(int index, String key)
  {
    String propName = new StringBuffer().append(CpadKeys.REGION_PREFIX).append(index).toString();
    String propValue = get(propName);
    return findValue(propValue, key);
  }

  
  /**
   * Returns the rest of the first FIELD_SEPARATOR field that starts with key plus ASSIGN_MARK, or
   * null if none does or tokenizing throws.
   */
  private String findValue(String source, String key)
  {
    String target = new StringBuffer().append(key).append(CpadKeys.ASSIGN_MARK).toString();
    try
    {
      Tokenizer parser = new Tokenizer(source, CpadKeys.FIELD_SEPARATOR);
      while (parser.hasMoreTokens())
      {
        String token = parser.nextToken();
        if (Util.startsWith(token, target))
          return Util.substring(token, Util.length(target));
      }
    }
    catch (Exception _ex)
    {
    }
    return null;
  }

  
  /**
   * The first matching slot wins, so among overlapping regions the lower slot takes the point.
   */
  private int regionAt(int x, int y)
  {
    for (int i = 0; i < this.regionCount; ++i)
      if (this.regions[i].contains(x, y))
        return i;
    return -1;
  }

  void onExit(MouseSnapshot event)
  {
    select(-1);
  }

  private void updateHandCursor()
  {
    setCursorType((this.selectedIndex >= 0) ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR);
  }

  void onSetting(String key, String value)
  {
    // Each image field is cleared before loading, so painting meanwhile shows no image rather than
    // the old one.
    if (Util.isEqual(key, CpadKeys.BACKGROUND_KEY))
    {
      this.background = null;
      this.background = loadBitmap(value);
    }
    else if (Util.isEqual(key, CpadKeys.OVERLAY_KEY))
    {
      this.overlay = null;
      this.overlay = loadBitmap(value);
    }
    else if (Util.isEqual(key, CpadKeys.HIGHLIGHT_KEY))
    {
      this.highlight = null;
      this.highlight = loadBitmap(value);
    }
    else if (Util.isEqual(key, CpadKeys.MARKER_KEY))
    {
      this.marker = null;
      this.marker = loadBitmap(value);
    }
    else if (Util.isEqual(key, CpadKeys.MARKER_POSITION_KEY))
    {
      Tokenizer parser = new Tokenizer(value, CpadKeys.LIST_SEPARATOR);
      this.markerPosition = null;
      this.markerPosition = new Point(Util.parseInt(parser.nextToken()), Util.parseInt(parser.nextToken()));
    }
    else
    {
      int index;
      if (Util.startsWith(key, CpadKeys.REGION_PREFIX))
      {
        // The region number is read from the key after its prefix.
        index = Util.parseInt(Util.substring(key, Util.length(CpadKeys.REGION_PREFIX)));
        // Region 0 resets the count, so reapplying from 0 rebuilds the list. Slots fill in arrival
        // order: a bad rect is skipped and later regions move down a slot.
        if (index == 0)
          this.regionCount = 0;
        MyRectangle newRectangle = parseRegion(index);
        if ((newRectangle != null) && (this.regionCount < Util.length(this.regions)))
        {
          this.regions[this.regionCount] = newRectangle;
          this.groupIds[this.regionCount] = this.regionCount;
          this.colors[this.regionCount] = -1;
          ++this.regionCount;
        }
      }
      else
      {
        int r;
        if (Util.isEqual(key, CpadKeys.SELECTOR_KEY))
        {
          // A fresh selector is built every time so items never pile up; a null value leaves it
          // hidden and not added.
          remove(this.selector);
          this.selector = new Choice();
          this.selector.addItemListener(this);
          this.selector.setVisible(false);
          if (value != null)
          {
            add(this.selector);
            // The value is x, y, width, height, then item labels, all separated by LIST_SEPARATOR.
            Tokenizer parser = new Tokenizer(value, CpadKeys.LIST_SEPARATOR);
            int x = Util.parseInt(parser.nextToken());
            int y = Util.parseInt(parser.nextToken());
            int width = Util.parseInt(parser.nextToken());
            int height = Util.parseInt(parser.nextToken());
            this.selector.setLocation(x, y);
            this.selector.setSize(width, height);
            while (parser.hasMoreTokens())
              this.selector.addItem(applyTextStyle(null, parser.nextToken()));
            this.selector.setVisible(true);
          }
        }
        else if (Util.isEqual(key, CpadKeys.GROUPS_KEY))
        {
          // All 100 ids are reset first, so groups from an earlier setting do not persist.
          index = Util.length(this.groupIds);
          for (r = 0; r < index; ++r)
            this.groupIds[r] = r;
          Tokenizer regionParser = new Tokenizer(value, CpadKeys.FIELD_SEPARATOR);
          while (regionParser.hasMoreTokens())
          {
            // The first number of each field becomes the group for all its numbers: a field of 2,
            // 5 and 7 sets those three ids to 2.
            Tokenizer localParser = new Tokenizer(regionParser.nextToken(), CpadKeys.VALUE_SEPARATOR);
            index = -1;
            while (localParser.hasMoreTokens())
            {
              r = Util.parseInt(localParser.nextToken());
              if (index == -1)
                index = r;
              this.groupIds[r] = index;
            }
          }
        }
        else if (Util.isEqual(key, CpadKeys.MARK_KEY))
        {
          // Only one region per group keeps a colour: the others in the group are cleared before
          // this one is set. Yellow is used when no colour is given.
          int regionIndex = Util.parseInt(findValue(value, CpadKeys.MARK_INDEX_KEY));
          String cStr = findValue(value, CpadKeys.MARK_COLOR_KEY);
          int colorValue = (cStr != null) ? Util.parseColor(cStr) : Globals.YELLOW;
          int group = this.groupIds[regionIndex];
          for (r = 0; r < this.regionCount; ++r)
            if (this.groupIds[r] == group)
              this.colors[r] = -1;
          this.colors[regionIndex] = colorValue;
        }
      }
    }
  }

  void onInit()
  {
    setLayout(null);
    // Groups and marks come last because they refer to regions already parsed.
    applyParams(new String[] { CpadKeys.BACKGROUND_KEY, CpadKeys.OVERLAY_KEY, CpadKeys.HIGHLIGHT_KEY, CpadKeys.MARKER_KEY, CpadKeys.MARKER_POSITION_KEY, CpadKeys.SELECTOR_KEY });
    String key = "";
    String value;
    // Each loop stops at the first missing number: with action0, action1 and action3 given,
    // action3 is never applied.
    for (int index = 0; (value = getParameterValue(key = new StringBuffer().append(CpadKeys.ACTION_PREFIX).append(index).toString())) != null; ++index)
      applyProperty(key, value);
    for (int index = 0; (value = getParameterValue(key = new StringBuffer().append(CpadKeys.REGION_PREFIX).append(index).toString())) != null; ++index)
      applyProperty(key, value);
    for (int index = 0; (value = getParameterValue(key = new StringBuffer().append(CpadKeys.SELECT_PREFIX).append(index).toString())) != null; ++index)
      applyProperty(key, value);
    applyParams(new String[] { CpadKeys.GROUPS_KEY, CpadKeys.MARK_KEY });
  }

  /**
   * Waits the region's delay, or its interval when no delay is set, fires the action, then fires
   * every interval until the change counter differs from the press snapshot. Sleeps in slices of
   * at most 100 ms so a change is seen quickly. Example: delay 500 and interval 200 fire at about
   * 500, 700 and 900 ms.
   */
  public void onIdle()
  {
    int index = this.selectedIndex;
    int localChangeCount = this.pressCount;
    String intervalStr = getRegionProperty(index, CpadKeys.REPEAT_INTERVAL_KEY);
    String delayStr = getRegionProperty(index, CpadKeys.REPEAT_DELAY_KEY);
    if ((index >= 0) && (intervalStr != null))
    {
      long targetTime = Util.currentTime() + Util.parseInt((delayStr != null) ? delayStr : intervalStr);
      while (localChangeCount == this.changeCount)
      {
        long now = Util.currentTime();
        long sleepTime = targetTime - now;
        if (sleepTime > 0L)
          Util.sleep(Util.min(100L, sleepTime));
        else
        {
          fireEvent(CpadKeys.ACTION_PREFIX, index);
          // Counting from now rather than the old target makes a late tick delay later ones
          // instead of firing a burst.
          targetTime = now + Util.parseInt(intervalStr);
        }
      }
    }
    else
    {
      return;
    }
  }


  /**
   * Reads the parameter key plus index, for example ACTION_PREFIX then "2", and applies each
   * COMMAND_SEPARATOR part as a setting in order; a negative index does nothing and a missing
   * value is logged.
   */
  private void fireEvent(String key, int index)
  {
    if (index >= 0)
    {
      String value = get(new StringBuffer().append(key).append(index).toString());
      if (value != null)
      {
        Tokenizer parser = new Tokenizer(value, CpadKeys.COMMAND_SEPARATOR);
        while (parser.hasMoreTokens())
          applySetting(parser.nextToken());
      }
      else
      {
        Util.logError(new StringBuffer().append(CpadKeys.MISSING_ACTION_MESSAGE).append(index).toString());
      }
    }
  }
}
