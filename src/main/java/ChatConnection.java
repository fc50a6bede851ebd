/*
 * Opens a stream connection to serverUrl, sends the login lines, then reads server messages in a
 * loop while the state stays 1. Text messages end with ';' and a newline, and binary ones start
 * with a 4-byte length; a "BM;" text message switches the loop to binary reading and a binary
 * message of two zero bytes switches it back. Text goes to KeepAlive.addMessage and bytes go to
 * ImageLoader.receiveBytes, each under lock with notifyAll. When the loop ends, KeepAlive is
 * stopped and joined, and reconnectIfNeeded reconnects unless the closed flag is set.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class ChatConnection extends ChatTask
{
    private DataInputStream input;
    private DataOutputStream output;
    private volatile StreamConnection connection;
    private Timer timer;

    /**
     * Number of end-of-stream reads (read returning -1) in a row that both readers accept before
     * giving up and returning null.
     */
    private static int maxIdleReads = 10;
    /**
     * Set by close() and disconnect(false), cleared at the start of run and by disconnect(true);
     * reconnectIfNeeded reconnects only while it is false.
     */
    private boolean closed;

    private boolean awaitingBinary;

    public synchronized void setClosed(boolean value)
    {
        closed = value;
    }

    public synchronized boolean isClosed()
    {
        return closed;
    }

    public void run()
    {
        awaitingBinary = false;

        setClosed(false);

        timer = new Timer();
        // The task fires once after 30 seconds unless disconnect cancels the timer first.
        timer.schedule(new MessageCheckTask(ChatTask.connectingMessage, this), 30000);

        connect();

        if (getState() == -1) {
            handleFailure();
            return;
        }

        KeepAlive keepAlive = new KeepAlive();
        keepAlive.start();

        SplashScreen.setMessage("Verifying");

        // The order is fixed: "delta", the handshake, then clientInfo. A failed sendLine sets the
        // state to -1, so the read loop is skipped and the method goes straight to stopping
        // KeepAlive and reconnecting.
        sendLine("delta");

        SplashScreen.setMessage(connectingMessage);

        sendLogin(getHandshake());

        sendLine(clientInfo);

        while (getState() == 1) {
            if (awaitingBinary) {
                // A null result means a negative length, too many idle reads or a read error, and
                // each of these ends the session.
                byte[] message = readBinaryMessage(input);

                if (message != null) {
                    // Two zero bytes end binary mode
                    if ((message.length == 2) && (message[0] == 0) && (message[1] == 0)) {
                        awaitingBinary = false;
                    } else {
                        synchronized (lock) {
                            ImageLoader.receiveBytes(message);
                            lock.notifyAll();
                        }
                    }
                } else {
                    setState(-1);
                    break;
                }
            } else {
                String message = readTextMessage(input);
                if (message != null) {
                    // The reader keeps the terminating ';', so the marker is compared with it, and
                    // other messages drop it below; "HI;" becomes "HI".
                    if (message.equals("BM;")) {
                        awaitingBinary = true;
                    } else {
                        synchronized (lock) {
                            KeepAlive.addMessage(message.substring(0, message.length() - 1));
                            lock.notifyAll();
                        }
                    }
                } else {
                    setState(-1);
                    break;
                }
            }
        }

        keepAlive.setActive(false);
        try {
            keepAlive.join();
        } catch (Exception e) {
            e.printStackTrace();
        }

        reconnectIfNeeded();
    }

    public synchronized void reconnectIfNeeded()
    {
        // Only a session not closed by close() or disconnect(false) is reconnected. The method
        // holds this object's monitor through the 2.5-second pause, so sendLine, close and the
        // flag accessors wait for it.
        if (!isClosed()) {
            close();
            try {
                Thread.sleep(2500);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            reconnect();
        }
    }

    public synchronized void close()
    {
        disconnect(false);
    }

    public synchronized void disconnect(boolean reconnect)
    {
        // disconnect(true) leaves the flag clear so reconnectIfNeeded will reconnect;
        // disconnect(false) sets it.
        setClosed(!reconnect);
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        
        // There is nothing to close when the state is already -1 and no connection is held; a
        // stream that ended or failed leaves the state at -1 with the connection still open.
        if (getState() == -1 && connection == null) {
            return;
        }

        try {
            // Close the input stream
            if (input != null) {
                input.close();
                input = null;
            }

            // Close the output stream
            if (output != null) {
                output.flush();
                output.close();
                output = null;
            }

            // Close the connection
            if (connection != null) {
                connection.close();
                connection = null;
            }

            // Reached only when every close succeeded; on an IOException the state and any field
            // not yet set to null stay as they were.
            setState(-1);
        } catch (IOException ie) {
            // Already disconnected
        }
    }

    private void connect()
    {
        if (!quiet) {
            SplashScreen.setMessage("Nyambungken");
        }
        try {
            setState(0);

            // The true argument asks for timeout exceptions, which the catch below turns into
            // state -1 like any other failure.
            connection = (StreamConnection) Connector.open(serverUrl, Connector.READ_WRITE, true);
            input = connection.openDataInputStream();
            output = connection.openDataOutputStream();

            setState(1);
            // If close() was called while the connection was opening, the new streams are closed
            // at once and close sets the state to -1, so run takes the failure path.
            if (isClosed()) {
                close();
            }
        } catch (Exception ce) {
            setState(-1);
        }
    }

    /**
     * Appends the ";\n" terminator that the text reader also expects. Because the method is
     * synchronized, lines sent from different threads are not interleaved.
     */
    public synchronized void sendLine(String string)
    {
        try {
            output.write(ChatTask.encode(string + ";\n"));
            output.flush();
        } catch (Throwable t) {
            setState(-1);
        }
    }

    private String readTextMessage(DataInputStream in)
    {
        StringBuffer buffer = new StringBuffer();
        // Starts as a value other than ';' so a newline at the very start is kept as text instead
        // of ending an empty message.
        char lastChar = (char) 1;
        int character;
        int noDataCount = 0;

        try {
            while (true) {

                character = in.read();

                // Each -1 counts as an idle read, and after maxIdleReads in a row the method
                // returns null. Any non-zero byte resets the count.
                if (character == -1) {
                    noDataCount++;
                    if (noDataCount >= maxIdleReads) {
                        break;
                    }
                } else {

                    // Ignore null bytes
                    if (character == 0) {
                        // Zero bytes are dropped without resetting the idle count.
                        continue;
                    }

                    noDataCount = 0;

                    // Decode one UTF-8 sequence
                    char decoded;
                    char x = 0;
                    char z = 0;
                    // The lead byte's high bits pick the sequence length. Two bytes: C3 A9 give x
                    // = 0x03 and z = 0x29, and (3 << 6) | 0x29 = 0xE9.
                    if ((character & 0x80) == 0) {
                        decoded = (char) character;
                    } else if ((character & 0xE0) == 0xC0) {
                        x = (char) (character & 0x1F);
                        character = in.read();
                        z = (char) (character & 0x3F);
                        decoded = (char) ((x << 6) | z);
                    } else if ((character & 0xF0) == 0xE0) {
                        // Three bytes: E2 82 AC give 0x2000 | 0x80 | 0x2C = 0x20AC.
                        x = (char) (character & 0x0F);
                        decoded = (char) (x << 12);
                        character = in.read();
                        z = (char) (character & 0x3F);
                        decoded = (char) (decoded | (z << 6));
                        character = in.read();
                        z = (char) (character & 0x3F);
                        decoded = (char) (decoded | z);
                    } else if ((character & 0xF8) == 0xF0) {
                        // Four bytes: a code of 0x1F600 gives the pair 0xD83D, 0xDE00.
                        x = (char) (character & 0x07);
                        int code = x << 18;
                        character = in.read();
                        z = (char) (character & 0x3F);
                        code = code | (z << 12);
                        character = in.read();
                        z = (char) (character & 0x3F);
                        code = code | (z << 6);
                        character = in.read();
                        z = (char) (character & 0x3F);
                        code = code | z;
                        // A code point above 0xFFFF takes two chars: the high surrogate goes in
                        // here and the low one below.
                        buffer.append((char) (0xD800 + ((code - 0x10000) >> 10)));
                        decoded = (char) (0xDC00 + (code & 0x3FF));
                    } else {
                        // A stray continuation byte, or a lead byte of 0xF8 or above, becomes '?'.
                        decoded = '?';
                    }

                    // The ';' is already in the buffer when its newline arrives, so the result
                    // keeps the ';' and drops the newline.
                    if (lastChar == ';' && decoded == '\n') {
                        return buffer.toString();
                    }
                    lastChar = decoded;

                    buffer.append(decoded);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    private byte[] readBinaryMessage(DataInputStream in)
    {
        byte[] received = null;
        int character;
        int i = 0;
        int noDataCount = 0;

        try {
            // readInt reads a 4-byte big-endian length and throws at end of stream, which the
            // catch turns into null. A length of 0 gives an empty array.
            int length = in.readInt();
            if (length < 0) {
                return null;
            }

            // The buffer grows with the bytes actually received
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            while (i < length) {
                character = in.read();
                if (character == -1) {
                    noDataCount++;
                    if (noDataCount >= maxIdleReads) {
                        return null;
                    }
                } else {
                    noDataCount = 0;
                    buffer.write(character);
                    i++;
                }
            }

            received = buffer.toByteArray();
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }

        return received;
    }
}
