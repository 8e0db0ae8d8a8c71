/*
 * Base MIDlet that, on its first startApp, records itself as the shared static instance, reads
 * key:value build info from the /buildInfo.txt resource, runs the subclass init and then tells
 * registered listeners the app started. Later startApp calls count as resumes, and pauseApp and
 * destroyApp forward to dispatch, which maps a numeric command to one VisibilityNotifier callback.
 * destroyApp also clears AnimatedCanvas.running and the instance, so a later start initialises
 * again. Text lookup reads a line resource and expands %n and %s tokens, and fetch turns the build
 * info into query parameters.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
* The core reusable functions of all general MIDP applications.
**/
public abstract class AppMidlet extends MIDlet {
    /**
     * Set by the first startApp and cleared by destroyApp; whether it is null is what tells a
     * first start from a resume.
     */
    private static AppMidlet instance;

    /**
     * Listeners are only ever added; dispatch calls them in the order they were registered.
     */
    private Vector listeners = new Vector();
    private String version;
    private String productRef;
    private String channelRef;
    private String environmentRef;
    private String profile;
    private String upgradeUri;
    private String copyright;
    private String svnRevision;
    private String[] texts;

    private static boolean debugMode = false;

    public static void setDebugMode(boolean _debugMode) {
        debugMode = _debugMode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static final AppMidlet getInstance() {
        return instance;
    }

    /**
     * Adds an application state listener to this instance.
     */
    public synchronized final void addListener(VisibilityNotifier listener) {
        listeners.addElement(listener);
    }

    /**
     * Quits this application.
     */
    public synchronized final void quit() {
        destroyApp(true);
    }

    /**
     * Subclasses must implement this method. It is called on the
     * first call of the lifecycle method startApp.
     */
    public abstract void init() ;

    /**
     * Called by the java runtime.
     */
    public final void startApp() {
        // A non-null instance means the app has already started, so this runtime call is a resume
        // from pause: dispatch 3 (markVisible) and skip parsing and init.
        if (instance != null) {
            dispatch(3);
        } else {
            instance = this;

            // If the resource yields null, the loop runs zero times and every build field stays
            // null.
            String[] lines = ResourceUtil.readResourceLines("/buildInfo.txt");
            for (int i=0;null != lines && i<lines.length;i++) {
                // Trimming first lets a line with leading spaces still match its key prefix.
                lines[i] = lines[i].trim();
                if (lines[i].startsWith("version:")) {
                    version = ResourceUtil.valueAfterColon(lines[i]);
                } else if (lines[i].startsWith("productRef:")) {
                    productRef = ResourceUtil.valueAfterColon(lines[i]);
                } else if (lines[i].startsWith("channelRef:")) {
                    channelRef = ResourceUtil.valueAfterColon(lines[i]);
                } else if (lines[i].startsWith("environmentRef:")) {
                    environmentRef = ResourceUtil.valueAfterColon(lines[i]);
                } else if (lines[i].startsWith("profile:")) {
                    profile = ResourceUtil.valueAfterColon(lines[i]);
                } else if (lines[i].startsWith("mobileSDK:")) {
                    // The mobileSDK value is read but not kept.
                    ResourceUtil.valueAfterColon(lines[i]);
                } else if (lines[i].startsWith("upgradeURI:")) {
                    upgradeUri = ResourceUtil.valueAfterColon(lines[i]);
                } else if (lines[i].startsWith("copyright:")) {
                    copyright = ResourceUtil.valueAfterColon(lines[i]);
                } else if (lines[i].startsWith("svnRevision:")) {
                    svnRevision = ResourceUtil.valueAfterColon(lines[i]);
                }
            }

            // init runs after the build info is parsed, so the subclass can use getVersion and the
            // other getters; listeners it adds here receive the start dispatch that follows.
            init();
            dispatch(1);
        }
    }

    /**
     * Called by the java runtime.
     */
    public final void pauseApp() {
        dispatch(2);
    }

    /**
     * Called by the java runtime.
     */
    public final void destroyApp(boolean unconditional) {
        // Listeners are deactivated before the animation flag is cleared and the runtime is told
        // the app is destroyed.
        dispatch(4);
        if (AnimatedCanvas.instance != null) {
            AnimatedCanvas.instance.running = false;
        }
        notifyDestroyed();
        // Cleared last, so the next startApp on this object takes the first-start path again.
        instance = null;
    }

    /**
     * Dispatches the given command to all registered VisibilityNotifier instances:
     * 1 start, 2 pause, 3 resume, 4 destroy.
     */
    private void dispatch(int command) {
        for (Enumeration enumeration=listeners.elements();enumeration.hasMoreElements();) {
            VisibilityNotifier notifier = (VisibilityNotifier) enumeration.nextElement();
            switch (command) {
                case 4:
                    notifier.deactivate();
                    break;
                case 1:
                    notifier.activate();
                    break;
                case 2:
                    notifier.markHidden();
                    break;
                case 3:
                    notifier.markVisible();
                    break;
            }
        }
    }

    /**
     * Appends the build info as query parameters to the given URI and passes
     * the resulting UpdateInfo to the given handler.
     */
    public final void fetch(RequestSender sender, ResponseListener listener, String uri) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(uri);
        // Values are appended without encoding, and an unset field appears as "null"; e.g. uri "u"
        // with productRef "a", channelRef "b", version "1" and environmentRef "e" gives
        // "u?pr=a&br=b&ver=1&er=e".
        buffer.append("?pr="+productRef);
        buffer.append("&br="+channelRef);
        buffer.append("&ver="+version);
        buffer.append("&er="+environmentRef);
        UpdateInfo info = new UpdateInfo(buffer.toString(), listener);
        synchronized (info) { sender.onValueChanged(info.version, info); }
    }

