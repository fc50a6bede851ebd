// Stand-in for the chat server the MIDlet is a client of, written from the client's wire protocol
// and nothing else. Plain JDK, everything in memory, loaded from a small data file.
//   java stubs/server/ChatServer.java <socketPort> <httpPort> stubs/server/accounts.txt
// Binds 127.0.0.1 only. Socket mode: UTF-8 lines "CODE|f1|f2;\n" both ways, images as "IMG|id|T",
// "BM;", [int32 BE length][bytes], then the frame {0,0}. HTTP mode: GET ?a=i|g|s|c, session in the
// JSESSIONID cookie, no binary; the client reads HTTP bodies byte by byte, so they go out as ISO-8859-1.
// HTTP is served by the small GET handler below, not com.sun.net.httpserver: that server answers 400
// to any request line holding a raw '|', and the client's urlEncode leaves '|' unencoded on purpose.
// Uploads (IS chunks) and the style preview image are standard Base64, as the client's ByteDecoder.
// Contact keys are user name + the domain of the data file's "D" line (Constants.domainSuffix).
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.*;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.CRC32;
import javax.imageio.ImageIO;

/**
 * The static maps below hold all server state and are shared by the socket threads, the HTTP
 * threads and the reaper. run, http and the blocks in serve and reap all lock ChatServer.class, so
 * requests from different clients are handled one at a time.
 */
public class ChatServer {
    static final Charset UTF8 = StandardCharsets.UTF_8, LATIN = StandardCharsets.ISO_8859_1;
    /**
     * SEP joins the segments of a menu path, so a data-file path "a/b" is stored as
     * SEP+"a"+SEP+"b". DEF is the group a contact gets when none is given.
     */
    static final String SEP = "\u001f", DEF = "Babaturan";
    /**
     * Replaced by a "D" line of the data file. key() reads it at call time, so where that line
     * sits in the file does not matter.
     */
    static String dom = "@ngobrol";
    /**
     * Keyed by lower-cased user name. Insertion order follows the data file, and it decides the
     * order of watchers, of the IMG scan and of the RAN match, where the last user that matches
     * wins.
     */
    static Map<String, U> users = new LinkedHashMap<String, U>();
    /**
     * Keyed by the SEP-prefixed menu path; each value holds that menu's rows without the line kind
     * and path.
     */
    static Map<String, List<String[]>> menus = new HashMap<String, List<String[]>>();
    /**
     * A room key is a menu path, SEP and an item name; the set holds the names of users now in the
     * room.
     */
    static Map<String, Set<String>> rooms = new HashMap<String, Set<String>>();
    /**
     * Keyed by room key + "\0" + user name; the value is the ban's end in epoch milliseconds.
     */
    static Map<String, Long> bans = new HashMap<String, Long>();
    static Map<String, G> chats = new HashMap<String, G>();
    /**
     * HTTP session id to its Conn; socket links are not kept here.
     */
    static Map<String, Conn> sessions = new HashMap<String, Conn>();
    /**
     * Chunks of an upload under "user|transferId", in an array sized by the announced count.
     * uploads holds the decoded bytes until PIU or FS takes them.
     */
    static Map<String, String[]> parts = new HashMap<String, String[]>();
    static Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    static Map<Long, byte[]> images = new HashMap<Long, byte[]>();
    /**
     * Raw data-file rows, with field 0 still the line kind, so indexes used on them start at 1.
     */
    static List<String[]> styles = new ArrayList<String[]>(), offers = new ArrayList<String[]>(),
            form = new ArrayList<String[]>(), mix = new ArrayList<String[]>();
    static List<String> reports = new ArrayList<String>();
    static long nextImage = 5000;
    static int nextChat = 1;
    static Random rnd = new Random();

    /**
     * One account. contacts maps a contact's user name to the {nick, group} this user sees.
     * requests maps a sender's name to the request text. conn is non-null only while logged in.
     */
    static class U {
        String name, pass, nick, gender, age, place, room, phone, status, seen = "-";
        long id, avatar;
        int rel, seek, credits, star, prog;
        char mood = 'A';
        boolean mod;
        Map<String, String[]> contacts = new LinkedHashMap<String, String[]>(); // name -> {nick, group}
        Map<String, String> requests = new LinkedHashMap<String, String>();     // from -> message
        Set<String> blocked = new HashSet<String>();
        List<String[]> offline = new ArrayList<String[]>();                     // {from, time, text}
        Conn conn;

        String key() { return name + dom; }
        /**
         * An offline user reads as "U", an online one as the mood character, which is 'A' until an
         * ST request changes it.
         */
        String pres() { return conn == null ? "U" : String.valueOf(mood); }
        /**
         * A user with no link gets nothing; the fields are joined with '|'.
         */
        void send(Object... f) { if (conn != null) conn.send(j(f)); }
    }

    /**
     * m keeps member names in join order; only owner may kick (CPK).
     */
    static class G { String id, owner, name; Set<String> m = new LinkedHashSet<String>(); }

    /**
     * One client link. In socket mode each line is written at once; in HTTP mode lines wait in
     * queue until the next "g" poll drains them.
     */
    static class Conn {
        Socket sock;
        OutputStream out;                       // socket mode; null in HTTP mode
        StringBuilder queue = new StringBuilder();
        U user;
        /**
         * Set on creation and on every HTTP request; reap ends HTTP sessions whose value is over a
         * minute old.
         */
        long seen = System.currentTimeMillis();

