package netscape.javascript;

import java.applet.Applet;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Plain stand-in for the browser's page window, which no longer exists: the JDK's own class of
 * this name has no getWindow. One window serves the page. It prints what an applet asks of the
 * page; its members are what the host set on it, and any other member is "undefined", as in a
 * page that does not define it.
 */
public class JSObject {
    private static final JSObject window = new JSObject();
    private final Hashtable members = new Hashtable();

    public static JSObject getWindow(Applet applet) {
        return window;
    }

    public Object eval(String script) {
        System.out.println("page eval: " + script);
        return null;
    }

    public Object getMember(String name) {
        Object member = members.get(name);
        return member != null ? member : "undefined";
    }

    public void setMember(String name, Object value) {
        members.put(name, value);
    }

    public Object call(String name, Object[] args) {
        if (!members.containsKey(name)) {
            throw new RuntimeException(name + " is not a function");
        }
        System.out.println("page call: " + name + Arrays.toString(args));
        return null;
    }
}
