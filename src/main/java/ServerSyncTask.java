/*
 * Runs a chat session over HTTP polling. run gets a session id from "?a=i" and queues the
 * handshake lines. Every 3 seconds it then polls "?a=g" for messages and sends everything sendLine
 * queued in one "?a=s" request, until close changes the state, and it ends with "?a=c".
 * readResponse splits each reply into lines for handleLine, and the JSESSIONID cookie ties
 * requests to the session. begin must run before run or sendLine, because it creates the queue.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The ServerSyncTask handles transferring data back and
 * forth from the server.  A session id is retrieved first,
 * then queued commands are sent and incoming messages are
 * polled until the task is stopped.
 */
public final class ServerSyncTask extends ChatTask {
    /**
     * Lines waiting for the next flush, each already ending in ";\n". Guarded by this object's
     * lock.
     */
    private Vector pendingCommands;
    
    
    public synchronized void begin(String baseUrl, String action, boolean sendInfo) {
        // sendInfo is always passed on as false. A new queue drops anything left over from an
        // earlier session.
        super.begin(baseUrl, action, false);
        pendingCommands = new Vector();
    }
    
    public synchronized void close() {
        // -1 ends the polling loop at its next state check, after the current fetch, flush and
        // sleep; run then sends "?a=c".
        setState(-1);
        notify();
    }
    
    private void reportConnectionError() {
        Twogo.infoScreen.showScreen(
                "Error", 
                "Kau yang ku mau kau yang ku damba janganlah kau pergi dariku, karna ku sangat mncintaimu",
                null);
    }
    
    public void run() {
        // State 0 covers the handshake and state 1 the polling.
        setState(0);
        SplashScreen.setMessage("Nyambungken");
        readResponse(openConnection("?a=i"));
        fetchSessionId();
        // Without a session id, close runs and the failure is handled, with no polling at all.
        if (sessionId == null) {
            close();
            handleFailure();
        }
        else {
            setState(1);
            // This only enters the queue, as does every sendLine. Nothing queued reaches the
            // server until the first flushCommands in the loop, which comes after the first
            // message fetch.
            sendLine("delta");
            SplashScreen.setMessage(ChatTask.connectingMessage);
            sendLogin(getHandshake());
            sendLine(ChatTask.clientInfo);
            sendLine("ZD");
            while (getState() == 1) {
                fetchMessages();
                flushCommands();
                try {
                    Thread.sleep(3000);
                }
                catch (Exception e) { }
            }
            readResponse(openConnection("?a=c"));
        }
    }
    
