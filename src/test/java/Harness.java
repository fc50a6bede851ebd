import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts, once per test run, the stand-in chat server on free loopback ports and the MIDlet in
 * MicroEmulator's headless device, pointed at that server by the twogo.server / twogo.http settings.
 */
public class Harness {
    static final int UP = -1, DOWN = -2, FIRE = -5;
    static boolean started;

    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        final int socketPort = freePort(), httpPort = freePort();
        System.setProperty("twogo.server", "socket://127.0.0.1:" + socketPort);
        System.setProperty("twogo.http", "http://127.0.0.1:" + httpPort + "/");
        System.setProperty("twogo.contacts", "stubs/contacts.txt");
        Thread server = new Thread() {
            public void run() {
                try {
                    ChatServer.main(new String[] {"" + socketPort, "" + httpPort, "stubs/server/accounts.txt"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        server.setDaemon(true);
        server.start();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Twogo"});
        waitFor("login form", () -> DisplayCanvas.getCurrentScreen() == Twogo.loginForm);
    }

    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /** Logs in through the login form as the user would: fills it, picks the link type, presses Asup. */
    static synchronized void login(String user, String password, boolean http) throws Exception {
        start();
        if (Twogo.connection != null && Twogo.connection.getState() == 1 && user.equals(AppSettings.userName)
                && (AppSettings.loginType == 'P') == http) {
            return;
        }
        if (Twogo.connection != null) {
            Twogo.connection.close();
        }
        AppSettings.userName = user;
        AppSettings.password = password;
        Twogo.lastScreen = null;
        Twogo.loginForm.show(true);
        if (http) {
            key(DOWN);
            key(DisplayCanvas.softKeyLeftCode);
            key(DOWN);
            key(FIRE);
            key(UP);
        }
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        waitFor("the roster", () -> DisplayCanvas.getCurrentScreen() == Twogo.mainScreen
                || DisplayCanvas.getCurrentScreen() == Twogo.contactList);
    }

    /** Logs ujang in (if not yet) and opens that row of the home screen. */
    static void home(String row) throws Exception {
        login("ujang", "ujang123", false);
        DisplayCanvas.setCurrentScreen(Twogo.mainScreen);
        Twogo.mainScreen.handleCommand(row);
    }

    /** Selects the item of that tag once the screen shows it, and presses FIRE. */
    static void pick(BaseScreen s, String tag) throws Exception {
        waitFor(tag + " on " + s.title, () -> DisplayCanvas.getCurrentScreen() == s && s.getItem(tag) != null);
        s.setSelected(s.getItem(tag));
        key(FIRE);
    }

    static void key(int code) {
        Twogo.displayCanvas.keyPressed(code);
    }

    /** Presses the key the screen's menu or soft key needs to run the command of that name. */
    static void command(BaseScreen screen, String name) {
        screen.sendCommand(name);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(String what, Check c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** A second user on a plain socket, speaking the wire protocol. */
    static class Peer {
        final Socket socket;
        final BufferedReader in;
        final OutputStream out;

        Peer(String user, String password) throws Exception {
            start();
            String url = System.getProperty("twogo.server");
            socket = new Socket("127.0.0.1", Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
            socket.setSoTimeout(10000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            out = socket.getOutputStream();
            send("LOGIN|" + user + "|" + password);
            expect("ZD");
        }

        void send(String line) throws Exception {
            out.write((line + ";\n").getBytes("UTF-8"));
            out.flush();
        }

        /** Reads lines until one starts with the prefix; returns it without its ';'. */
        String expect(String prefix) throws Exception {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.endsWith(";")) {
                    line = line.substring(0, line.length() - 1);
                }
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
            throw new AssertionError("link closed before " + prefix);
        }

        void close() throws Exception {
            socket.close();
        }
    }
}
