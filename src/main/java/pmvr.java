/*
 * Shows a panorama that can be scrolled and zoomed, with hotspot elements, a fullscreen mode, an
 * auto-pan, a zoom bar, edge arrows and a context menu. Settings arrive one key at a time in
 * onSetting, which stores most values directly and leaves image loads, pan positions, selections
 * and zoom requests as pending fields. drawContent consumes those pending fields once the panorama
 * has a size, then paints the frame. onIdle runs on the TaskRunner thread and moves panX and panY
 * towards targets, auto-pans and drag-scrolls, sharing these fields with the input handlers and
 * the painter. updateLayout must refresh the cached viewport and scaled sizes before setPanX and
 * setPanY clamp against them.
 */
import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Window;

// Applet that shows a scrollable, zoomable panorama with hotspots,
// auto-panning, a fullscreen mode and a context menu.
public class pmvr extends BaseApplet {
   /**
    * Pieces that are concatenated and checksummed in drawContent, handed to resolveText,
    * readResource and drawMessage, and whose first three entries build the window title, the about
    * item and the title line.
    */
   private String titleParts[] = {
      StringTable.text1, StringTable.text2,
      StringTable.text3, StringTable.text4,
      StringTable.text5, "<~<PMVR6>~>" };
   /**
    * Zero means the next frame starts the 5 s window during which the title line is shown.
    */
   private static long titleStartTime;
   /**
    * Colour arrays are indexed by setColor(colors, i); each gets its defaults in onSetting before
    * parseColors overrides them, and overlayColors[2] is the banner text colour.
    */
   private int overlayColors[];
   private int arrowColors[];
   private int scaleColors[];
   private int markerColors[];
   private ImageHolder splashImage;
   /**
    * Set when the pan angle setting equals wrapAngle; panX then wraps modulo panoramaWidth, a
    * second copy of the elements is drawn and hitIndex retries one image width further right.
    */
   private boolean wrapHorizontal;
   /**
    * The sign of an auto-pan rate gives the direction and its absolute value is the number of
    * idle-loop milliseconds between steps; the matching step field is the number of pixels moved
    * per step.
    */
   private int autoPanXRate;
   private int autoPanXStep;
   private int autoPanYRate;
   private int autoPanYStep;
   /**
    * Flat list of (x pixel, heading in degrees) pairs with an even length; null disables heading
    * lookups and the floor plan.
    */
   private int headingTable[];
   /**
    * Milliseconds without input before auto-pan may start; a null setting gives 30000.
    */
   private int idleDelay;
   private boolean edgeZonesEnabled;
   private boolean centerZoneEnabled;
   private String overlayText;
   private boolean showIndexFlag;
   private int splashDuration;
   private int bannerDuration;
   /**
    * Looked up lazily by getFloorPlan; stays null while the lookup fails, so it is retried on
    * later calls.
    */
   private BaseApplet floorPlan;
   /**
    * Also marks that onInit has already run, since onInit creates it only when it is null.
    */
   private TaskRunner preloader;
   /**
    * panX and panY are the viewport position of the scaled panorama's top-left corner, so they are
    * zero or negative unless the image is smaller than the view and is centred.
    */
   private int panX;
   private int panY;
   private Point mousePos = new Point(0, 0);
   private Point dragStartPos = new Point(0, 0);
   /**
    * Becomes true once the pointer moves more than 5 px from the press point or the press lands in
    * a control zone; cleared on release and when the context menu opens.
    */
   private boolean dragging;
   private long splashStartTime;
   /**
    * Setting this to 0 lets auto-pan start on the next idle tick, because the idle delay has then
    * long passed.
    */
   private long lastInputTime;
   private long firstPaintTime;
   private boolean hovered;
   private IntDimension lastSize;
   /**
    * 0 means no banner, 1 means fullscreen was just entered, 2 means one frame was painted in the
    * new container, and 3 means drawBanner's timer is running.
    */
   private int bannerPhase;
   private long bannerStartTime;
   /**
    * Last view description posted; null forces the next frame to post again.
    */
   private String lastViewLabel;
   private String pendingPanX;
   private String pendingPanY;
   private String pendingSelectId;
   private String statusText;
   /**
    * Starts at -2 so the first setSelectedIndex(-1) counts as a change and clears the status line.
    */
   private int selectedIndex = -2;
   private double zoom = 1;
   private double minZoom = 1;
   private double maxZoom = 4;
   private double zoomStep = 1.1;
   /**
    * Time of the last animated zoom; the zoom percentage stays on screen for 2000 ms after it, and
    * 0 keeps it hidden.
    */
   private long zoomChangeTime;
   /**
    * Set by the zoom setting so drawContent reapplies that zoom after a resize or image change has
    * reset zoom to minZoom.
    */
   private boolean zoomPending;
   /**
    * Scaled panorama size from updateLayout; values of 0 or less mean no image yet, and most pan,
    * hit and draw code skips them.
    */
   private int panoramaWidth = -1;
   private int panoramaHeight = -1;
   /**
    * Kept at least 1 by updateLayout.
    */
   private int viewportWidth = 1;
   private int viewportHeight = 1;
   /**
    * Fifty (frame start time, counter) pairs with the newest at index 0; each frame shifts them by
    * two, and setZoomAt and onIdle increment the counter of the current frame.
    */
   private long frameStats[] = new long[100];
   /**
    * When 0 or more, this number is drawn as the element info instead of overlayText or the
    * selected index.
    */
   private int overrideIndex = -1;
   /**
    * Comma-separated entries of an element index, indexMapAssign and an integer value, used to
    * pick the value passed to the floor plan.
    */
   private String indexMap;
   /**
    * Target pan in unscaled panorama pixels (-1 means none); onIdle glides the view centre there
    * and then passes targetIndex to processLink.
    */
   private int targetPanX = -1;
   private int targetPanY = -1;
   private int targetIndex = -1;
   private ImageHolder cursorImage;
   /**
    * Above zero while the context menu is being shown, which pauses all movement in onIdle.
    */
   private int popupDepth;
   public TiledScaler panorama = new TiledScaler();
   /**
    * Image URL waiting to be loaded by the next drawContent call.
    */
   private String pendingImage;
   private PopupMenu contextMenu = new PopupMenu();
   private CheckboxMenuItem fullscreenItem =
      new CheckboxMenuItem(StringTable.fullscreenLabel);
   private CheckboxMenuItem doubleBufferingItem =
      new CheckboxMenuItem(StringTable.doubleBufferingLabel);
   private CheckboxMenuItem smoothScalingItem =
      new CheckboxMenuItem(StringTable.smoothScalingLabel);
   private CheckboxMenuItem tileOutlinesItem =
      new CheckboxMenuItem(StringTable.tileOutlinesLabel);
   private CheckboxMenuItem frameTimingsItem =
      new CheckboxMenuItem(StringTable.frameTimingsLabel);
   private CheckboxMenuItem zoomPercentItem =
      new CheckboxMenuItem(StringTable.zoomPercentLabel);
   private MenuItem memoryReportItem =
      new MenuItem(StringTable.memoryReportLabel);
   private MenuItem logWindowItem =
      new MenuItem(StringTable.logWindowLabel);
   private MenuItem collectGarbageItem =
      new MenuItem(StringTable.collectGarbageLabel);
   private ImageHolder bannerImage;
   /**
    * Non-null exactly while fullscreen is active.
    */
   private Window fullscreenWindow;

   // Maps a panel pixel to panorama coordinates and returns the index
   // of the element there, also trying the wrapped copy when horizontal
   // wrap is on; -1 if none or if the pixel lies in the bottom strip.
   private int hitIndex(int panelX, int panelY) {
      // The bottom 15 pixels hold the zoom bar and arrows, so they never hit an element.
      if (panelY >= viewportHeight - 15) { return -1; }
      // A fallback width keeps the modulo below from dividing by zero before the image has a size.
      int width =
         (panoramaWidth > 0) ? panoramaWidth : 10000;
      // Example: panelX 100, panX -300 and zoom 2 give (400 % width) / 2 = 200 in unscaled pixels.
      int x = (int) (((panelX - panX) % width) / zoom);
      int y = (int) ((panelY - panY) / zoom);
      int hit = findElementAt(x, y);
      int maxX = panorama.getMaxX();
      if (hit >= 0) { return hit; }
      if (wrapHorizontal) {
         // With wrap the view can show the start of the image again after its end, so the same
         // point is retried one unscaled image width (getMaxX) further on.
         return findElementAt(x + maxX, y);
      }
      return -1;
   }

