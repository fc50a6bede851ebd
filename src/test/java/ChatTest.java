/*
 * Drives one-to-one chats with euis or asep through the emulated device, while a Peer socket plays
 * the other side and checks the wire lines the app sends. Each test logs ujang in with login and
 * opens the chat with open. It then either presses keys and types into the text box, or has the
 * peer send protocol lines and waits with until for the screen to change. Each peer is closed,
 * which waits for its logout, so the next test finds it offline.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Chats with one contact, as ujang. */
public class ChatTest extends Jobs {
    /** Opens the chat as the user does: the contact's row in the list, then FIRE. */
    static ChatList open(Buddy b) throws Exception {
        // Opening the home row first makes the contact list current, whatever screen was up
        // before, so the pick lands on the list. The assertion then proves that FIRE opened that
        // buddy's own window.
        Harness.home("Daftar Babaturan");
        Harness.pick(Twogo.contactList, b.getTitle());
        assertSame(b.chatWindow, DisplayCanvas.getCurrentScreen());
        return b.chatWindow;
    }

    @Test
    public void writingSendsTypingAndTheMessageAndShowsIt() throws Exception {
        Peer euis = new Peer("euis");
        login();
        ChatList w = open(buddy("euis"));
        Harness.key(Harness.FIRE); // Write
        // The peer must see the typing notice as soon as the box opens, before the message. expect
        // skips other lines until it meets this prefix, so the order of these checks matters.
        euis.expect("MTS|ujang@ngobrol");
        type("naha tos tuang", Constants.CMD_SEND);
        assertTrue(euis.expect("MSG|ujang@ngobrol").endsWith("|naha tos tuang"));
        assertTrue(w.isShown() && shown(w).contains("*Abdi:* naha tos tuang"));
        euis.close();
    }

    @Test
    public void inlineBarTypesDigitsEndsATapOnAPauseAndLeavesShortcutsForLater() throws Exception {
        Peer euis = new Peer("euis");
        login();
        AppSettings.inlineEdit = true;
        try {
            ChatList w = open(buddy("euis"));
            Harness.key(Harness.FIRE); // Write: the bar
            for (char k : "4425556661062664-42".toCharArray()) { // "halo. mang", a pause, "ga"
                // A '-' is not a key but a pause: the loop waits until the input box resets
                // lastKey to -1, which ends the pending tap so that the next key starts a new
                // letter.
                if (k == '-') until("the pause to end the tap", () -> BaseScreen.inputBox.lastKey == -1);
                else Harness.key(k);
            }
            Harness.key(Harness.FIRE); // Kintun
            assertTrue(euis.expect("MSG|ujang@ngobrol").endsWith("|Halo. Mangga"));
            // A '0' on the emptied bar shows the shortcut screen over the chat, as the assertion
            // checks; the second '0' is pressed before the setting is restored.
            Harness.key('0');
            assertTrue(w.isShown() && ShortcutScreen.shortcutsVisible);
            Harness.key('0');
        } finally {
            // inlineEdit is a static field that every test shares, so it is reset here even when
            // an assertion above fails.
            AppSettings.inlineEdit = false;
            euis.close();
        }
    }

    @Test
    public void peerMessageShowsInTheChatAndMarksTheContact() throws Exception {
        Peer euis = new Peer("euis");
        login();
        Buddy b = buddy("euis");
        Harness.home("Daftar Babaturan");
        euis.send("MSG|ujang@ngobrol|aya di mana");
        // The message arrives while the contact list is on screen, so the contact's row gets the
        // unread mark; opening the chat must then clear it.
        until("the unread mark", () -> b.getView().isUnread());
        assertTrue(shown(open(b)).contains("*Euis:* aya di mana"));
        assertFalse(b.getView().isUnread());
        euis.close();
    }

    @Test
    public void typingShowsAndClearsBothWays() throws Exception {
        Peer euis = new Peer("euis");
        login();
        ChatList w = open(buddy("euis"));
        euis.send("MSG|ujang@ngobrol|sakedap");
        until("the line", () -> shown(w).contains("sakedap"));
        euis.send("MTS|ujang@ngobrol");
        // The notice comes into view as a new line does: the selection follows it to the bottom.
        until("typing shown", () -> w.getItem(w.size() - 1) instanceof TypingIndicator && w.selectedIndex == w.size() - 1);
        // MTC must remove the notice, leaving a chat line as the last item again.
        euis.send("MTC|ujang@ngobrol");
        until("typing gone", () -> !(w.getItem(w.size() - 1) instanceof TypingIndicator));
        Harness.key(Harness.FIRE);
        euis.expect("MTS|ujang@ngobrol");
        // Cancelling an empty box must send MTC, the counterpart of the MTS sent when the box
        // opened, and leave the chat window shown.
        type("", Constants.CMD_CANCEL);
        euis.expect("MTC|ujang@ngobrol");
        assertTrue(w.isShown());
        euis.close();
    }

    @Test
    public void offlineMessageShowsWhenTheChatOpensInTheNextSession() throws Exception {
        login();
        open(buddy("asep"));
        // The app's link is closed, and the test waits until the server has dropped ujang's
        // connection, so that the next message arrives while ujang is offline.
        Twogo.connection.close();
        until("ujang offline", () -> ChatServer.users.get("ujang").conn == null);
        Peer asep = new Peer("asep");
        asep.send("MSG|ujang@ngobrol|pesen basa pareum");
        // The sender gets NT back while ujang is offline; the next login must then bring the
        // stored line, shown with the Pesan Pareum prefix.
        asep.expect("NT|ujang@ngobrol");
        asep.close();
        login();
        ChatList w = open(buddy("asep"));
        until("the offline line", () -> shown(w).contains("Pesan Pareum: pesen basa pareum"));
    }
}