        /**
         * Each line gets the ";\n" terminator in both modes. A failed write closes the socket,
         * which ends serve's read loop, and serve then logs the user out.
         */
        void send(String line) {
            if (out == null) { queue.append(line).append(";\n"); return; }
            try { out.write((line + ";\n").getBytes(UTF8)); out.flush(); } catch (IOException e) { close(); }
        }
        /**
         * An image frame: the IMG and BM header lines, a 4-byte big-endian length with the bytes,
         * then a length of 2 followed by two zero bytes as the closing {0,0} frame.
         */
        void image(String id, String type, byte[] b) {
            if (out == null) return;    // HTTP mode: no binary
            try {
                DataOutputStream d = new DataOutputStream(out);
                d.write(("IMG|" + id + "|" + type + ";\nBM;\n").getBytes(UTF8));
                d.writeInt(b.length); d.write(b); d.writeInt(2); d.write(new byte[2]); d.flush();
            } catch (IOException e) { close(); }
        }
        /**
         * HTTP sessions have no socket, so this does nothing for them.
         */
        void close() { try { if (sock != null) sock.close(); } catch (IOException e) { } }
    }

    /**
     * The data is loaded before either port is bound. The reaper is a daemon so it cannot keep the
     * JVM alive, the HTTP port gets its own accept thread, and the main thread keeps accepting on
     * the socket port.
     */
    public static void main(String[] a) throws Exception {
        if (a.length < 3) { System.err.println("usage: ChatServer <socketPort> <httpPort> <accounts file>"); return; }
        load(a[2]);
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        ServerSocket ss = new ServerSocket(Integer.parseInt(a[0]), 50, lo), hs = new ServerSocket(Integer.parseInt(a[1]), 50, lo);
        Thread reaper = new Thread(ChatServer::reap);
        reaper.setDaemon(true);
        reaper.start();
        new Thread(() -> accept(hs, true)).start();
        System.out.println("chat stand-in: socket 127.0.0.1:" + a[0] + ", http 127.0.0.1:" + a[1] + ", " + users.size() + " users");
        accept(ss, false);
    }

    /**
     * One thread per accepted connection; a failed accept is ignored and the loop goes on.
     */
    static void accept(ServerSocket ss, boolean web) {
        while (true) {
            try {
                final Socket s = ss.accept();
                new Thread(() -> { if (web) web(s); else serve(s); }).start();
            } catch (IOException e) { }
        }
    }

    /**
     * Lines are split with limit -1 so trailing empty fields stay and field indexes stay fixed. A
     * "C" or "R" line names its user exactly as stored, so it must use the lower-cased name and
     * come after that user's "U" line, otherwise users.get gives null and loading fails.
     */
    static void load(String file) throws IOException {
        for (String l : Files.readAllLines(Paths.get(file), UTF8)) {
            if (l.trim().isEmpty() || l.startsWith("#")) continue;
            String[] f = l.split("\\|", -1);
            String k = f[0];
            if (k.equals("D")) dom = f[1];
            else if (k.equals("U")) {
                U u = new U();
                // A "U" line needs at least 16 fields; the status is everything from field 16 on,
                // so it may contain '|'.
                u.name = f[1].toLowerCase(); u.pass = f[2]; u.nick = f[3]; u.id = Long.parseLong(f[4]);
                u.gender = f[5]; u.age = f[6]; u.place = f[7]; u.rel = num(f[8]); u.seek = num(f[9]);
                u.credits = num(f[10]); u.star = num(f[11]); u.prog = num(f[12]); u.room = f[13];
                u.phone = f[14]; u.mod = f[15].equals("1"); u.status = rest(f, 16);
                users.put(u.name, u);
            } else if (k.equals("C")) users.get(f[1]).contacts.put(f[2], new String[] {f[3], f[4]});
            else if (k.equals("R")) users.get(f[1]).requests.put(f[2], rest(f, 3));
            else if (k.equals("M")) {
                // For example, the path "Kamar/Umum" becomes SEP+"Kamar"+SEP+"Umum", the same form
                // GCS and CRJ requests send.
                String p = SEP + f[1].replace("/", SEP);
                String[] row = Arrays.copyOfRange(f, 2, f.length);
                menus.computeIfAbsent(p, x -> new ArrayList<String[]>()).add(row);
                // A row of kind "I" whose fourth field is "CRJ" makes a room: path "Kamar" with
                // item "Umum" gives the key SEP+"Kamar"+SEP+"Umum".
                if (row[0].equals("I") && row[3].equals("CRJ")) rooms.put(p + SEP + row[1], new LinkedHashSet<String>());
            } else if (k.equals("Y")) styles.add(f);
            else if (k.equals("G")) offers.add(f);
            else if (k.equals("N")) mix.add(f);
            else if (k.startsWith("F")) form.add(f);
        }
    }

    // ---- transports ----