   /**
    * Returns a floor plan only when a heading table exists; the applet is found by the floor plan
    * name parameter or the default name, lookup errors are swallowed, and anything that is not a
    * FloorPlan gives null.
    */
   public FloorPlan getFloorPlan() {
      if (headingTable != null) {
         if (floorPlan == null) {
            String name = get(StringTable.floorPlanName);
            try {
               floorPlan = (BaseApplet)findApplet(
                  (name != null) ? name : StringTable.floorPlanName, 0);
            } catch (Throwable t) { }
         }
         if (floorPlan instanceof FloorPlan) {
            return (FloorPlan) floorPlan;
         }
      }
      return null;
   }

   // Draws the info line: text resolved from titleParts, otherwise,
   // depending on lastKey, the view status, the pointer position or
   // the frame counts of the last second, otherwise the fallback.
   private void drawInfo(Graphics2 g, String fallback) {
      String text = resolveText(titleParts);
      if (text == null) {
         // lastKey picks the mode: 'd' shows the visible pixel range, 'x' the pointer in unscaled
         // image pixels, 'f' frame counts; any other key shows the fallback.
         if (lastKey == 'd') {
            text = statusText;
         } else if (lastKey == 'x') {
            // Before the image has a width this stays null, so nothing is drawn rather than the
            // fallback.
            text = (panoramaWidth > 0) ? (""
               + (int) (((mousePos.posX - panX) % panoramaWidth) / zoom)
               + StringTable.coordinateSeparator
               + (int) ((mousePos.posY - panY) / zoom)) : null;
         } else if (lastKey == 'f') {
            long now = Util.currentTime();
            int frameCount = 0;
            int loadingCount = 0;
            // Only even indices are frame start times; the odd entry after each is that frame's
            // counter.
            for (int i = 0, n = Util.length(frameStats); i < n;
               i += 2) {
               // Counts frames that started within the last second, and among them those whose
               // counter is above 1, shown as two numbers separated by countSeparator.
               if (frameStats[i] >= (now - 1000)) {
                  frameCount++;
                  loadingCount += (frameStats[i + 1] > 1) ? 1 : 0;
               }
            }
            text = (("" + frameCount)
               + StringTable.countSeparator
               + loadingCount);
         } else { text = fallback; }
      }
      if (text != null) {
         drawText(g, text, viewportHeight - 10, overlayColors);
      }
   }

   /**
    * Only a real change updates the status line (the element's URL, or an empty string for no
    * element) and repaints.
    */
   private void setSelectedIndex(int index) {
      if (index != selectedIndex) {
         showStatus((index >= 0) ? getElement(index).getUrl()
            : "");
         selectedIndex = index;
         requestRepaint();
      }
   }

   /**
    * A release that ends a drag passes -1 to processLink, so only a click without movement acts on
    * the element under the pointer.
    */
   void onRelease(MouseSnapshot e) {
      lastInputTime = Util.currentTime();
      int index = dragging ? (-1)
         : hitIndex(e.pointX, e.pointY);
      dragging = false;
      processLink(index);
      requestRepaint();
      updateCursor(e.pointX, e.pointY);
   }

   private boolean isFullscreen() {
      return fullscreenWindow != null;
   }

   void onEnter(MouseSnapshot e) {
      hovered = true;
      requestRepaint();
   }

   /**
    * Leaving the applet clears the selection, which also hides the drag-only controls on the next
    * frame.
    */
   void onExit(MouseSnapshot e) {
      hovered = false;
      setSelectedIndex(-1);
      requestRepaint();
   }

   // Updates the selection and the cursor shape for what is under
   // the pointer (element, control zone, scrollable panorama).
   private void updateCursor(int x, int y) {
      int index = hitIndex(x, y);
      setSelectedIndex(index);
      // Elements whose link starts with separatorMark keep the default cursor and win over every
      // other cursor choice.
      boolean isLink = (index != -1) ?
         Util.startsWith(getElement(index).link,
         StringTable.separatorMark) : false;
      // While dragging, the zone of the press point is used, so the hand cursor stays through a
      // drag that began on a control.
      int zone = dragging ? zoneAt(dragStartPos.posX, dragStartPos.posY) :
         zoneAt(x, y);
      // Checked in order: a separator-marked link, coordinate mode 'x', a control zone, any
      // element, then the move cursor if the image is taller than the view, east-resize if only
      // wider, otherwise the default.
      setCursorType(
         isLink ? Frame.DEFAULT_CURSOR : 
         ((lastKey == 'x') ? Frame.CROSSHAIR_CURSOR :
         ((zone > 0) ? Frame.HAND_CURSOR :
         ((index != -1) ? Frame.HAND_CURSOR :
         ((panoramaHeight > viewportHeight) ? Frame.MOVE_CURSOR :
         ((panoramaWidth > viewportWidth) ? Frame.E_RESIZE_CURSOR :
         Frame.DEFAULT_CURSOR))))));
   }

