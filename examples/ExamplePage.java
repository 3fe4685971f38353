/*
 * Opens a frame that plays the browser page for five applets, so they can run without a browser.
 * For each applet, place builds a stub from name and value pairs, reports the constructor's URL as
 * both document base and code base, and makes the frame the applet context. Applets are kept in
 * placement order, and getApplet searches them by their own name parameter. showDocument and
 * showStatus only print to the console. main places the applets one after another, each
 * initialised and started before the next, so pano, placed last, can already find "plan" and the
 * others.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * Does the browser's part for one page holding the five applets: parameters, document and code
 * base (this folder), applets by name, showDocument and showStatus (printed), audio clips. The
 * parameter names are the constants the applets read. Run it from this folder.
 */
public class ExamplePage extends Frame implements AppletContext {
    /**
     * Placement order; getApplet searches it front to back and getApplets enumerates it.
     */
    private final Vector applets = new Vector();
    /**
     * Handed out by every stub as both document base and code base.
     */
    private final URL base;

    public ExamplePage(URL base) {
        super("Example page");
        this.base = base;
        // With no layout manager the bounds that place sets on each applet stay as given.
        setLayout(null);
        setSize(700, 500);
    }

    /**
     * Adds an applet at x, y with its parameters, given as name, value pairs, and starts it.
     */
    public Applet place(Applet applet, int x, int y, int w, int h, String... params) {
        final Hashtable values = new Hashtable();
        // params must hold an even count; a trailing name without a value throws
        // ArrayIndexOutOfBoundsException at params[i + 1].
        for (int i = 0; i < params.length; i += 2) {
            // Names are lower-cased here and in getParameter, so lookups ignore case; a repeated
            // name keeps the later value.
            values.put(params[i].toLowerCase(), params[i + 1]);
        }
        // The stub must be set before init runs, because init reads its parameters through it.
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return base; }
            public URL getCodeBase() { return base; }
            public String getParameter(String name) { return (String) values.get(name.toLowerCase()); }
            public AppletContext getAppletContext() { return ExamplePage.this; }
            // Resize requests are ignored; the applet keeps the bounds place gives it.
            public void appletResize(int width, int height) { }
        });
        applet.setBounds(x, y, w, h);
        add(applet);
        applets.add(applet);
        // init then start, both on the calling thread, before place returns and the next applet is
        // placed.
        applet.init();
        applet.start();
        return applet;
    }

    public Applet getApplet(String name) {
        for (Iterator i = applets.iterator(); i.hasNext(); ) {
            Applet applet = (Applet) i.next();
            // The first applet in placement order whose name parameter matches, ignoring case,
            // wins; an applet without a name parameter never matches, since equalsIgnoreCase(null)
            // is false.
            if (name.equalsIgnoreCase(applet.getParameter(Texts.NAME_PARAM))) return applet;
        }
        return null;
    }

    public Enumeration getApplets() { return applets.elements(); }

    public void showDocument(URL url) { showDocument(url, "_self"); }

    /**
     * Only printed; no page is opened.
     */
    public void showDocument(URL url, String target) { System.out.println("showDocument: " + url + " in " + target); }

    public void showStatus(String status) { System.out.println("status: " + status); }

    public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }

    public Image getImage(URL url) { return getToolkit().getImage(url); }

    public void setStream(String key, InputStream stream) { }

    public InputStream getStream(String key) { return null; }

    public Iterator getStreamKeys() { return null; }

    public static void main(String[] args) throws Exception {
        // Resolving "#tour" against page.html in the working directory keeps that file and adds
        // the fragment, so the applets' relative files are looked up beside it.
        ExamplePage page = new ExamplePage(new URL(new File("page.html").toURI().toURL(), "#tour"));
        page.addWindowListener(new WindowAdapter() {
            // Closing the window ends the whole VM.
            public void windowClosing(WindowEvent e) { System.exit(0); }
        });
        page.setVisible(true);
        // The page's script defines the function the applets post their messages to.
        JSObject.getWindow(null).setMember(Texts.SCRIPT_OBJECT_NAME, "function");
        // The separators come from the constants so the values below match what the applets parse;
        // point keeps only the first character of SEPARATOR_POINT, which joins x 50, y 150 and the
        // image for point 0.
        String then = CpadKeys.COMMAND_SEPARATOR, sep = ParamKeys.SEPARATOR_VALUE, point = ParamKeys.SEPARATOR_POINT.substring(0, 1);
        page.place(new Label(), 10, 30, 480, 40, Texts.NAME_PARAM, "title",
                TextConstantsA.textParam, "Example tour~Example tour", TextConstantsA.imageParam, "label.png",
                TextConstantsA.styleParam, TextConstantsA.boldStyle, Texts.ALT_FONT_PARAM, "Serif");
        // Named "plan"; pano's floorPlanName parameter refers to this name.
        page.place(new FloorPlan(), 490, 30, 200, 200, Texts.NAME_PARAM, "plan", ParamKeys.KEY_IMAGE, "plan.png",
                ParamKeys.KEY_X, "100", ParamKeys.KEY_Y, "100", ParamKeys.KEY_TINT, "40", ParamKeys.KEY_TINT_COLOR, "000060",
                ParamKeys.KEY_ITEMS, "planitems.txt", ParamKeys.KEY_POINT_PREFIX + 0, "50" + point + "150" + point + "point.png",
                ParamKeys.KEY_INDEX_MAP, "0" + sep + "0,1" + sep + "1");
        page.place(new goround(), 490, 240, 200, 160, Texts.NAME_PARAM, "turn", UiStrings.patternKey,
                "frames/frame" + UiStrings.text10 + "01" + UiStrings.text11 + "12" + UiStrings.text12 + ".png",
                UiStrings.spinKey, "6", UiStrings.idleKey, "3000", UiStrings.loadDelayKey, "600");
        // Actions address other applets by name ("pano", "pad"); in action2 and action3 the
        // separator joins two settings, so one press runs both.
        page.place(new cpad(), 10, 320, 160, 150, Texts.NAME_PARAM, "pad", CpadKeys.BACKGROUND_KEY, "pad.png",
                CpadKeys.OVERLAY_KEY, "pad-overlay.png", CpadKeys.HIGHLIGHT_KEY, "pad-hi.png",
                CpadKeys.MARKER_KEY, "marker.png", CpadKeys.MARKER_POSITION_KEY, "80,60",
                "reg0", "rect=5,5,70,50;delay=400;repeat=40", "reg1", "rect=85,5,70,50;delay=400;repeat=40",
                "reg2", "rect=5,65,70,50", "reg3", "rect=85,65,70,50",
                "action0", "pano.key=10037", "action1", "pano.key=10039",
                "action2", "pano.key=97" + then + "pad.mark=index=2;color=ff00ff", "action3", "pano.key=122" + then + "pad.mark=index=3",
                CpadKeys.SELECTOR_KEY, "5,122,150,24,Start,Dome", "select0", "pano.targetx=0", "select1", "pano.targetx=520:1",
                CpadKeys.GROUPS_KEY, "0,1;2,3", CpadKeys.MARK_KEY, "index=2;color=ff0000");
        page.place(new pmvr(), 10, 75, 480, 240, Texts.NAME_PARAM, "pano", StringTable.imageKey, "panorama.jpg",
                StringTable.headingsKey, "0,0,800,360", StringTable.floorPlanName, "plan",
                StringTable.hotspotsKey, "hotspots.txt", StringTable.indexMapKey, "0:0,1:1",
                StringTable.panAngleKey, "360", StringTable.autoPanXKey, "60x1", StringTable.idleDelayKey, "8000",
                StringTable.splashKey, "splash.png", StringTable.splashTimeKey, "2000",
                Texts.SETTINGS_PARAM, "settings.txt:start", Texts.ANCHOR_SETTINGS_PARAM, "settings.txt",
                Texts.AUDIO_PARAM, "click.wav", Texts.SCRIPTER_PARAM, "yes", Texts.SCRIPT_PARAM, "document.title='tour'");
    }
}