    /** Returns this channel */
    public final String getChannel() {
        return channelRef;
    }
    /** Returns this version */
    public final String getVersion() {
        return version;
    }

    public final String getProfile() {
        return profile;
    }

    public final String getSvnRevision() {
        return svnRevision;
    }

    public final String getUpgradeUri() {
        return upgradeUri;
    }

    public final String getCopyright() {
        return copyright;
    }

    public final void loadTexts(String resourceName) {
        texts = ResourceUtil.readResourceLines(resourceName);
    }

    public final String getText(int id) {
        String text;
        // A sentinel string is returned in place of null when no texts are loaded, the id is out
        // of range or the line is null.
        if (texts == null) return "!NoText";
        if (id < 0 || id >= texts.length) return "!Invalid";
        if (texts[id] == null) return "!Null";
        // Each text line is stored as "label:text", and only the part after the colon is used.
        text = ResourceUtil.valueAfterColon(texts[id]);
        if (text != null) {
            // Translate %n tokens to newline
            text = replaceNewlines(text);
        }
        return text;
    }

    private static String replaceNewlines(String str) {
        String result = str;

        // Each pass replaces only the first %n and then searches again, so "a%nb%n" becomes
        // "a\nb%n" and then "a\nb\n".
        while (result != null && result.indexOf("%n") != -1) {
            StringBuffer buffer = new StringBuffer();
            int start = result.indexOf("%n");
            int end = start + ("%n").length();
            buffer.append(result.substring(0,start));
            buffer.append("\n");
            buffer.append(result.substring(end));
            result = buffer.toString();
        }
        return result;
    }

    public final String getFormattedText(int id, String[] args) {
        String text = getText(id);
        if (text != null) {
            // Replace %s tokens with args; arguments beyond the last token are left out.
            for (int i=0;i<args.length;i++) {
                StringBuffer buffer = new StringBuffer();
                // Each argument fills the first %s still left; "%s of %s" with args {"3","5"}
                // gives "3 of 5", and with a single argument the second %s stays in the text.
                int start = text.indexOf("%s");
                if (start == -1) break;
                int end = start + ("%s").length();
                buffer.append(text.substring(0,start));
                buffer.append(args[i]);
                buffer.append(text.substring(end));
                text = buffer.toString();
            }
        }
        // Newline expansion runs after the substitution, so a %n inside an argument also becomes a
        // newline.
        return replaceNewlines(text);
    }
}