   void onSetting(String key, String value) {
      if (Util.isEqual(key, StringTable.imageKey)) {
         // Drops the current image at once but defers the new load to drawContent, and queues a
         // centred view with zoom reset to 1.
         panorama.load(this, null);
         zoom = 1;
         pendingPanX = StringTable.centerValue;
         pendingPanY = StringTable.centerValue;
         pendingImage = value;
         lastViewLabel = null;
      } else if (Util.isEqual(key, StringTable.splashKey)) {
         splashImage = null;
         splashStartTime = 0;
         splashImage = loadBitmap(value);
         return;
      } else if (Util.isEqual(key, StringTable.splashTimeKey)) {
         splashDuration = 5000;
         // The 5000 default is overwritten at once by the parsed value, capped at 15000 ms.
         splashDuration = Util.min(15000, Util.parseInt(value));
         return;
      } else if (Util.isEqual(key, StringTable.bannerTimeKey)) {
         bannerDuration = 5000;
         // bannerDuration is at least 5000 ms; splashDuration is at most 15000 ms.
         bannerDuration = Util.max(5000, Util.parseInt(value));
         return;
      } else if
         (Util.isEqual(key, StringTable.autoPanXKey) ||
         Util.isEqual(key, StringTable.autoPanYKey)) {
         // The value is "rate x step"; for example "-40x2" gives rate -40 and step 2, and a value
         // without 'x' gives step 1.
         int x = Util.indexOf(value, 'x');
         int param1 = Util.parseInt((x > 0) ?
            Util.substring(value, 0, x) : value);
         int param2 = (x > 0) ?
            Util.parseInt(Util.substring(value, x + 1)) : 1;
         if (Util.isEqual(key, StringTable.autoPanXKey)) {
            autoPanXRate = param1;
            autoPanXStep = param2;
         } else {
            autoPanYRate = param1;
            autoPanYStep = param2;
         }
         // Resets the idle clock so the new auto-pan can start on the next tick.
         lastInputTime = 0;
         return;
      } else if (Util.isEqual(key, StringTable.idleDelayKey)) {
         idleDelay = (value != null) ?
            Util.parseInt(value) : 30000;
         return;
      } else if (Util.isEqual(key, StringTable.infoColorsKey)){
         // Defaults are set first so parseColors can fall back on them for colours the value
         // leaves out.
         overlayColors = new int[] {0xFFFFC0, -1, -1};
         overlayColors = Util.parseColors(value, overlayColors);
         return;
      } else if (Util.isEqual(key, StringTable.arrowColorsKey)) {
         arrowColors = new int[] {0xFFFF60, 0x404040, 0xC0C0C0};
         arrowColors = Util.parseColors(value, arrowColors);
         return;
      } else if (Util.isEqual(key, StringTable.scaleColorsKey)) {
         scaleColors = new int[] {0x40FF40, 0x404040};
         scaleColors = Util.parseColors(value, scaleColors);
         return;
      } else if (Util.isEqual(key, StringTable.hotspotColorsKey)) {
         markerColors = new int[] {0xFFFF00};
         markerColors = Util.parseColors(value, markerColors);
         return;
      } else if (Util.isEqual(key, StringTable.arrowsKey)) {
         edgeZonesEnabled = !Util.isEqual(StringTable.noValue, value);
         return;
      } else if (Util.isEqual(key, StringTable.zoomBarKey)) {
         centerZoneEnabled = !Util.isEqual(StringTable.noValue, value);
         return;
      } else if (Util.isEqual(key, StringTable.panAngleKey)) {
         wrapHorizontal = Util.isEqual(StringTable.wrapAngle, value);
         return;
      } else if (Util.isEqual(key, StringTable.panXKey)) {
         pendingPanX = value;
         return;
      } else if (Util.isEqual(key, StringTable.panYKey)) {
         pendingPanY = value;
         return;
      } else if (Util.isEqual(key, StringTable.showIndexKey)) {
         showIndexFlag = Util.isEqual(StringTable.yesValue, value);
         return;
      } else if (Util.isEqual(key, StringTable.zoomStepKey)) {
         // The value is a percentage: "110" gives a factor of 1.1 per zoom key press.
         zoomStep = (double)Util.parseInt(value) / 100;
         return;
      } else if (Util.isEqual(key, StringTable.outlineKey)) {
         // overlayText non-null also draws the marker icon at the top-left; the space key toggles
         // it.
         overlayText = Util.isEqual(StringTable.noValue, value) ? null : value;
         return;
      } else if (Util.isEqual(key, StringTable.headingsKey)) {
         headingTable = null;
         if (value != null) {
            Tokenizer st = new Tokenizer(value, StringTable.headingSeparator);
            // The count is rounded down to an even number of pairs, so five tokens give four
            // entries; a token that fails to parse stays 0.
            int n = (st.countTokens() / 2) * 2;
            headingTable = new int[n];
            for (int i = 0; i < n; i++) {
               try {
                  headingTable[i] = Util.parseInt(st.nextToken());
               } catch (Exception e) { }
            }
         }
         return;
      } else if (Util.isEqual(key, StringTable.hotspotsKey)) {
         // addElement(null) clears existing elements before each expanded entry is applied under
         // its numbered hotspot key.
         addElement(null);
         String entries[] = expandEntries(value);
         for (int i = 0, n = Util.length(entries); i < n; i++) {
            applyProperty(StringTable.hotspotPrefix + i, entries[i]);
         }
         return;
      } else if (Util.startsWith(key, StringTable.hotspotPrefix)) {
         // Only the key equal to firstHotspotKey clears existing entries before adding.
         if (Util.isEqual(key, StringTable.firstHotspotKey)) {
            addElement(null);
         }
         addElement(value);
         return;
      } else if (Util.isEqual(key, StringTable.indexMapKey)) {
         indexMap = value;
         return;
      } else if (Util.isEqual(key, StringTable.cursorImageKey)) {
         // Cleared before loading, so a failed load leaves no cursor image.
         cursorImage = null;
         cursorImage = loadBitmap(value);
         return;
      } else if (Util.isEqual(key,
         StringTable.selectKey)) {
         pendingSelectId = value;
         return;
      } else if (Util.isEqual(key, StringTable.fullscreenKey)) {
         setFullscreen(Util.isEqual(StringTable.yesValue, value));
         return;
      } else if (Util.isEqual(key, StringTable.targetXKey)) {
         // The value is "x" or "x:index"; "1200:3" sets targetPanX 1200 and targetIndex 3, and
         // without a colon targetIndex is -1.
         int colon = Util.indexOf(value, ':');
         targetPanX = Util.parseInt((colon > 0) ?
            Util.substring(value, 0, colon) : value);
         targetIndex = ((colon > 0) ? Util.parseInt(Util.substring(value,
            colon + 1)) : (-1));
         return;
      } else if (Util.isEqual(key, StringTable.targetYKey)) {
         targetPanY = Util.parseInt(value);
         return;
      } else if (Util.isEqual(key, StringTable.headingKey)) {
         lastInputTime = Util.currentTime();
         // Counts as input so auto-pan pauses, then centres the x pixel mapped from the heading; a
         // heading outside the table changes nothing.
         int heading = headingToX(Util.parseInt(value));
         if (heading >= 0) {
            setPanX(viewportWidth / 2 - (int) (zoom * heading), true);
            return;
         }
      } else if (Util.isEqual(key, StringTable.overrideIndexKey)) {
         overrideIndex = -1;
         overrideIndex = Util.parseInt(value);
         return;
      } else if (Util.isEqual(key, StringTable.zoomKey)) {
         // Applied at once with the current layout, and again by drawContent through zoomPending
         // in case a layout reset undoes it.
         setZoom(Util.parseInt(value) / 100.0, false, false);
         zoomPending = true;
         return;
      }
   }

   /**
    * Switches between the embedded panel and a fullscreen window while keeping the same panorama
    * point at the view centre.
    */
   public void setFullscreen(boolean fullscreen) {
      // The centre is computed before the switch; with viewport 800, panX -600 and zoom 2 it is
      // (400 + 600) / 2 = 500 unscaled pixels.
      int centerX = Util.truncate(
         (viewportWidth / 2 - panX) / zoom);
      int centerY = Util.truncate(
         (viewportHeight / 2 - panY) / zoom);
      boolean changed = false;
      boolean isFullscreen = isFullscreen();
      if (fullscreen && !isFullscreen) {
         Frame parent = Util.findFrame(this);
         // A window owned by the enclosing frame is used when one exists, otherwise a new
         // top-level frame.
         fullscreenWindow = (parent != null) ?
            new FocusableWindow(parent) : new Frame();
         MyRectangle bounds = Util.fullscreenBounds();
         fullscreenWindow.setBounds(bounds.left, bounds.top,
            bounds.width, bounds.height);
         fullscreenWindow.show();
         // When the version check fails, the window is grown by its insets so its decorations lie
         // off screen.
         if (!VersionGate.isVersionSupported()) {
            Insets insets = fullscreenWindow.getInsets();
            fullscreenWindow.setBounds(bounds.left - insets.left,
               bounds.top - insets.top,
               bounds.width + insets.left + insets.right,
               bounds.height + insets.top + insets.bottom);
         }
         // The applet paints into this panel through setContainer until fullscreen ends.
         CanvasPanel p = new CanvasPanel(this);
         fullscreenWindow.add(BorderLayout.CENTER, p);
         fullscreenWindow.validate();
         setContainer(p);
         Util.requestFocus(p);
         changed = true;
         // bannerPhase 1 becomes 2 at the end of the next frame; drawBanner then moves it to 3 and
         // starts the banner timer.
         bannerPhase = 1;
      } else if (isFullscreen && !fullscreen) {
         // Painting returns to the applet itself before the window is disposed.
         setContainer(null);
         // Disposed on the event thread: a setting can arrive on another thread that holds this
         // applet, which the event thread needs to paint the window.
         final Window window = fullscreenWindow;
         EventQueue.invokeLater(new Runnable() {
            public void run() { window.dispose(); }
         });
         fullscreenWindow = null;
         Util.requestFocus(this);
         changed = true;
         bannerPhase = 0;
      }
      // The saved centre goes through pendingPanX and pendingPanY because the new container's size
      // is only known when drawContent runs.
      if (changed) {
         pendingPanX = "" + centerX;
         pendingPanY = "" + centerY;
         requestRepaint();
      }
   }