    private HttpConnection openConnection(String action) {
        // Makes up to three attempts 3 s apart, and a non-200 reply counts the same as an
        // exception. After three misses the error screen is shown and null is returned; an
        // interrupted sleep returns null without it.
        int retryCount = 0;
        while (retryCount < 3) {
            try {
                HttpConnection connection = (HttpConnection) 
                        Connector.open(
                            serverUrl + urlEncode(action),
                            Connector.READ_WRITE,
                            true);
                
                // The cookie is only added once a session id is known, so the "?a=i" request goes
                // without it.
                if (sessionId != null) {
                    connection.setRequestProperty(
                            "Cookie", 
                            "JSESSIONID=" + sessionId);
                }
                if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                    return connection;
                }
                try {
                    Thread.sleep(3000);
                    retryCount++;
                }
                catch (Exception ignore) { 
                    return null;
                }
            }
            catch (Exception e) {
                try {
                    Thread.sleep(3000);
                    retryCount++;
                }
                catch (Exception ignore) { 
                    return null;
                }
            }
        }
        reportConnectionError();
        return null;
    }

    private synchronized void fetchSessionId() {
        sessionId = readString();
    }
    
    // Each command in the response ends with ";\n"
    private synchronized void readResponse(HttpConnection connection) {
        DataInputStream inputStream = null;
        try {
            int chInt;
            char ch;
            // Starts at 1 so the first byte can never complete a terminator.
            char lastCh = 1;
            // A null connection from openConnection fails here, and the exception is ignored
            // below, so nothing is read.
            inputStream = connection.openDataInputStream();
            StringBuffer responseBuffer = new StringBuffer();
            while (true) {
                chInt = inputStream.read();
                // A -1 (end of stream) or a 0 byte ends the read. Each byte becomes one char, with
                // no multibyte decoding here.
                if (chInt == -1 || chInt == 0) {
                    break;
                }
                else {
                    ch = (char) chInt;
                    // The ';' was appended already, so handleLine gets the line with its ';' but
                    // without the '\n': "ab;\n" yields "ab;". Text after the last terminator is
                    // never handed on.
                    if ((lastCh == ';') && (ch == '\n')) {
                        handleLine(responseBuffer.toString());
                        responseBuffer = new StringBuffer();
                    }
                    else {
                        lastCh = ch;
                        responseBuffer.append(ch);
                    }
                }
            }
            if (connection != null) {
                connection.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
        catch (Exception ignore) {
            
        }
    }
    
    public synchronized void sendLine(String command) {
        pendingCommands.addElement(command + ";\n");
    }
    
    private synchronized void flushCommands() {
        if (pendingCommands.size() == 0) {
            return;
        }
        String pending = "";
        // Joins the queue in order and empties it while holding the lock, so a sendLine from
        // another thread waits and lands in the next batch.
        while (pendingCommands.size() > 0) {
            pending = pending + pendingCommands.elementAt(0);
            pendingCommands.removeElementAt(0);
        }
        if (pending.equals("")) {
            return;
        }
        // The batch travels in the URL. For example, "delta;\n" encodes to "delta;%0a", and "?",
        // "&" and "=" in "?a=s&d=" pass through unchanged. readResponse reads the reply and closes
        // the connection.
        readResponse(openConnection("?a=s&d=" + pending));
    }
    
    private synchronized void fetchMessages() {
        readResponse(openConnection("?a=g"));
        // Each string left by the response goes to KeepAlive.addMessage without its final
        // character.
        while (hasMore()) {
            String message = readString();
            KeepAlive.addMessage(message.substring(0, message.length() - 1));
        }
    }

    /**
     * Returns the given string encoded to ensure all unsupported
     * characters are encoded in %HEX format.
     */
    public static String urlEncode(String s) {
        // Null is returned unchanged. An exception while encoding gives "".
        if (s == null) {
            return s;
        }
        int c;
        int i;
        // The UTF-8 bytes are encoded, so a character above 0x7F gives one %xx per byte.
        byte[] b = ChatTask.encode(s);
        // Sized for the worst case of three output chars per byte.
        StringBuffer out = new StringBuffer(b.length * 3);
        try {
            for (i = 0; i < b.length; i++) {
                c = b[i] & 0xFF;
                // A space becomes '+', so "a b" is "a+b". '+' and '%' lie outside the kept set and
                // become "%2b" and "%25".
                if (c == ' ') {
                    out.append('+');
                }
                else if (((c >= 0x002C) && (c <= 0x003B)) || // , - . / 0-9 : ;
                        ((c >= 0x0041) && (c <= 0x005A)) || // A-Z
                        ((c >= 0x0061) && (c <= 0x007A)) || // a-z
                        ((c >= 0x0030) && (c <= 0x0039)) || // 0-9
                        (c == '_') || // _
                        (c == '?') || // ?
                        (c == '&') || // &
                        (c == '|') || // |
                        (c == '=')) {
                    out.append((char) c);
                }
                else {
                    // Hex digits are lowercase and padded to two. For example, '#' becomes "%23",
                    // a tab "%09" and '\u00e9' "%c3%a9".
                    out.append('%');
                    if (c > 0x000F) {
                        out.append(Integer.toHexString(c));
                    } else {
                        out.append("0" + Integer.toHexString(c));
                    }
                }
            }
            return out.toString();
        }
        catch (Exception e) {
            return "";
        }
    }
        
}
