/*
 * Checks how data is framed and encoded on its way out and in: URL encoding for the sync link,
 * Base64 chunking of uploads, and the parsing of lines and binary frames on the socket link.
 * Uploads are captured by swapping the global connection for a Recorder that keeps every sent
 * line. The socket test starts a local server socket, lets a ChatConnection log in to it, and then
 * writes raw bytes back. Each test puts the global connection, the current screen and the status
 * text back in a finally block.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.Test;

/** Framing and encoding rules of the two links and of uploads. */
public class ProtocolRulesTest {
    @Test
    public void urlEncodeKeepsProtocolCharactersAndEscapesTheRest() {
        // Letters, digits, the characters , - . / : ; _ and also ? & = | pass unchanged. A space
        // becomes '+', and every other byte of the UTF-8 form becomes %xx in lower-case hex.
        assertEquals("delta;%0a", ServerSyncTask.urlEncode("delta;\n"));
        assertEquals("?a=s&d=MSG|asep%40ngobrol|x+y", ServerSyncTask.urlEncode("?a=s&d=MSG|asep@ngobrol|x y"));
        assertEquals("%40%23%09%2b%25%c3%a9%e4%b8%ad", ServerSyncTask.urlEncode("@#\t+%\u00e9\u4e2d")); // UTF-8 bytes
        assertEquals("AZaz09,-./:;_", ServerSyncTask.urlEncode("AZaz09,-./:;_"));
        // A null input gives null rather than an empty string.
        assertNull(ServerSyncTask.urlEncode(null));
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            // i*37-120 mixes negative and positive byte values, so decoding is checked for bytes
            // above 127 once they are read back as unsigned.
            b[i] = (byte) (i * 37 - 120);
        }
        return b;
    }

    /** A link that keeps what the program sends. */
    static class Recorder extends ChatTask {
        /**
         * Vector is synchronized, so the sender thread can add lines while the test thread reads
         * them.
         */
        final Vector<String> lines = new Vector<String>();
        /**
         * run and close do nothing, so no network is used and only sendLine records.
         */
        public void run() {}
        public void close() {}
        public void sendLine(String line) {
            lines.addElement(line);
        }
    }

    @Test
    public void uploadsGoOutAsBase64InHundredCharacterChunksThenTheResultLine() throws Exception {
        // Three, two and one input bytes each give four characters, padded with none, one or two
        // '='.
        assertEquals("TWFu TWE= TQ==", new String(ByteDecoder.encode("Man".getBytes())) + " "
                + new String(ByteDecoder.encode("Ma".getBytes())) + " " + new String(ByteDecoder.encode("M".getBytes())));
        assertEquals("Man", new String(ByteDecoder.decode("TW\nF u"))); // other characters are skipped
        Harness.start();
        BaseScreen screen = DisplayCanvas.getCurrentScreen();
        ChatTask link = Twogo.connection;
        Recorder r = new Recorder();
        // The sender writes through the global connection, so the recorder replaces it for the
        // test.
        Twogo.connection = r;
        try {
            // 303 bytes are 404 characters: four chunks of 100 and one of 4. 150 bytes are exactly 200: two.
            for (int n : new int[] {303, 150}) {
                r.lines.clear();
                // ChunkSender fills slot 1 with the upload id. The test reads that slot right
                // after construction, so the id must already be set by then.
                String[] results = {"UP", null, "foto"};
                new ChunkSender(bytes(n), results, 1);
                String id = results[1], done = "UP|" + id + "|foto";
                Harness.waitFor("the result line", () -> r.lines.contains(done));
                String[] lines = r.lines.toArray(new String[0]);
                // 303 bytes encode to 404 characters, which gives four chunks of 100 and one of 4.
                // 150 bytes give exactly 200 characters, which is two chunks.
                int count = n == 303 ? 5 : 2;
                assertEquals(count + 1, lines.length);
                String text = "", sizes = "";
                for (int i = 0; i < count; i++) {
                    // Each chunk line carries IS, the id, the chunk count and the zero-based index
                    // before its data; the data parts are joined again to decode the whole upload.
                    String head = "IS|" + id + "|" + count + "|" + i + "|";
                    assertTrue(lines[i], lines[i].startsWith(head));
                    text += lines[i].substring(head.length());
                    sizes += lines[i].length() - head.length() + " ";
                }
                assertEquals(n == 303 ? "100 100 100 100 4 " : "100 100 ", sizes);
                assertArrayEquals(bytes(n), ByteDecoder.decode(text)); // negative bytes too
                // The result line comes after the last chunk.
                assertEquals(done, lines[count]);
            }
        } finally {
            Twogo.connection = link;
            DisplayCanvas.setCurrentScreen(screen);
        }
    }

    @Test
    public void socketLinkFramesUtf8LinesAndBinaryRuns() throws Exception {
        Harness.start();
        BaseScreen screen = DisplayCanvas.getCurrentScreen();
        String status = AppSettings.statusText;
        String stu = "STU|" + AppSettings.userName + "|0|0|";
        // Port 0 takes any free port, and a backlog of 1 is enough for the single client.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(10000);
        ChatConnection c = new ChatConnection();
        Socket s = null;
        try {
            // On connecting, the client sends the delta marker, a LOGIN line for the stored user
            // and then the client info, each ending in ';'.
            c.begin("socket://127.0.0.1:" + server.getLocalPort(), null, false);
            s = server.accept();
            s.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            assertEquals("delta;", in.readLine());
            assertTrue(in.readLine().startsWith("LOGIN|" + AppSettings.userName + "|"));
            assertEquals(ChatTask.clientInfo + ";", in.readLine());

            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            line.write((stu + "caf").getBytes("UTF-8"));
            line.write(0); // null bytes are dropped
            // The line holds two-, three- and four-byte UTF-8 characters, so decoding across
            // multi-byte sequences is checked.
            line.write("\u00e9 \u20ac \ud83d\ude00 a;b;\n".getBytes("UTF-8"));
            out.write(line.toByteArray());
            out.flush();
            // The ';' only ends a line before '\n'; the last one is stripped before dispatch.
            Harness.waitFor("the first line", () -> "caf\u00e9 \u20ac \ud83d\ude00 a;b".equals(AppSettings.statusText));

            // "BM;" switches the link to binary mode. Each run is then a four-byte big-endian
            // length from writeInt followed by that many bytes.
            byte[] frame = (stu + "inside a frame;\n").getBytes("UTF-8");
            out.write("BM;\n".getBytes("UTF-8"));
            out.writeInt(frame.length);
            out.write(frame);
            out.writeInt(2);
            out.write(new byte[2]); // the {0,0} frame ends binary mode
            out.write((stu + "after;\n").getBytes("UTF-8"));
            out.flush();
            // The text line that follows the end frame must still reach the status.
            Harness.waitFor("the line after the frames", () -> "after".equals(AppSettings.statusText));
        } finally {
            // The client, both sockets and the settings are restored whether or not an assertion
            // failed.
            c.close();
            if (s != null) {
                s.close();
            }
            server.close();
            AppSettings.statusText = status;
            DisplayCanvas.setCurrentScreen(screen);
        }
    }
}