   // Handles key codes: 10037-10040 pan by 1 (10 with modifier bit 1),
   // a/A and z/Z zoom in and out, space toggles the overlay marker,
   // escape leaves fullscreen and 10122 toggles fullscreen.
   void onKeyAction(int id, int modifiers) {
      lastInputTime = Util.currentTime();
      // Bit 1 of the modifiers multiplies every pan step by ten.
      int step = ((modifiers & 1) != 0) ? 10 : 1;
      if (id == 10037) {
         setPanX(panX + step, true);
         return;
      } else if (id == 10038) {
         setPanY(panY + step, true);
         return;
      } else if (id == 10039) {
         setPanX(panX - step, true);
         return;
      } else if (id == 10040) {
         setPanY(panY - step, true);
         return;
      } else if (id == 'a' || id == 'A') {
         // Zooms by zoomStep around the view centre; animate makes the percentage label appear.
         setZoom(zoom * zoomStep, false, true);
         return;
      } else if (id == 'z' || id == 'Z') {
         setZoom(zoom / zoomStep, false, true);
         return;
      } else if (id == ' ') {
         overlayText = (overlayText != null) ? null :
            StringTable.yesValue;
         return;
      } else if (id == Event.ESCAPE) {
         setFullscreen(false);
         return;
      } else if (id == 10122) {
         setFullscreen(!isFullscreen());
         return;
      }
   }

   public boolean isFocusTraversable() { return true; }

   /**
    * Zooms around the viewport centre.
    */
   private void setZoom(double newZoom, boolean force, boolean animate) {
      setZoomAt(newZoom, viewportWidth / 2, viewportHeight / 2, force, animate);
   }

   // Clamps to [minZoom, maxZoom] and keeps the panorama point under
   // (focusX, focusY) in place.
   private void setZoomAt(double newZoom, int focusX, int focusY, boolean force,
      boolean animate) {
      // The focus point is first converted to unscaled pixels; for focus 400, panX -200 and zoom 1
      // that is 600, so zoom 2 asks for panX 400 - 1200 = -800 before clamping.
      double z = Util.min(maxZoom, Util.max(minZoom, newZoom));
      // force recomputes layout and pan even when the clamped zoom is unchanged, which drawContent
      // needs after a resize.
      if ((z != zoom) || force) {
         int panelX = Util.truncate((focusX - panX) / zoom);
         int panelY = Util.truncate((focusY - panY) / zoom);
         zoom = z;
         panorama.setScale(zoom);
         // Refreshes the scaled sizes before the pans are clamped against them.
         updateLayout();
         setPanX(focusX - Util.truncate(panelX * zoom), false);
         setPanY(focusY - Util.truncate(panelY * zoom), false);
         zoomChangeTime = animate ? Util.currentTime() : 0;
         requestRepaint();
         // Counted in the current frame's statistics shown by the 'f' info mode.
         frameStats[1] += 1;
      }
   }

   // Redraws the fullscreen banner when the given region overlaps it.
   public boolean handleRegion(Graphics2 g, int x, int y, int w, int h) {
      // Reads the field once, since drawBanner may clear it.
      ImageHolder banner = bannerImage;
      if (banner != null) {
         int maxY = banner.getHeight();
         // Vertical overlap test of the region against 0..banner height, then horizontal overlap
         // against the centred banner.
         if (Util.max(y, 0) <= Util.min(y + h, maxY)) {
            int maxX = banner.getWidth();
            int offsetX = g.width / 2 - maxX / 2;
             if (Util.max(x, offsetX) <= Util.min(x + w, offsetX + maxX)) {
               drawBanner(g);
               return true;
            }
         }
      }
      return false;
   }

   // After entering fullscreen, shows a banner at the top that slides
   // in and out during bannerDuration milliseconds.
   private void drawBanner(Graphics2 g) {
      // Nothing is drawn before bannerPhase 2; the first call in phase 2 starts the timer.
      if (bannerPhase >= 2) {
         if (bannerPhase == 2) {
            bannerPhase = 3;
            bannerStartTime = Util.currentTime();
         }
         // Util.abs makes a clock that goes backwards count as elapsed time.
         long remaining = bannerDuration - Util.abs(Util.currentTime() - bannerStartTime);
         if (remaining > 0) {
            if (bannerImage == null) {
               try {
                  String text = StringTable.fullscreenHint;
                  IntDimension textSize = drawText(g, text, 0, null);
                  int textWidth = textSize.width;
                  int textHeight = textSize.height;
                  // Room for the text plus 3 px padding and a slope as wide as the text height on
                  // each side; one extra row in height.
                  IntDimension size = new IntDimension(
                     textHeight + 3 + textWidth + 3 + textHeight,
                     textHeight + 1);
                  ImageHolder image = ImageHolder.fromComponent(
                     this, size.width, size.height);
                  Graphics2 gg = new Graphics2(image.graphicsWithColor(textColor),
                     size,getHostComponent());
                  // The background is filled, then the first pixel is decoded back, so the exact
                  // stored colour, not the requested one, becomes transparent.
                  int bColor = 0xEAEAEA;
                  gg.setColor(bColor);
                  gg.fillRect(0, 0, size.width, size.height);
                  Bitmap bitmap = new ImageDecoder(image).
                     decodeBitmap();
                  int pixels[] = (bitmap != null) ? bitmap.pixels : null;
                  if (pixels != null) { bColor = pixels[0] & 0xFFFFFF; }
                  int left = 3 + textHeight;
                  int right = left + textWidth;
                  // A trapezoid wider at the top; with textHeight 12 and textWidth 100, x runs 0,
                  // 12, 118, 130, 0 and y runs 0, 12, 12, 0, 0.
                  PolygonShape polygon = new PolygonShape(
                     new int[] {
                        left - 3 - textHeight,
                        left - 3, right + 3, right + 3 + textHeight,
                        left - 3 - textHeight },
                     new int[] {
                        0, textHeight, textHeight, 0,
                        0 });
                  gg.setColor(overlayColors, 0);
                  gg.fillPolygon(polygon);
                  gg.setColor(overlayColors, 1);
                  gg.drawPolygon(polygon);
                  drawText(gg, text, textHeight,
                     new int[] {
                        -1, -1, overlayColors[2] });
                  gg.dispose();
                  // Only the background colour turns transparent, leaving the trapezoid and text
                  // visible.
                  bannerImage = image.withTransparentColor(bColor);
               } catch (Throwable t) { }
            }
            if (bannerImage != null) {
               int dif = 500;
               int end = bannerDuration - dif;
               int height = bannerImage.getHeight();
               int offsetX = g.width / 2 - bannerImage.getWidth() / 2;
               // The banner slides in during the first 500 ms and out during the last 500 ms. With
               // bannerDuration 5000 and height 20, remaining 4800 gives (4500-4800)*20/500 =
               // -12, so it is drawn at y=-13. In between it is drawn at y=-1.
               long slide =
                  (remaining < dif) ? ((remaining - dif) * height / dif) :
                  ((remaining > end) ? ((end - remaining) * height / dif) : 0);
               g.drawImage(bannerImage, offsetX, (int) slide - 1);
               // Wakes every 20 ms while sliding, otherwise once when the slide-out must begin.
               scheduleWake((remaining < dif || remaining > end) ? 20 :
                  (remaining - dif));
            } else { bannerStartTime = 0; }
         } else { bannerImage = null; }
      }
   }

   void onDrag(MouseSnapshot e) {
      // |= keeps dragging true once the 5 px threshold has been crossed, even if the pointer
      // returns.
      dragging |= Util.abs(e.pointX - dragStartPos.posX) > 5 ||
         Util.abs(e.pointY - dragStartPos.posY) > 5;
      // A drag that began on the zoom bar maps the pointer along the bar logarithmically; with min
      // 1, max 4 and a bar from 200 to 600, x 400 gives zoom 2.
      if (dragging &&
         zoneAt(dragStartPos.posX, dragStartPos.posY) == 3) {
         int x = viewportWidth / 4;
         int width = viewportWidth / 2;
         double low = Util.logOf(minZoom);
         double high = Util.logOf(maxZoom);
         setZoom(Util.expOf(low + (e.pointX - x) * (high - low) /
            Util.max(1, width)), false, true);
      }
      onMove(e);
   }

