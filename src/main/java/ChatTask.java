import java.util.Vector;

/**
 * Base of the server links: ChatConnection (socket, login type 'S') and ServerSyncTask (HTTP
 * polling, 'P'). Twogo.connection is the current link; every request goes out through send or
 * sendLine as a line "CODE|f1|f2". The state is 0 while opening, 1 when connected, -1 when closed.
 */
public abstract class ChatTask implements Runnable {
    public static final String FIELD_SEPARATOR = "|";
    /** Splash text while the login is out; MessageCheckTask reconnects if it is still up after 30 s. */
    public static final String connectingMessage = "Nuju asup";
    public static final String clientInfo = "CI" + FIELD_SEPARATOR + DisplayCanvas.deviceName;

    public final Object lock = new Object();
    /** The socket URL or the HTTP base URL given to begin. */
    protected String serverUrl;
    /** Keeps ChatConnection from putting its own steps on the splash. */
    protected boolean quiet;
    protected String sessionId;
    private volatile int state = -1;
    private Vector lines = new Vector();

    /**
     * Starts a fresh link of the kind AppSettings.loginType names and makes it Twogo.connection.
     */
    public static void login() {
        open(null);
    }

    /** Drops this link and logs in again on a fresh one. */
    public void reconnect() {
        open("Nyambungken Ulang");
    }

    private static void open(String message) {
        if (Twogo.connection != null) {
            Twogo.connection.close();
        }
        ChatTask task;
        String url;
        if (AppSettings.loginType == 'P') {
            task = new ServerSyncTask();
            url = setting("twogo.http", "http://127.0.0.1:8085/");
        } else {
            task = new ChatConnection();
            url = setting("twogo.server", "socket://127.0.0.1:5555");
        }
        Twogo.connection = task;
        task.begin(url, message, message == null);
    }

    /** The JAD property of that name, else the system property, else the default. */
    static String setting(String name, String value) {
        String s = Twogo.midlet.getAppProperty(name);
        if (s == null) {
            s = System.getProperty(name);
        }
        return s == null ? value : s;
    }

    /**
     * Runs the link on its own thread. action, if given, goes on the splash first; sendInfo false
     * keeps the link's own connecting steps off the splash.
     */
    public void begin(String url, String action, boolean sendInfo) {
        serverUrl = url;
        quiet = !sendInfo;
        if (action != null) {
            SplashScreen.setMessage(action);
        }
        new Thread(this).start();
    }

    public int getState() {
        return state;
    }

    public void setState(int value) {
        state = value;
    }

    public abstract void close();

    /** Sends one line; the link adds the ";\n" terminator. */
    public abstract void sendLine(String line);

    /** Sends the fields joined by FIELD_SEPARATOR, the code first. */
    public void send(String[] fields) {
        StringBuffer b = new StringBuffer(fields[0]);
        for (int i = 1; i < fields.length; i++) {
            b.append(FIELD_SEPARATOR).append(fields[i]);
        }
        sendLine(b.toString());
    }

    public void send(String code) {
        sendLine(code);
    }

    public void send(String code, String a) {
        send(new String[] {code, a});
    }

    public void send(String code, String a, String b) {
        send(new String[] {code, a, b});
    }

    public void send(String code, String a, String b, String c) {
        send(new String[] {code, a, b, c});
    }

    public void send(String code, String a, String b, String c, String d) {
        send(new String[] {code, a, b, c, d});
    }

    public String getHandshake() {
        return AppSettings.userName + FIELD_SEPARATOR + AppSettings.password;
    }

    public void sendLogin(String handshake) {
        sendLine("LOGIN" + FIELD_SEPARATOR + handshake);
    }

    public String getSessionId() {
        return sessionId;
    }

    /** The link could not be opened. */
    public void handleFailure() {
        logout("Teu tiasa nyambung ka server.");
    }

    /**
     * Closes the link for good and, if it is still the current one, goes back to the login form
     * with the message.
     */
    public void logout(String message) {
        close();
        if (Twogo.connection != this) {
            return;
        }
        Twogo.loginForm.show(true);
        Twogo.infoScreen.showScreen("Error", message, Twogo.loginForm);
    }

    /** UTF-8, as ChatConnection decodes what it reads. */
    public static byte[] encode(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (Exception e) {
            return s.getBytes();
        }
    }

    /** Keeps one response line (with its ';') for readString. */
    public void handleLine(String line) {
        lines.addElement(line);
    }

    public boolean hasMore() {
        return !lines.isEmpty();
    }

    /** The oldest kept line, or null. */
    public String readString() {
        if (lines.isEmpty()) {
            return null;
        }
        String s = (String) lines.elementAt(0);
        lines.removeElementAt(0);
        return s;
    }
}