    static void serve(Socket s) {
        // Reads requests line by line until the client closes. Logout runs under the class lock
        // because it changes the shared maps.
        Conn c = new Conn();
        c.sock = s;
        try {
            c.out = s.getOutputStream();
            BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8));
            for (String l; (l = r.readLine()) != null; ) run(c, l);
        } catch (IOException e) {
        } finally {
            synchronized (ChatServer.class) { logout(c); }
            c.close();
        }
    }

    // One GET per connection: "GET /…?a=X… HTTP/1.x", headers, blank line; answered 200 and closed.
    static void web(Socket s) {
        // Header lines are read up to the first empty one. The request target is the second word
        // of the first line and the query is whatever follows '?'. If several Cookie headers
        // arrive, the last one wins.
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            List<String> ls = new ArrayList<String>();
            for (String l; !(l = line(in)).isEmpty(); ) ls.add(l);
            String t = ls.get(0).split(" ")[1], ck = null;
            for (String l : ls) if (l.toLowerCase().startsWith("cookie:")) ck = l.substring(7);
            String[] r = http(t.contains("?") ? t.substring(t.indexOf('?') + 1) : "", ck);
            byte[] b = r[0].getBytes(LATIN);
            OutputStream o = s.getOutputStream();
            // Every answer is 200 with Content-Length counted in Latin-1 bytes. Set-Cookie is
            // added only when http created a new session.
            o.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + b.length
                    + (r[1] == null ? "" : "\r\nSet-Cookie: JSESSIONID=" + r[1]) + "\r\nConnection: close\r\n\r\n").getBytes(LATIN));
            o.write(b);
            o.flush();
        } catch (Exception e) {
        } finally {
            try { s.close(); } catch (IOException e) { }
        }
    }

    /**
     * Reads one byte at a time, drops '\r' and stops at '\n' or end of stream, mapping each byte
     * to a char as Latin-1. At end of stream the text so far is returned, so an empty result ends
     * web's header loop.
     */
    static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int ch; (ch = in.read()) >= 0 && ch != '\n'; ) if (ch != '\r') b.append((char) ch);
        return b.toString();
    }

    // Returns {body, new session id or null}.
    static synchronized String[] http(String q, String ck) {
        // The action is the single character after "a=": "a=s&d=…" gives "s", and a query not
        // starting with "a=" gives "".
        String act = q.startsWith("a=") && q.length() > 2 ? q.substring(2, 3) : "", sid = null, body = "";
        if (ck != null && ck.contains("JSESSIONID=")) {
            // From "JSESSIONID=1f2a;" the id is "1f2a".
            sid = ck.substring(ck.indexOf("JSESSIONID=") + 11);
            if (sid.contains(";")) sid = sid.substring(0, sid.indexOf(';'));  // strips the client's trailing ';'
            sid = sid.trim();
        }
        Conn c = sessions.get(sid);
        if (act.equals("i")) {
            // "i" starts a new session whatever cookie came with it. The id is a non-negative
            // random long in hex, and the new Conn has no output stream, so its lines are queued.
            sessions.put(sid = Long.toHexString(rnd.nextLong() & Long.MAX_VALUE), new Conn());
            return new String[] {sid + ";\n", sid};
        }
        // With an unknown session, a poll gets a DC line and any other action gets an empty body.
        if (c == null) return new String[] {act.equals("g") ? "DC|Sesi teu dikenal, mangga asup deui;\n" : "", null};
        c.seen = System.currentTimeMillis();
        if (act.equals("g")) { body = c.queue.toString(); c.queue.setLength(0); }
        else if (act.equals("s")) {
            int i = q.indexOf("&d=");      // d is the rest of the query: it may hold raw '&' and '='
            // Each newline-separated line of the decoded d value runs exactly as a socket line
            // would.
            if (i >= 0) for (String l : decode(q.substring(i + 3)).split("\n")) run(c, l);
        } else if (act.equals("c")) { logout(c); sessions.remove(sid); }
        return new String[] {body, null};
    }

    // %xx and '+' as the client's urlEncode writes them; UTF-8 if the bytes are valid UTF-8, else Latin-1.
    static String decode(String s) {
        // Example: "%C3%A9" gives bytes C3 A9, valid UTF-8, so "é"; a lone "%E9" is not valid
        // UTF-8 and falls back to Latin-1, also "é". A '%' without two valid hex digits after it
        // is kept as it is.
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '+') o.write(' ');
            else if (ch == '%' && i + 2 < s.length()) {
                try { o.write(Integer.parseInt(s.substring(i + 1, i + 3), 16)); i += 2; } catch (RuntimeException e) { o.write(ch); }
            } else o.write(ch);
        }
        byte[] b = o.toByteArray();
        try { return UTF8.newDecoder().decode(ByteBuffer.wrap(b)).toString(); }
        catch (CharacterCodingException e) { return new String(b, LATIN); }
    }

    // HTTP sessions not polled for a minute end as if closed.
    static void reap() {
        // Checks every 15 seconds, so an idle session ends between 60 and 75 seconds after its
        // last request.
        while (true) {
            try { Thread.sleep(15000); } catch (InterruptedException e) { return; }
            synchronized (ChatServer.class) {
                long old = System.currentTimeMillis() - 60000;
                for (Iterator<Conn> it = sessions.values().iterator(); it.hasNext(); ) {
                    Conn c = it.next();
                    if (c.seen < old) { logout(c); it.remove(); }
                }
            }
        }
    }

    // ---- helpers ----

    static String j(Object... f) {
        // j("ST", "a@x", "U") gives "ST|a@x|U".
        StringBuilder b = new StringBuilder();
        for (Object o : f) b.append(b.length() == 0 ? "" : "|").append(o);
        return b.toString();
    }
    /**
     * Rejoins fields from index i with '|', undoing the split for text that may contain '|'. An i
     * past the end gives "".
     */
    static String rest(String[] f, int i) {
        StringBuilder b = new StringBuilder();
        for (int k = i; k < f.length; k++) b.append(k > i ? "|" : "").append(f[k]);
        return b.toString();
    }
    /**
     * Anything that does not parse, null included, counts as 0.
     */
    static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return 0; } }
    /**
     * Uses the server's default time zone and locale.
     */
    static String time(String p) { return new SimpleDateFormat(p).format(new Date()); }
    /**
     * A path without SEP is returned whole, since lastIndexOf gives -1.
     */
    static String tail(String path) { return path.substring(path.lastIndexOf(SEP) + 1); }
    /**
     * "+62 812-3456-7890" and "0812-3456-7890" both end in "234567890", so they compare equal.
     */
    static String digits(String s) {
        s = s.replaceAll("[^0-9]", "");
        return s.length() > 9 ? s.substring(s.length() - 9) : s;
    }
    /**
     * Rounds up: 1 byte and 1024 bytes give "1", 1025 gives "2", and empty gives "0".
     */
    static String kb(byte[] b) { return String.valueOf((b.length + 1023) / 1024); }
    // A key, "name@domain" or a bare name, to its user.
    static U user(String key) {
        // "Asep@anything" and " asep" both find user "asep"; the domain part is not checked.
        int at = key.indexOf('@');
        return users.get((at < 0 ? key : key.substring(0, at)).trim().toLowerCase());
    }
    static boolean mutual(U a, U b) {
        return a.contacts.containsKey(b.name) && b.contacts.containsKey(a.name)
                && !a.blocked.contains(b.name) && !b.blocked.contains(a.name);
    }
    // Online users that see u's presence and profile changes.
    static List<U> watchers(U u) {
        // Leaves out u itself and every offline user.
        List<U> l = new ArrayList<U>();
        for (U o : users.values()) if (o != u && o.conn != null && mutual(o, u)) l.add(o);
        return l;
    }
    /**
     * Builds o's CA line as me sees it, so o must be in me's contacts. The star goes out one
     * higher than stored, and presence is shown only between mutual contacts.
     */
    static String ca(U me, U o) {
        String[] ct = me.contacts.get(o.name);
        return j("CA", o.key(), o.avatar, ct[0], ct[1], o.star + 1, o.status, mutual(me, o) ? o.pres() : "U");
    }
    /**
     * The field order shared by the LOGIN and PO replies.
     */
    static String profile(U u) {
        return j(u.id, u.name, u.nick, u.status, u.gender, u.age, u.place, u.rel, u.seek, u.mood, u.credits, u.star, u.prog, u.room);
    }
    /**
     * Group chat ids are looked up first, then room keys; null means neither.
     */
    static Set<String> members(String id) {
        G g = chats.get(id);
        return g != null ? g.m : rooms.get(id);
    }
    /**
     * A line with an empty sender, sent to every member.
     */
    static void note(G g, String text) { for (String m : g.m) users.get(m).send("CM", g.id, "", text); }
    /**
     * Returns the id it stored under, then moves the counter on.
     */
    static long image(byte[] b) { images.put(nextImage, b); return nextImage++; }
    /**
     * A 160x120 picture gives s=160, w=48, h=36. A picture already within 48 returns its original
     * bytes, and bytes ImageIO cannot read fail with an exception that is caught, so they are
     * returned as they are.
     */
    static byte[] small(byte[] b) {    // the small picture ('T'): fit in 48x48, as PNG; bytes that are no picture go as they are
        try {
            BufferedImage i = ImageIO.read(new ByteArrayInputStream(b));
            int s = Math.max(i.getWidth(), i.getHeight()), w = Math.max(1, i.getWidth() * 48 / s), h = Math.max(1, i.getHeight() * 48 / s);
            if (s <= 48) return b;
            BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            t.createGraphics().drawImage(i, 0, 0, w, h, null);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(t, "png", o);
            return o.toByteArray();
        } catch (Exception e) { return b; }
    }
    /**
     * Keeps stored text from adding fields to the lines built by j.
     */
    static String clean(String s) { return s.replace('|', '/'); }   // text kept for fields that are not last

    static void presence(U u) { for (U o : watchers(u)) o.send("ST", u.key(), u.pres()); }

    /**
     * c.user is cleared first, and nothing more happens unless c is still the user's current link.
     * The user then leaves every room and group chat; the chats are copied first because leave may
     * remove entries.
     */
    static void logout(Conn c) {
        U u = c.user;
        c.user = null;
        if (u == null || u.conn != c) return;
        u.conn = null;
        u.seen = time("dd-MM-yyyy HH:mm");
        presence(u);
        for (Set<String> r : rooms.values()) r.remove(u.name);
        for (G g : new ArrayList<G>(chats.values())) leave(g, u);
    }

    static void leave(G g, U u) {
        // Not a member: nothing changes. The last member leaving deletes the chat; otherwise the
        // others get a note.
        if (!g.m.remove(u.name)) return;
        if (g.m.isEmpty()) chats.remove(g.id);
        else note(g, u.nick + " kaluar tina obrolan");
    }

    // me adds o (AB, AR, RAN, NIG, accepting a request). Accepting makes both contacts; otherwise o
    // gets a friend request unless o already has me.
    static void add(U me, U o, String nick, String group) {
        // Accepting means o had a pending request to me. An empty nick or group keeps the stored
        // value, or falls back to o's nick and DEF for a new contact.
        boolean accepting = me.requests.remove(o.name) != null;
        String[] old = me.contacts.get(o.name);
        me.contacts.put(o.name, new String[] {nick.isEmpty() ? (old != null ? old[0] : o.nick) : clean(nick),
                group.isEmpty() ? (old != null ? old[1] : DEF) : clean(group)});
        me.blocked.remove(o.name);
        // Accepting also lists me in o's contacts, so o gets no request back and the pair becomes
        // mutual unless either side has blocked the other.
        if (accepting && !o.contacts.containsKey(me.name)) o.contacts.put(me.name, new String[] {me.nick, DEF});
        // A later add replaces any earlier request text from me.
        if (!o.contacts.containsKey(me.name) && !o.blocked.contains(me.name)) {
            o.requests.put(me.name, me.nick + " hoyong janten babaturan anjeun.");
            o.send("FR", me.key(), me.nick);
        }
        me.send(ca(me, o));
        // o gets my CA line only when the pair is now mutual and o is online.
        if (mutual(me, o) && o.conn != null) o.conn.send(ca(o, me));
    }

    static void remove(U me, U o, boolean block) {
        // Read before the removal, since removing breaks mutuality. o's own contacts and requests
        // are left as they are.
        boolean was = mutual(me, o);
        me.contacts.remove(o.name);
        me.requests.remove(o.name);
        if (block) me.blocked.add(o.name);
        if (was) o.send("ST", me.key(), "U");
    }

    // A chat line from me to o (MSG, H): delivered, kept for later, or refused with a notice.
    static boolean message(U me, U o, String text) {
        if (!o.contacts.containsKey(me.name) || o.blocked.contains(me.name)) {
            me.send("NT", o.key(), "Teu kakintun: anjeun teu acan janten babaturan " + o.nick + ".");
            return false;
        }
        if (o.conn != null) o.send("MSG", me.key(), time("HH:mm"), text);
        else {
            o.offline.add(new String[] {me.name, time("dd-MM HH:mm"), text});
            me.send("NT", o.key(), o.nick + " nuju offline; pesen disimpen.");
        }
        return true;
    }

    /**
     * Gives the first row whose field i equals v; rows too short for index i are skipped.
     */
    static String[] find(List<String[]> l, int i, String v) {
        for (String[] r : l) if (r.length > i && r[i].equals(v)) return r;
        return null;
    }

    // ---- requests ----

    static synchronized void run(Conn c, String line) {
        // "MSG|b@x|hi|there;" becomes {"MSG", "b@x", "hi", "there"}, and MSG rejoins the text as
        // "hi|there" with rest(f, 2).
        if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
        if (line.endsWith(";")) line = line.substring(0, line.length() - 1);
        if (line.isEmpty()) return;
        String[] f = line.split("\\|", -1);
        String code = f[0], a1 = f.length > 1 ? f[1] : "", a2 = f.length > 2 ? f[2] : "";
        U me = c.user;
        if (code.equals("LOGIN")) { login(c, a1, a2); return; }
        // Before login only LOGIN does anything; delta, CI, ZD and PING are dropped without a
        // reply.
        if (me == null || code.equals("delta") || code.equals("CI") || code.equals("ZD") || code.equals("PING")) return;
        try {
            // An unknown code gets an error box. A RuntimeException, such as a missing field
            // index, gets a general error instead of ending the connection's thread.
            if (!handle(c, me, f, code, a1, a2)) c.send(j("MB", "Kasalahan", "Pamundut teu dikenal: " + code));
        } catch (RuntimeException e) {
            c.send(j("MB", "Kasalahan", "Pamundut " + code + " teu lengkep atanapi lepat."));
        }
    }

    /**
     * The name goes through user(), so case and domain do not matter; the password must match
     * exactly.
     */
    static void login(Conn c, String name, String pass) {
        U u = user(name);
        if (u == null || !u.pass.equals(pass)) {
            c.send(j("LOGIN", "0", u == null ? "Pangguna " + name + " teu aya." : "Sandi lepat."));
            return;
        }
        // A link already logged in as someone else logs that user out first.
        if (c.user != null && c.user != u) logout(c);
        if (u.conn != null && u.conn != c) {      // the same user logs in again: the old link is told and dropped
            Conn old = u.conn;
            old.send(j("DC", "Anjeun asup ti tempat sanes."));
            // Clearing old.user first makes the old link's own logout do nothing, so the user
            // stays online on the new link.
            old.user = null;
            old.close();
        }
        c.user = u;
        u.conn = c;
        // The login reply comes first, then a CA line per contact and an FR per pending request,
        // then ZD, and then watchers learn of the presence.
        c.send(j("LOGIN", "1", profile(u)));
        for (String n : u.contacts.keySet()) c.send(ca(u, users.get(n)));
        for (String n : u.requests.keySet()) c.send(j("FR", users.get(n).key(), users.get(n).nick));
        c.send("ZD");
        presence(u);
    }

    /**
     * Returns true once the code is handled, errors reported by err or mb included, and false for
     * a code it does not know.
     */
    static boolean handle(Conn c, U me, String[] f, String code, String a1, String a2) {
        U o;
        Set<String> m;
        G g;
        String[] r;
        switch (code) {
        case "MSG":
            if ((o = user(a1)) == null) return err(c, "Pangguna teu aya: " + a1);
            message(me, o, rest(f, 2));
            return true;
        case "MTS": case "MTC":
            // Typing notices follow the same rule as messages; a refused one is dropped without a
            // notice.
            if ((o = user(a1)) != null && o.contacts.containsKey(me.name) && !o.blocked.contains(me.name)) o.send(code, me.key());
            return true;
        case "CWO":
            if ((o = user(a1)) == null) return true;
            // Hands over, oldest first, the stored messages from that one sender as MO lines and
            // deletes them; the iterator's remove avoids a ConcurrentModificationException.
            for (Iterator<String[]> it = me.offline.iterator(); it.hasNext(); ) {
                String[] x = it.next();
                if (x[0].equals(o.name)) { c.send(j("MO", o.key(), x[1], x[2])); it.remove(); }
            }
            return true;
        case "PG":
            if ((o = user(a1)) == null) return err(c, "Pangguna teu aya: " + a1);
            // A sender with a pending request to me gets the PGR form with the request text.
            // Otherwise PG carries the last-seen time only while o is offline.
            if (me.requests.containsKey(o.name))
                c.send(j("PGR", o.key(), o.id, o.nick, o.status, o.gender, o.age, o.place, o.rel, o.seek, me.requests.get(o.name)));
            else
                c.send(j("PG", o.key(), o.id, o.nick, o.status, o.gender, o.age, o.place, o.conn == null ? o.seen : "", o.room, o.rel, o.seek));
            return true;
        case "PO":
            c.send(j("PO", profile(me)));
            return true;
        case "STU":
            me.status = clean(rest(f, 1));
            c.send(j("STU", me.key(), "", "1", me.status));
            for (U w : watchers(me)) w.send("STU", me.key(), "", "1", me.status);
            return true;
        case "ST":
            // The length check is needed because "ABX".contains("") is true, so an empty mood
            // would otherwise pass.
            if (!"ABX".contains(a1) || a1.length() != 1) return err(c, "Kahadiran teu dikenal: " + a1);
            me.mood = a1.charAt(0);
            presence(me);
            return true;
        case "REL":
            me.rel = num(a1);
            me.seek = num(a2);
            for (U w : watchers(me)) w.send("REL", me.key(), me.rel, "");
            return true;
        case "AB":
            if ((o = user(a1)) == null) return err(c, "Pangguna " + a1 + " teu aya.");
            if (o == me) return err(c, "Anjeun teu tiasa nambihkeun diri nyalira.");
            // a2 is the nick and field 3 the group; either one left empty keeps the stored value.
            add(me, o, a2, f.length > 3 ? f[3] : "");
            return true;
        case "AR":
            if ((o = user(a1)) == null) return err(c, "Pangguna " + a1 + " teu aya.");
            add(me, o, "", "");
            return mb(c, "Tambih deui", mutual(me, o) ? o.nick + " tos janten babaturan anjeun." : "Pamundut dikintun deui ka " + o.nick + ".");
        case "RB": case "BL": case "RU":
            // RB only removes; BL and RU also block.
            if ((o = user(a1)) != null) remove(me, o, !code.equals("RB"));
            return true;
        case "W":
            // Declines a pending request. If the sender had already listed me, that listing is
            // removed and the sender is told.
            if ((o = user(a1)) == null || me.requests.remove(o.name) == null) return true;
            if (o.contacts.remove(me.name) != null) {
                o.send("RB", me.key());
                o.send("MB", "Pamundut", me.nick + " nolak pamundut babaturan anjeun.");
            }
            return true;
        case "RC": case "MV":
            if ((o = user(a1)) == null || (r = me.contacts.get(o.name)) == null) return err(c, "Sanes babaturan: " + a1);
            // RC renames the contact (index 0); MV moves it to another group (index 1).
            r[code.equals("RC") ? 0 : 1] = clean(rest(f, 2));
            return true;
        case "RN":
            // Renames group a1 in every contact that has it; an empty new name becomes DEF.
            for (String[] x : me.contacts.values()) if (x[1].equals(a1)) x[1] = clean(a2.isEmpty() ? DEF : a2);
            return true;
        case "H": {
            StringBuilder to = new StringBuilder();
            // Sends the text to every contact in group a1 and names those it was delivered or
            // stored for.
            for (String n : me.contacts.keySet())
                if (me.contacts.get(n)[1].equals(a1) && message(me, users.get(n), rest(f, 2)))
                    to.append(to.length() > 0 ? ", " : "").append(users.get(n).nick);
            return mb(c, a1, to.length() == 0 ? "Teu aya nu nampi." : "Dikintun ka " + to);
        }
        case "RAN": {      // numbers match on their last 9 digits, so 0812… and +62812… are the same
            String d = digits(a1);
            o = null;
            // Numbers under 6 digits never match; among matches the last user in file order wins.
            for (U x : users.values()) if (d.length() >= 6 && d.equals(digits(x.phone))) o = x;
            if (o == null || o == me) return err(c, "Nomer " + a1 + " teu kapendak.");
            add(me, o, o.nick, DEF);
            return mb(c, "Tambih Babaturan", mutual(me, o) ? o.nick + " tos janten babaturan anjeun." : "Pamundut dikintun ka " + o.nick + ".");
        }
        case "SPS": {
            String p = rest(f, 1);
            // The password is everything after the code, so it may contain '|'.
            if (p.length() < 4) return err(c, "Sandi anyar kedah sahenteuna 4 karakter.");
            me.pass = p;
            return mb(c, "Gentos Sandi", "Sandi tos digentos.");
        }
        case "RRU":
            // Reports are only kept in memory and printed.
            reports.add(j(me.name, "RRU", a1, a2, rest(f, 3)));
            System.out.println("report: " + reports.get(reports.size() - 1));
            return mb(c, "Laporan", "Laporan ngeunaan " + a1 + " katampi (alesan " + a2 + ").");
        case "CRU":
            reports.add(j(me.name, "CRU", a1, a2, rest(f, 3)));
            System.out.println("report: " + reports.get(reports.size() - 1));
            return mb(c, "Laporan", "Laporan ngeunaan " + a2 + " di " + tail(a1) + " katampi.");
        case "GCS": {
            List<String[]> rows = menus.get(a1);
            // Sends each row of the menu at path a1, then an "E" line, which also goes out for an
            // unknown path.
            if (rows != null) for (String[] x : rows) c.send(j("GCS", a1, rest(x, 0)));
            c.send(j("GCS", a1, "E"));
            return true;
        }
        case "CRJ": {
            String room = rest(f, 1);
            if ((m = rooms.get(room)) == null) return err(c, "Kamar teu aya.");
            Long until = bans.get(room + "\0" + me.name);
            // An expired ban is not removed from the map; it simply no longer blocks the join.
            if (until != null && until > System.currentTimeMillis())
                return mb(c, tail(room), "Anjeun dicaram di kamar ieu dugi ka " + new SimpleDateFormat("dd-MM HH:mm").format(new Date(until)) + ".");
            m.add(me.name);
            c.send(j("CRJ", room));
            // Moderators also get CRA for the room they joined.
            if (me.mod) c.send(j("CRA", room, "1"));
            return true;
        }
        case "SPV":
            if ((r = find(styles, 1, tail(rest(f, 1)))) == null) return err(c, "Gaya teu aya.");
            // A style row matches on its name (field 1) against the last path segment. Field 7 is
            // the Base64 image, and the CRC32 of its bytes goes out so that SPG can check that the
            // style has not changed.
            c.send(j("SPV", r[2], r[1], r[3], kb(Base64.getDecoder().decode(r[7])) + " kb", r[6], r[7], r[1], r[4], r[5], crc(r[7])));
            return true;
        case "SPG":
            // Field 5 must carry the CRC sent by SPV; a match gets six step lines, then done.
            if ((r = find(styles, 2, a1)) == null || f.length < 6 || !f[5].equals(crc(r[7]))) return err(c, "Gaya " + a1 + " teu aya atanapi parantos robih.");
            for (int i = 0; i < 6; i++) c.send("SPG|step");
            c.send("SPG|done");
            return true;
        case "IF":          // the target key of the gateway menu items: send the server form
            // F rows become IF, FT rows IFT and FB rows IFB, in file order.
            for (String[] x : form) c.send(x[0].equals("F") ? j("IF", x[1]) : j(x[0].equals("FT") ? "IFT" : "IFB", rest(x, 1)));
            return true;
        case "CM":
            if ((m = members(a1)) == null || !m.contains(me.name)) return err(c, "Anjeun teu aya di " + tail(a1) + ".");
            // Goes to every member, the sender included.
            for (String n : m) users.get(n).send("CM", a1, me.name, rest(f, 2));
            return true;
        case "CRP":
            // A group chat is tried first, then a room; a confirmation is sent either way.
            if ((g = chats.get(a1)) != null) leave(g, me);
            else if ((m = rooms.get(a1)) != null) m.remove(me.name);
            c.send(j("CRP", a1, "Anjeun tos kaluar ti " + (g != null ? g.name : tail(a1)) + "."));
            return true;
        case "CRQ": {
            if ((m = members(a1)) == null || !m.contains(me.name)) return err(c, "Anjeun teu aya di " + tail(a1) + ".");
            // Lists the other members as name|star pairs.
            StringBuilder b = new StringBuilder("CRQ|" + a1);
            for (String n : m) if (!n.equals(me.name)) b.append('|').append(n).append('|').append(users.get(n).star);
            c.send(b.toString());
            return true;
        }
        case "CCS":
            // Both users must be in the same room or group chat.
            if ((m = members(a1)) == null || !m.contains(me.name) || (o = user(a2)) == null || !m.contains(o.name))
                return err(c, a2 + " teu aya di dieu.");
            if (o.contacts.containsKey(me.name)) return mb(c, "Tambih Seseorang", o.nick + " tos gaduh anjeun.");
            o.requests.put(me.name, me.nick + " (ti " + tail(a1) + ") hoyong janten babaturan anjeun.");
            o.send("FR", me.key(), me.nick);
            return mb(c, "Tambih Seseorang", "Pamundut dikintun ka " + o.nick + ".");
        case "CPC":
            // Chat ids count up from 1 in order of creation.
            g = new G();
            g.id = "obrolan" + nextChat++;
            g.owner = me.name;
            g.name = "Obrolan " + me.nick;
            g.m.add(me.name);
            chats.put(g.id, g);
            c.send(j("CPC", g.id));
            return true;
        case "CPI":
            if ((g = chats.get(a1)) == null || !g.m.contains(me.name)) return err(c, "Obrolan kelompok teu aya.");
            if ((o = user(a2)) == null || o.conn == null) return err(c, a2 + " nuju offline.");
            // Inviting someone already in the chat sends nothing.
            if (g.m.add(o.name)) {
                o.send("CPI", g.id, me.nick);
                note(g, o.nick + " diondang ku " + me.nick);
            }
            return true;
        case "CPK":
            // Only the owner can kick, and not themselves.
            if ((g = chats.get(a1)) == null || !me.name.equals(g.owner)) return err(c, "Ngan nu gaduh obrolan nu tiasa najong.");
            if ((o = user(a2)) == null || o == me || !g.m.remove(o.name)) return err(c, a2 + " teu aya di obrolan ieu.");
            o.send("CPK", g.id);
            note(g, o.nick + " ditajong ku " + me.nick);
            return true;
        case "CPN":
            if ((g = chats.get(a1)) == null || !g.m.contains(me.name)) return err(c, "Obrolan kelompok teu aya.");
            g.name = clean(rest(f, 2));
            for (String n : g.m) users.get(n).send("CPN", g.id, g.name);
            return true;
        case "CRB": {      // duration, user, reason, room
            // The fields are a1 duration, a2 user, f[3] reason and f[4] room, and the sender must
            // be a moderator. "2 jam" gives n=2 and 7,200,000 ms. A duration with no digits counts
            // as 1, and one with no known unit counts in minutes.
            String room = f[4];
            if ((m = rooms.get(room)) == null || !me.mod) return err(c, "Anjeun sanes pangatur kamar ieu.");
            if ((o = user(a2)) == null) return err(c, "Pangguna teu aya: " + a2);
            int n = Math.max(1, num(a1.replaceAll("[^0-9]", "")));
            long ms = n * (a1.contains("hari") ? 86400000L : a1.contains("jam") ? 3600000L : 60000L);
            bans.put(room + "\0" + o.name, System.currentTimeMillis() + ms);
            // The ban applies to later joins either way; only a user who was in the room is told
            // and removed.
            if (m.remove(o.name)) o.send("CRP", room, "Anjeun dicaram " + a1 + ": " + f[3]);
            return mb(c, "Ban User", o.name + " dicaram ti " + tail(room) + " salami " + a1 + ".");
        }
        case "SUSC": {
            // a1 is who receives, a2 the user whose contact is shared.
            U s = user(a2);
            if ((o = user(a1)) == null || s == null) return err(c, "Pangguna teu aya.");
            if (o.conn == null || !o.contacts.containsKey(me.name)) return err(c, o.nick + " teu tiasa nampi ayeuna.");
            o.send("FT", me.key(), "C", s.key(), "0");
            return mb(c, "Masihan Babaturan", s.nick + " dibagikeun ka " + o.nick + ".");
        }
        case "GC":
            c.send("GC");
            for (String[] x : offers) c.send(j("GC", rest(x, 1)));
            return true;
        case "GV": {
            // The amount must be from 1 up to the balance: with 10 credits, GV of 4 leaves 6.
            int n = num(a2);
            if ((o = user(a1)) == null || o == me) return err(c, "Pangguna teu aya: " + a1);
            if (n <= 0 || n > me.credits) return err(c, "Kiridit teu cekap (saldo " + me.credits + ").");
            me.credits -= n;
            o.credits += n;
            if (o.contacts.containsKey(me.name)) o.send("FT", me.key(), "R", n, "0");
            else o.send("MB", "Kiridit", me.nick + " masihan anjeun " + n + " kiridit.");
            return mb(c, "Kiridit", n + " kiridit dikintun ka " + o.nick + ". Saldo: " + me.credits + ".");
        }
        case "IS": {       // transfer id, count, index, chunk
            // Chunks are stored under "user|transferId". A missing array, or a different count,
            // starts a new one. An index out of range throws and gets run's general error. Once
            // every slot is filled, the joined text is MIME-decoded, which skips characters
            // outside the Base64 alphabet such as line breaks.
            String k = me.name + "|" + a1;
            int n = num(a2), i = num(f[3]);
            String[] p = parts.get(k);
            if (p == null || p.length != n) parts.put(k, p = new String[n]);
            p[i] = rest(f, 4);
            for (String x : p) if (x == null) return true;
            uploads.put(k, Base64.getMimeDecoder().decode(String.join("", p)));
            parts.remove(k);
            return true;
        }
        case "PIU": {
            // Uses up the upload, stores it as a new image and announces the avatar id to me and
            // my watchers.
            byte[] b = uploads.remove(me.name + "|" + a1);
            if (b == null) return err(c, "Unggahan " + a1 + " teu lengkep.");
            me.avatar = image(b);
            c.send(j("PIU", me.key(), me.avatar, "", "1"));
            for (U w : watchers(me)) w.send("PIU", me.key(), me.avatar, "", "1");
            return true;
        }
        case "FS": {       // transfer id, to key, kind I/F, name
            // When the receiver cannot take the file, the upload stays stored. Any kind other than
            // "F" is sent as "I".
            byte[] b = uploads.get(me.name + "|" + a1);
            if (b == null) return err(c, "Unggahan " + a1 + " teu lengkep.");
            if ((o = user(a2)) == null || o.conn == null || !o.contacts.containsKey(me.name)) return err(c, a2 + " teu tiasa nampi ayeuna.");
            uploads.remove(me.name + "|" + a1);
            o.send("FT", me.key(), f[3].equals("F") ? "F" : "I", kb(b), image(b));
            return true;
        }
        case "IMG": {
            // a1 may be an image id or a user id, in which case that user's avatar is used. "M"
            // gets the full bytes; any other type goes through small(), and an empty type is sent
            // as "T". A non-numeric id throws and gets the general error.
            long id = Long.parseLong(a1);
            byte[] b = images.get(id);
            for (U x : users.values()) if (b == null && x.id == id && x.avatar != 0) b = images.get(x.avatar);
            if (b != null) c.image(a1, a2.isEmpty() ? "T" : a2, a2.equals("M") ? b : small(b));   // unknown ids get no answer
            return true;
        }
        case "NIR":
            // Mix rows: fields 1 and 2 go out, and field 3 is the owner's name. Each other owner
            // is listed with "1" when offline; a bare NIR ends the list.
            for (String[] x : mix) if (!x[3].equals(me.name)) c.send(j("NIR", x[1], x[2], users.get(x[3]).conn == null ? "1" : "0"));
            c.send("NIR");
            return true;
        case "NIG":
            // Adds the owner as a contact only if not already one.
            if ((r = find(mix, 1, a1)) == null || (o = users.get(r[3])) == me) return err(c, "Chatmix teu aya.");
            if (!me.contacts.containsKey(o.name)) add(me, o, o.nick, DEF);
            c.send(j("NIG", o.key(), o.nick));
            return true;
        }
        if (code.startsWith("BU")) {
            // The code's suffix is matched against field 2 of the offers; field 1 must be "t". The
            // balance is never changed.
            if ((r = find(offers, 2, code.substring(2))) == null || !r[1].equals("t")) return err(c, "Tawaran teu aya: " + code.substring(2));
            c.send(j("BU", me.credits, "Pambayaran teu acan sayogi di dieu: " + r[4] + " kiridit (" + r[3] + ") teu dibeuli. Saldo anjeun tetep " + me.credits + "."));
            return true;
        }
        // A server form button: "<response>|value|value…", checked against the form's fields.
        for (String[] x : form) if (x[0].equals("FB") && x[2].equals(code)) return submit(c, f);
        return false;
    }

    /**
     * Fields from f[1] on are matched to the FT rows in order. Flag 1 masks the value and flag 2
     * requires digits. With rows "Nama" (flags 0) and "PIN" (flags 3), "X|Asep|1234" gives "Nama
     * Asep, PIN ****". The first empty or non-digit value stops with an error naming its field.
     */
    static boolean submit(Conn c, String[] f) {
        StringBuilder b = new StringBuilder();
        int i = 0;
        for (String[] x : form) {
            if (!x[0].equals("FT")) continue;
            String v = ++i < f.length ? f[i].trim() : "";
            int flags = num(x[3]);
            if (v.isEmpty() || ((flags & 2) != 0 && !v.matches("[0-9]+")))
                return err(c, "Eusian \"" + x[1] + "\" heula.");
            b.append(b.length() > 0 ? ", " : "").append(x[1]).append(' ').append((flags & 1) != 0 ? v.replaceAll(".", "*") : v);
        }
        // The reply's title is field 1 of the first form row.
        return mb(c, form.get(0)[1], "Katampi: " + b + ".");
    }

    static String crc(String b64) {
        CRC32 k = new CRC32();
        k.update(Base64.getDecoder().decode(b64));
        return Long.toHexString(k.getValue());
    }
    /**
     * Returns true so that handlers can return its result directly.
     */
    static boolean mb(Conn c, String title, String text) { c.send(j("MB", title, text)); return true; }
    static boolean err(Conn c, String text) { return mb(c, "Kasalahan", text); }
}