   void onPress(MouseSnapshot e) {
      // The meta button opens the context menu and never starts a drag.
      if (e.metaDown) {
         dragging = false;
         showContextMenu(e);
         return;
      }
      int x = e.pointX, y = e.pointY;
      lastInputTime = Util.currentTime();
      dragStartPos = new Point(x, y);
      // A press in a control zone counts as dragging at once, so onIdle starts scrolling without
      // waiting for movement.
      dragging |= zoneAt(x, y) > 0;
      onDrag(e);
   }

   // Paints one frame: reloads the panorama when requested, rescales on
   // resize, applies pending view changes, then draws the panorama,
   // elements, banners, controls and info text.
   void drawContent(Graphics2 g) {
      int textColors[] = { -1, -1, contrastColor() };
      boolean imageChanged = false;
      // The field is cleared before loading, so a load requested during it is kept for the next
      // frame.
      if (pendingImage != null) {
         imageChanged = true;
         String urlToLoad = pendingImage;
         pendingImage = null;
         requestRepaint();
         panorama.load(this, urlToLoad);
         disableBackground();
      }
      double prevZoom = zoom;
      IntDimension size = getViewSize();
      // After a new image or a resize, minZoom is the scale computed from the view size and
      // maxZoom the max zoom parameter as a percentage (default 4), at least twice minZoom and
      // capped by capAtTen; with minZoom 0.5 and "300" that is 3.
      if (imageChanged || !Util.isEqual(size, lastSize)) {
         lastSize = size;
         minZoom = panorama.computeScale(
            size.width, size.height);
         double ratio = 4;
         try {
            ratio = Util.parseInt(
               get(StringTable.maxZoomKey)) / 100.0;
         } catch (Exception e) { }
         maxZoom = panorama.capAtTen(
            Util.max(2 * minZoom, ratio));
         zoom = minZoom;
         // force makes setZoom recompute layout and pan even though zoom already equals minZoom.
         setZoom(minZoom, true, false);
         Globals.imageCache.requestLoad(this);
      }
      long frameStartTime = Util.currentTime();
      // Shifts the history by one pair so index 0 and 1 describe this frame.
      Util.arraycopy(frameStats, 0, frameStats, 2,
         Util.length(frameStats) - 2);
      frameStats[0] = frameStartTime;
      frameStats[1] = 0;
      updateLayout();
      String titleStr = "";
      for (int i = 0, n = Util.length(titleParts); i < n; i++) {
         titleStr += titleParts[i];
      }
      // When the checksum of the joined titleParts differs or the resource read gives "-", a
      // crossed-out pale panel replaces the whole frame.
      if (Util.checksum(Util.getBytes(titleStr), 0) != 37498817372326727L ||
         Util.isEqual("-",
         readResource(titleParts, "b"))) {
         g.setColor(0xFFE0E0);
         g.fillRect(0, 0, viewportWidth, viewportHeight);
         g.setColor(0);
         g.drawLine(0, 0, viewportWidth, viewportHeight);
         g.drawLine(0, viewportHeight, viewportWidth, 0);
         return;
      }
      if (firstPaintTime == 0) {
         firstPaintTime = frameStartTime;
      }
      // A pending selection becomes a pan target at the element's centre, divided by zoom into
      // unscaled pixels, so onIdle glides there.
      if ((panoramaWidth > 0) && (pendingSelectId != null)) {
         try {
            MapArea e = getElement(Util.parseInt(pendingSelectId));
            if (e != null) {
               Point pt = e.getCenter(
                  new WeightedValue(
                  panoramaHeight, zoom));
               if (pt != null) {
                  targetPanX = (int)(pt.posX / zoom);
                  targetPanY = (int)(pt.posY / zoom);
               }
            }
         } catch (Exception e) { }
         pendingSelectId = null;
      }
      // Pending pans wait until the image has a width, so pans set before loading still apply.
      if ((panoramaWidth > 0) && (pendingPanX != null)) {
         // Centres first so a value that fails to parse still leaves a defined position; the pany
         // block below does the same with the top edge.
         setPanX(viewportWidth / 2 - panoramaWidth / 2, false);
         try {
            setPanX(viewportWidth / 2 - (int)(zoom *
               Util.parseInt(pendingPanX)), false);
         } catch (Exception e) { }
         pendingPanX = null;
      }
      if ((panoramaWidth > 0) && (pendingPanY != null)) {
         setPanY(0, false);
         try {
            setPanY(viewportHeight / 2 - (int)(zoom *
               Util.parseInt(pendingPanY)), false);
         } catch (Exception e) { }
         pendingPanY = null;
      }
      // prevZoom was read before the resize reset above, so the zoom requested by the setting
      // survives it.
      if (zoomPending) {
         zoomPending = false;
         setZoom(prevZoom, false, false);
      }
      String status = panorama.getStatus();
      // While the panorama reports a status, its text is drawn on a pale panel and the image is
      // skipped.
      if (status != null) {
         g.setColor(0xFFF0F0);
         g.fillRect(0, 0, viewportWidth, viewportHeight);
         drawText(g, status, viewportHeight / 4,
            new int[] { -1, -1, 0 });
      }
      int offX = panX, offY = panY;
      if ((status == null) && (panoramaWidth > 0)) {
         g.setColor(backColor);
         // Only the areas outside the image are filled; with wrap the image counts as twice as
         // wide.
         g.fillBorders(
            viewportWidth, viewportHeight, offX, offY,
            panoramaWidth * (wrapHorizontal ? 2 : 1),
            panoramaHeight);
         panorama.render(g, -offX, -offY, viewportWidth, viewportHeight,
            wrapHorizontal, Globals.antialias, this);
         g.translate(offX, offY);
         g.setColor(markerColors, 0);
         WeightedValue wv = new WeightedValue(panoramaHeight, zoom);
         // Element info priority: overrideIndex, then overlayText, then the selected index when
         // showIndexFlag is set.
         String elemInfo = (overrideIndex >= 0) ?
            ("" + overrideIndex) :
            ((overlayText != null) ? overlayText :
            (showIndexFlag ? (""+selectedIndex) : null));
         if (elemInfo != null) { drawElement(g, elemInfo, wv); }
         drawImageElement(g, cursorImage, wv);
         // When the wrapped image ends inside the view, the elements are drawn again one image
         // width to the right.
         if (wrapHorizontal && (offX + panoramaWidth < viewportWidth)) {
            g.translate(panoramaWidth, 0);
            if (elemInfo != null) { drawElement(g, elemInfo, wv); }
            drawImageElement(g, cursorImage, wv);
            g.translate(-panoramaWidth, 0);
         }
         g.translate(-offX, -offY);
      }
      drawBanner(g);
      // Corners are drawn only in the embedded panel.
      if (!isFullscreen()) {
         drawCorners(g);
      }
      if (splashImage != null) {
         // The splash timer starts with the first frame that has a splash image.
         if (splashStartTime == 0) { splashStartTime = frameStartTime; }
         long dif = splashDuration - Util.abs(frameStartTime -
            splashStartTime);
         if (dif > 0) {
            g.drawImageCentered(splashImage, g.width / 2, g.height / 2);
            scheduleWake(dif);
         } else {
            titleStartTime = 0;
            splashImage.flush();
            splashImage = null;
            requestRepaint();
         }
      }
      if (panoramaWidth > 0) {
         // Visible range in unscaled pixels; with offX -900, width 2000, zoom 1 and viewport 800
         // it is 900 to 1700, and rpix wraps modulo getMaxX unless it equals it.
         int mod = Util.abs(offX) % panoramaWidth;
         int lpix = (int)(mod / zoom);
         int rpix = (int)((mod + viewportWidth) / zoom);
         int maxX = panorama.getMaxX();
         if (rpix != maxX) { rpix = rpix % maxX; }
         statusText = (StringTable.rangePrefix + lpix +
            StringTable.rangeSeparator + rpix);
         String s = ("lpix=" + lpix) + ",rpix=" + rpix + ",z=" +
            zoom;
         int ldeg = xToHeading(lpix), rdeg = xToHeading(rpix);
         s += ",ldeg=" + ldeg + ",rdeg=" + rdeg;
         // The view message is posted only when its text changes.
         if (!s.equals(lastViewLabel)) {
            postMessage(StringTable.viewMessage, true, s);
            lastViewLabel = s;
         }
         FloorPlan plan = getFloorPlan();
         if (plan != null) {
            statusText = (StringTable.rangePrefix + lpix +
               '=' + ldeg + '\u00B0' + StringTable.rangeSeparator +
               rpix + '=' +
               rdeg + '\u00B0');
            String indexMap = this.indexMap;
            int indexValue = -1;
            if (indexMap != null) {
               // The comma added in front keeps the match at an entry boundary, and pos is where
               // the entry starts in indexMap itself; the text after the assign mark up to the
               // next comma is parsed.
               String indexStr = selectedIndex + StringTable.indexMapAssign;
               // The leading commas keep "1" from matching inside the entry of "11".
               int pos = Util.indexOf("," + indexMap, "," + indexStr);
               if (pos >= 0) {
                  int pos2 = Util.indexOf(indexMap, ',', pos);
                  String itemText = Util.substring(indexMap,
                     pos + Util.length(indexStr),
                     (pos2 > 0) ? pos2 : Util.length(indexMap));
                  try {
                     indexValue = Util.parseInt(itemText);
                  } catch (Exception e) { }
               }
            }
            // The floor plan is only updated in embedded mode, and any error it throws is ignored.
            if (!isFullscreen()) {
               try {
                  plan.setup(this, ldeg, rdeg,
                     indexValue);
               } catch (Throwable t) { }
            }
         }
         // The zoom bar needs its setting, the pointer over the applet or a drag, and a real zoom
         // range.
         boolean scaleVisible = centerZoneEnabled &&
            (hovered || dragging) &&
         (minZoom < maxZoom);
         if (scaleVisible) {
            int offsetY = viewportHeight - 5;
            int offsetX = viewportWidth / 4, width = viewportWidth / 2;
            g.setColor(gaugeColors, 1);
            g.fillRect(offsetX, offsetY - 1, width + 1, 3);
            g.setColor(gaugeColors, 0);
            g.drawLine(offsetX + 1, offsetY, offsetX + width - 1, offsetY);
            if (scaleColors != null) {
               double low = Util.logOf(minZoom);
               double high = Util.logOf(maxZoom);
               double n = Util.logOf(zoom);
               // The marker sits on a logarithmic scale, matching the mapping onDrag uses.
               int markerX = offsetX +
                  Util.truncate((n - low) / (high - low) * width);
               g.drawMarker(markerX, offsetY, scaleColors);
               if (Globals.showZoomPercent) {
                  // The percentage shows for 2000 ms after an animated zoom.
                  long dif = 2000 - (frameStartTime - zoomChangeTime);
                  if (dif > 0) {
                     drawText(g, "" + Util.truncate(zoom * 100) +
                        StringTable.percentSign, markerX,
                        offsetY - 4, gaugeColors);
                     scheduleWake(dif);
                  }
               }
            }
         }
      }
      // Arrows appear only when the image is wider than the view.
      boolean cornersVisible = (panoramaWidth > viewportWidth) &&
         edgeZonesEnabled && (hovered || dragging);
      if (cornersVisible) {
         g.setColor(arrowColors, 1);
         g.translate(2, viewportHeight - 11);
         g.fillRect(9, 0, 2, 11);
         g.fillRect(7, 1, 2, 9);
         g.fillRect(5, 2, 2, 7);
         g.fillRect(3, 3, 2, 5);
         g.fillRect(1, 4, 2, 3);
         g.fillRect(0, 5, 1, 1);
         // The left arrow is filled with colour 2 when it cannot scroll further (no wrap and the
         // left edge reached), otherwise colour 0.
         g.setColor(arrowColors, (!wrapHorizontal && (offX >= 0)) ? 2 : 0);
         g.fillRect(9, 1, 1, 9);
         g.fillRect(7, 2, 2, 7);
         g.fillRect(5, 3, 2, 5);
         g.fillRect(3, 4, 2, 3);
         g.fillRect(1, 5, 2, 1);
         // Moves to the right arrow, 13 px from the right edge.
         g.translate(-2 + viewportWidth - 13, 0);
         g.setColor(arrowColors, 1);
         g.fillRect(0, 0, 2, 11);
         g.fillRect(2, 1, 2, 9);
         g.fillRect(4, 2, 2, 7);
         g.fillRect(6, 3, 2, 5);
         g.fillRect(8, 4, 2, 3);
         g.fillRect(10, 5, 1, 1);
         // The right arrow dims when the image's right edge has been reached without wrap.
         g.setColor(arrowColors,
            ((!wrapHorizontal && (offX <= (viewportWidth - panoramaWidth))) ?
            2 : 0));
         g.fillRect(1, 1, 1, 9);
         g.fillRect(2, 2, 2, 7);
         g.fillRect(4, 3, 2, 5);
         g.fillRect(6, 4, 2, 3);
         g.fillRect(8, 5, 2, 1);
         // Undoes both translations so later drawing uses panel coordinates.
         g.translate(-(viewportWidth - 13), -(viewportHeight - 11));
      }
      if (overlayText != null) {
         g.setColor(markerColors, 0);
         g.drawLine(3, 8, 13, 8);
         g.drawLine(4, 12, 12, 4);
         g.drawLine(8, 13, 8, 3);
         g.drawLine(12, 12, 4, 4);
      }
      // titleStartTime is static, so the 5 s title line is timed once for all instances.
      // Clearing it when a splash ends restarts that window.
      if (titleStartTime == 0) { titleStartTime = frameStartTime; }
      long dif = titleStartTime + 5000 - frameStartTime;
      if (dif > 0) { scheduleWake(dif); }
      // The title line shows while a splash is visible or during the 5 s title window.
      if ((splashImage != null) || (dif > 0)) {
         String s = (StringTable.boldMarkup +
            titleParts[0] + separator +
            " \u2013 " + titleParts[2]);
         drawText(g, s, viewportHeight - 12, textColors);
      }
      String element = null;
      if (selectedIndex >= 0) {
         try {
            element = getElement(selectedIndex).label;
         } catch (Exception e) { }
         // Elements labelled with separatorMark show no label.
         if (Util.isEqual(StringTable.separatorMark, element)) { element = null; }
      }
      drawInfo(g, element);
      // drawMessage starts 16 s after the first frame and only once no splash is showing.
      if ((splashImage == null) && (frameStartTime - firstPaintTime > 16000)) {
         drawMessage(g, titleParts);
      }
      // Refreshes the cursor each frame, since panning can move elements under a still pointer.
      if (hovered) { updateCursor(mousePos.posX, mousePos.posY); }
      // Advances bannerPhase to 2 only after a full frame in the new container has been drawn.
      if (bannerPhase == 1) {
         bannerPhase = 2;
         repaint();
      }
   }

