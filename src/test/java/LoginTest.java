/*
 * Checks the login path against the local chat server. After login the roster shows a peer's
 * presence. A link that the server ends is closed and replaced by a fresh login. A change in
 * canvas height moves the content's bottom edge.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LoginTest {
    @Test
    public void socketLoginShowsTheRosterWithPresence() throws Exception {
        Harness.Peer euis = new Harness.Peer("euis", "euis123");
        Harness.login("ujang", "ujang123", false);
        Buddy b = (Buddy) ChatEntry.getEntryByName("euis@ngobrol");
        assertNotNull(b);
        // Presence arrives some time after login, so the status is polled rather than read once.
        Harness.waitFor("euis online", () -> b.statusChar == Constants.STATUS_AVAILABLE);
        euis.close();
    }

    @Test
    public void aLinkTheServerEndsIsClosedAndLoggedInAgain() throws Exception {
        Harness.login("ujang", "ujang123", false);
        ChatTask link = Twogo.connection;
        ChatServer.Conn c = ChatServer.users.get("ujang").conn;
        DisplayCanvas.setCurrentScreen(Twogo.chatListScreen);
        c.sock.shutdownOutput(); // the server ends its stream
        Harness.waitFor("the old link to close", () -> c.sock.isClosed());
        // Right after the old socket closes, Twogo.connection must still be the old link, which
        // shows that the close happens before the new login.
        assertSame("the client closed its end before logging in again", link, Twogo.connection);
        // The new login counts as done only once the link object differs from the old one, is in
        // state 1, and the main screen is current.
        Harness.waitFor("a new login", () -> Twogo.connection != link && Twogo.connection.getState() == 1
                && DisplayCanvas.getCurrentScreen() == Twogo.mainScreen);
    }

    @Test
    public void aSizeChangeOfOneSideReachesTheScreens() throws Exception {
        Harness.start();
        int w = DisplayCanvas.screenWidth, h = DisplayCanvas.screenHeight;
        try {
            Twogo.displayCanvas.sizeChanged(w, h - 20);
            assertEquals(h - 20, DisplayCanvas.screenHeight);
            // The content ends above a footer that is one default-font line plus 4 pixels tall, so
            // taking 20 from the height moves the bottom up by 20.
            assertEquals(h - 20 - Theme.defaultFont.getHeight() - 4, BaseScreen.contentBottom);
        } finally {
            // The original size is set back so that later tests lay out as before.
            Twogo.displayCanvas.sizeChanged(w, h);
        }
    }
}