   // Tracks the pointer position, repaints when the position is shown
   // (lastKey 'x') and refreshes the cursor state.
   void onMove(MouseSnapshot e) {
      mousePos = new Point(e.pointX, e.pointY);
      if (lastKey == 'x') { requestRepaint(); }
      updateCursor(e.pointX, e.pointY);
   }

   /**
    * Interpolates linearly inside the pair that covers x, adding 360 when the heading wraps, with
    * rounding; pairs (0,350) and (100,10) give x 50 = 350 + 10 = 360, which is 0 degrees. Returns
    * 0 when no pair covers x.
    */
   private int xToHeading(int x) {
      for (int i = 0, n = Util.length(headingTable) / 2 - 1; i < n; i++) {
         int xl = headingTable[2 * i + 0], xr = headingTable[2 * i + 2];
         if ((x >= xl) && (x <= xr)) {
            int yl = headingTable[2 * i + 1], yr = headingTable[2 * i + 3];
            yr += (yr > yl) ? 0 : 360;
            int dx = xr - xl;
            return (yl + ((yr - yl) * (x - xl) + dx / 2) / dx) % 360;
         }
      }
      return 0;
   }

   // Leaves fullscreen, stops the background task and clears the panorama source.
   public synchronized void destroy() {
      // Leaving fullscreen first disposes the window before the task stops.
      setFullscreen(false);
      try {
         // Errors while stopping, such as a missing task, are ignored.
         preloader.stopThread();
      } catch (Exception e) { }
      preloader = null;
      // Clears the image through the normal setting path, releasing the panorama.
      applyProperty(StringTable.imageKey, null);
   }

   private void showContextMenu(MouseSnapshot e) {
      PopupMenu popup = contextMenu;
      // The menu is rebuilt on each open; the disabled first item only shows the title.
      MenuItem titleItem =
         new MenuItem(StringTable.aboutPrefix+
         titleParts[0] + separator);
      titleItem.setEnabled(false);
      popup.removeAll();
      popup.add(titleItem);
      popup.add(StringTable.separatorMark);
      popup.add(fullscreenItem);
      // menuLevel 1 adds the tool items, and level 2 also adds the display toggles.
      if (Globals.menuLevel > 0) {
         popup.add(StringTable.separatorMark);
         popup.add(logWindowItem);
         popup.add(memoryReportItem);
         popup.add(collectGarbageItem);
      }
      if (Globals.menuLevel > 1) {
         popup.add(StringTable.separatorMark);
         popup.add(doubleBufferingItem);
         popup.add(smoothScalingItem);
         popup.add(tileOutlinesItem);
         popup.add(frameTimingsItem);
         popup.add(zoomPercentItem);
      }
      fullscreenItem.setState(isFullscreen());
      doubleBufferingItem.setState(Globals.doubleBuffering);
      smoothScalingItem.setState(Globals.antialias);
      tileOutlinesItem.setState(Globals.debugDraw);
      frameTimingsItem.setState(Globals.showFrameTimings);
      zoomPercentItem.setState(Globals.showZoomPercent);
      // Converts the event point from its source component to this applet's coordinates.
      Point p = Util.screenLocation(this);
      Point pp = Util.screenLocation(e.source);
      try {
         // The finally block lowers popupDepth even if show throws, so onIdle does not stay
         // paused.
         popupDepth++;
         popup.show(this, e.pointX - p.posX + pp.posX,
            e.pointY - p.posY + pp.posY);
      } finally {
         popupDepth--;
      }
   }

   /**
    * An image shorter than the view is centred; otherwise y is clamped between viewportHeight -
    * panoramaHeight and 0, so viewport 600 and image 1000 allow -400 to 0. Returns whether panY
    * changed.
    */
   private boolean setPanY(int y, boolean redraw) {
      int currentY = y;
      currentY = ((panoramaHeight > 0) && (panoramaHeight < viewportHeight)) ?
         ((viewportHeight - panoramaHeight) / 2) :
         Util.max(viewportHeight - panoramaHeight,
            Util.min(0, currentY));
      boolean changed = (currentY != panY);
      panY = currentY;
      if (redraw && changed) { requestRepaint(); }
      return changed;
   }

   // Refreshes the cached viewport and scaled panorama dimensions used
   // by zoom clamping, panning and cursor decisions.
   private void updateLayout() {
      IntDimension size = getViewSize();
      // At least 1 so later divisions by the view size stay safe.
      viewportWidth = Util.max(1, size.width);
      viewportHeight = Util.max(1, size.height);
      panoramaWidth = panorama.getScaledWidth();
      panoramaHeight = panorama.getScaledHeight();
   }

   // Converts a heading in degrees to an x pixel using the
   // (x pixel, heading) pairs of headingTable; -1 if no pair covers it.
   private int headingToX(int y) {
      for (int i = 0, n = Util.length(headingTable) / 2 - 1; i < n; i++) {
         int yl = headingTable[2 * i + 1], yr = headingTable[2 * i + 3];
         yr += (yr > yl) ? 0 : 360;
         int y2 = y + ((y < yl) ? 360 : 0);
         if ((y2 >= yl) && (y2 <= yr)) {
            int xl = headingTable[2 * i + 0], xr = headingTable[2 * i + 2];
            int dy = yr - yl;
            return xl + ((xr - xl) * (y2 - yl) + dy / 2) / dy;
         }
      }
      return -1;
   }

   /**
    * Without an image x is stored as given; an image narrower than the view is centred, with wrap
    * x is normalised into -panoramaWidth..0 (width 2000 turns 300 into -1700), and otherwise x is
    * clamped so no gap shows. Returns whether panX changed.
    */
   private boolean setPanX(int x, boolean redraw) {
      if (panoramaWidth > 0) {
         if (panoramaWidth < viewportWidth) {
            x = (viewportWidth - panoramaWidth) / 2;
         } else if (wrapHorizontal) {
            while (x > 0) { x -= panoramaWidth; }
            while (x < -panoramaWidth) { x += panoramaWidth; }
         } else {
            x = Util.max(viewportWidth - panoramaWidth,
               Util.min(0, x));
         }
      }
      boolean changed = (panX != x);
      panX = x;
      if (redraw && changed) { requestRepaint(); }
      return changed;
   }

   // Handles context menu selections and zoom events.
   public boolean action(Event evt, Object arg) {
      if (evt.target == fullscreenItem) {
         setFullscreen(!isFullscreen());
      } else if (evt.target == doubleBufferingItem) {
         Globals.doubleBuffering = doubleBufferingItem.getState();
      } else if (evt.target == smoothScalingItem) {
         Globals.antialias = smoothScalingItem.getState();
      } else if (evt.target == tileOutlinesItem) {
         Globals.debugDraw = tileOutlinesItem.getState();
      } else if (evt.target == frameTimingsItem) {
         Globals.showFrameTimings = frameTimingsItem.getState();
      } else if (evt.target == zoomPercentItem) {
         Globals.showZoomPercent = zoomPercentItem.getState();
      } else if (evt.target == memoryReportItem) {
         Globals.profiler.report();
      } else if (evt.target == logWindowItem) {
         LogWindow.openWindow(this);
      } else if (evt.target == collectGarbageItem) {
         System.gc();
      } else if (Util.isEqual(StringTable.wheelEventTarget, evt.target)) {
         // Each wheel notch scales zoom by 1.1 around the pointer, so arg 2 divides zoom by 1.21.
         setZoomAt(zoom * Util.power(1.1, -((Integer)arg).intValue()),
            evt.x, evt.y, false, true);
      } else {
         // Events not handled here fall through to the base class, whose result is returned.
         return super.action(evt, arg);
      }
      return true;
   }

   /**
    * Control zones in the bottom 12 pixels: 1 for the left 14 px arrow, 2 for the right one, 3 for
    * the zoom bar (the middle half widened by 3 px); 0 elsewhere.
    */
   private int zoneAt(int x, int y) {
      if (y > viewportHeight - 12) {
         if (edgeZonesEnabled) {
            if (x < 14) { return 1; }
            else if (viewportWidth - x < 14) { return 2; }
         }
         if (centerZoneEnabled && (x > viewportWidth / 4 - 3) &&
            (x < viewportWidth * 3 / 4 + 3)) {
            return 3;
         }
      }
      return 0;
   }

   // Entry point: attaches the profiler, sets the title and properties,
   // reads the configuration parameters and starts the background
   // TaskRunner.
   void onInit() {
      Globals.profiler.attach(this);
      Util.setTitle(titleParts[0] + separator +
         StringTable.titleSeparator +
         titleParts[1] + StringTable.titleSeparator +
         titleParts[2]);
      Util.setProperty(StringTable.codebaseProperty+
         getCodeLocation());
      Util.setProperty(StringTable.documentbaseProperty+
         getDocumentUrl());
      Util.setProperty(StringTable.baseProperty+
         getBaseLocation());
      // Runs the setup once, because preloader is only null before the first init.
      if (preloader == null) {
         Util.registerMouseWheel(this,this);
         add(contextMenu);
         applyParams(new String[] {
            StringTable.imageKey, StringTable.splashKey,
            StringTable.cursorImageKey,
            StringTable.splashTimeKey, StringTable.bannerTimeKey,
            StringTable.autoPanXKey, StringTable.autoPanYKey, StringTable.idleDelayKey,
            StringTable.arrowsKey, StringTable.zoomBarKey,
            StringTable.panAngleKey, StringTable.panXKey,
            StringTable.panYKey, StringTable.headingsKey,
            StringTable.hotspotsKey, StringTable.floorPlanName,
            StringTable.infoColorsKey, StringTable.arrowColorsKey,
            StringTable.scaleColorsKey, StringTable.hotspotColorsKey,
            StringTable.audioKey, StringTable.showIndexKey,
            StringTable.indexMapKey, StringTable.anchorSettingsKey,
            StringTable.maxZoomKey, StringTable.zoomStepKey,
            StringTable.outlineKey });
         String value;
         // Numbered hotspot parameters are read from 0 up until one is missing, at most 1000.
         for (int i = 0; (value = getParameterValue(StringTable.hotspotPrefix + i)) != null &&
            i < 1000; i++) {
            applyProperty(StringTable.hotspotPrefix+ i, value);
         }
         preloader = new TaskRunner(this, StringTable.idleThreadName);
         preloader.start();
      }
   }

   // Background loop: moves the view towards requested targets, auto-pans
   // when idle, scrolls while dragging and repaints when the view moved.
   public void onIdle() {
      try {
         long panXAfter = 0;
         long panYAfter = 0;
         long now = 0;
         // Runs until destroy stops the task.
         while (!Thread.currentThread().isInterrupted()) {
            boolean active = isRunning();
            // now is time summed from the sleeps, not the clock; the loop wakes after 110 ms while
            // running and 500 ms otherwise, unless movement asks for sooner.
            long wakeAt = now + (active ? (100 + 10) : 500);
            boolean dirty = false;
            if (active && (popupDepth == 0) &&
               (panorama.getStatus() == null)) {
               boolean movingX = (panoramaWidth > 0) && (targetPanX >= 0);
               if (movingX) {
                  int panXBefore = panX;
                  // Target pan that puts the target pixel at the view centre; with wrap a positive
                  // value is moved one image width left into the valid range.
                  int targetX = viewportWidth / 2 - (int)(targetPanX * zoom);
                  if ((targetX > 0) && wrapHorizontal) { targetX -= panoramaWidth; }
                  int dif = Util.abs(targetX - panXBefore);
                  // The gap divided by min(gap, 3), capped at 50 px: a gap of 300 gives 50, 6
                  // gives 2, and 2 gives 1.
                  int panXStep =
                     Util.min(50,
                     Util.max(-50, (int)((targetX - panXBefore) /
                     Util.max(1, Util.min(dif, 3)))));
                  // Going the other way round is shorter when the gap exceeds half the wrapped
                  // width.
                  if (dif > (panoramaWidth / 2) && wrapHorizontal) {
                     panXStep = -panXStep;
                  }
                  boolean movedX =
                     setPanX(panXBefore + panXStep, false);
                  // A step that changes nothing means the target was reached or clamped, so the
                  // glide ends.
                  if (!movedX) {
                     targetPanX = -1;
                     // The link is followed once, when the other axis has arrived too.
                     if (targetPanY < 0) { processLink(targetIndex); targetIndex = -1; }
                  }
                  dirty |= movedX;
                  panYAfter = now + ((panXStep < 50) ? 40 : 20);
                  wakeAt = Util.min(wakeAt, panYAfter);
               }
               boolean movingY = (panoramaHeight > 0) && (targetPanY >= 0);
               if (movingY) {
                  int panYBefore = panY;
                  int targetY = viewportHeight / 2 - (int)(targetPanY * zoom);
                  int panYStep =
                     Util.min(50,
                     Util.max(-50, (int)((targetY - panYBefore) /
                     Util.max(1, Util.min(Util.abs(targetY - panYBefore), 3)))));
                  boolean movedY =
                     setPanY(panYBefore + panYStep, false);
                  if (!movedY) {
                     targetPanY = -1;
                     if (targetPanX < 0) { processLink(targetIndex); targetIndex = -1; }
                  }
                  dirty |= movedY;
                  panYAfter = now + ((panYStep < 50) ? 40 : 20);
                  wakeAt = Util.min(wakeAt, panYAfter);
               }
               boolean autoPan =
                  !(dragging || movingX || movingY || ((Util.currentTime() - lastInputTime) <= idleDelay));
               if (autoPan && (autoPanXRate != 0)) {
                  if (now >= panXAfter) {
                     if (panoramaWidth > viewportWidth) {
                        boolean panned = setPanX(panX -
                           ((autoPanXRate > 0) ? autoPanXStep : (-autoPanXStep)),false);
                        // Without wrap, hitting an edge reverses the direction, so the view
                        // bounces.
                        if (!wrapHorizontal && !panned) {
                           autoPanXRate = -autoPanXRate;
                        }
                        dirty = true;
                        // The next auto-pan step waits the rate's absolute value in milliseconds.
                        panXAfter = now + Util.abs(autoPanXRate);
                        wakeAt = Util.min(wakeAt, panXAfter);
                     }
                  }
               }
               if (autoPan && (autoPanYRate != 0)){
                  if (now >= panYAfter) {
                     if (panoramaHeight > viewportHeight) {
                        if (!setPanY(panY - ((autoPanYRate > 0) ?
                           autoPanYStep : (-autoPanYStep)), false)) {
                           autoPanYRate = -autoPanYRate;
                        }
                        dirty = true;
                        panYAfter = now + Util.abs(autoPanYRate);
                        wakeAt = Util.min(wakeAt, panYAfter);
                     }
                  }
               }
               if (dragging) {
                  if (panoramaWidth > 0) {
                     int zone1 = zoneAt(dragStartPos.posX, dragStartPos.posY);
                     int zone2 = zoneAt(mousePos.posX, mousePos.posY);
                     int dragDivisor = 15;
                     // Zone 3 never pans; an arrow pans 8 px per tick while the pointer stays in
                     // some zone; other drags pan opposite to the offset, so 150 px right of the
                     // press gives -10 per tick.
                     int deltaX = (zone1 == 3) ? 0 :
                        ((zone1 == 1) || (zone1 == 2) ?
                        ((zone2 == 0) ? 0 : ((zone1 == 1) ? 8 : (-8))) :
                        (-(mousePos.posX - dragStartPos.posX) / dragDivisor));
                     int deltaY = (zone1 > 0) ? 0 :
                        -(mousePos.posY - dragStartPos.posY) / dragDivisor;
                     boolean dragProcessed = false;
                     if (deltaX != 0) {
                        dragProcessed |= setPanX(panX + deltaX, false);
                        // Asks for the shortest sleep, 20 ms, so drag scrolling stays smooth.
                        wakeAt = now;
                     }
                     if (deltaY != 0) {
                        dragProcessed |= setPanY(panY + deltaY, false);
                        wakeAt = now;
                     }
                     dirty |= dragProcessed;
                  }
               }
            }
            if (dirty) {
               requestRepaint();
               frameStats[1] += 1;
            }
            // Sleep is held between 20 ms and 1 s.
            long sleepMs = Util.max(20L, Util.min(1000L, wakeAt - now));
            Util.sleep(sleepMs);
            now += sleepMs;
         }
      } catch (Exception e) { Util.logError(e); }
   }

   /**
    * True when some headingTable pair covers the angle.
    */
   public boolean isHeadingVisible(int angle) {
     return headingToX(angle) >= 0;
   }
}
