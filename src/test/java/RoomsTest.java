/*
 * Drives rooms through the server's menu as ujang: joining a room under Sunda, talking with a
 * peer, listing the members, leaving, reporting and banning, and reporting a contact. The static
 * helpers join and leave rooms, wait for server replies on the info dialog, and type into edit
 * boxes opened the way the program opens them. They also read screen items, and private fields by
 * reflection; the other job tests call them too. Peers log in on their own links and are closed in
 * finally blocks, where the state a test changed on the server is also put back.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Rooms from the server menu (join, talk, members, leave), moderation, reports; helpers for the other job tests. */
public class RoomsTest {

    @Test
    public void joinTalkListMembersAndLeaveARoom() throws Exception {
        Room room = join("Bandung");
        Harness.Peer euis = new Harness.Peer("euis", "euis123");
        try {
            // The peer joins by id and waits for the server's CRJ answer before it talks in the
            // room.
            euis.send("CRJ|" + room.id);
            euis.expect("CRJ");
            euis.send("CM|" + room.id + "|wilujeng sumping");
            ChatScreen chat = room.getChatScreen();
            Harness.waitFor("the peer's line", () -> shows(chat, "euis: wilujeng sumping"));
            // Opens the room's Write box, types a line and sends it; euis then receives it as CM
            // with the room id and ujang as the sender.
            type(() -> chat.sendCommand("Write"), Twogo.textInput, Constants.CMD_SEND, "sampurasun");
            assertEquals("CM|" + room.id + "|ujang|sampurasun", euis.expect("CM|" + room.id + "|ujang"));

            chat.sendCommand("Daftar pengguna");
            // The member list fills from the server, and euis's entry marks its arrival. The right
            // soft key then closes the list.
            Harness.waitFor("the member list", () -> Twogo.userActions.getItem("euis") != null);
            Harness.key(DisplayCanvas.softKeyRightCode);
            leave(room, "Bandung");
            // After leaving, a lookup by the room's id finds nothing.
            assertNull(Room.findById(room.id));
        } finally {
            euis.close();
        }
    }

    @Test
    public void leavingARoomWhoseOwnRowIsListedListsThePathAnew() throws Exception {
        join("Bandung");
        Room room = join("Bandung"); // Sunda listed again: Bandung's row is the room's own
        leave(room, "Bandung");
        // The left soft key closes the server's notice. The room list must return with Bandung as
        // a CommandItem row and Garut listed.
        Harness.key(DisplayCanvas.softKeyLeftCode);
        Harness.waitFor("Bandung and Garut", () -> Twogo.roomList.isShown()
                && Twogo.roomList.getItem("Bandung") instanceof CommandItem && Twogo.roomList.getItem("Garut") != null);
        // Joining must still work after the path has been listed anew.
        leave(join("Bandung"), "Bandung");
    }

    @Test
    public void moderatorReportsAndBansAPeerWhoCannotRejoin() throws Exception {
        Room room = join("Garut");
        Harness.Peer euis = new Harness.Peer("euis", "euis123");
        try {
            euis.send("CRJ|" + room.id);
            euis.expect("CRJ");
            room.getChatScreen().sendCommand("Laporken kasalahan");
            Harness.pick(Twogo.userActions, "euis");
            // The report form's first item holds the reason.
            fill((TextInputItem) DisplayCanvas.getCurrentScreen().getItem(0), "kasar");
            Harness.pick(DisplayCanvas.getCurrentScreen(), "Report Abuse");
            reply("Laporan ngeunaan euis di Garut katampi");

            // The moderator command appears on the chat screen's menu only after the server grants
            // it, so the menu is polled.
            Harness.waitFor("the moderator's command", () -> offers(room.getChatScreen(), "Ban User"));
            room.getChatScreen().sendCommand("Ban User");
            Harness.pick(Twogo.userActions, "euis");
            Harness.pick(Twogo.userActions, "Ban User");
            BaseScreen form = DisplayCanvas.getCurrentScreen();
            fill((TextInputItem) form.getItem(0), "ngaganggu");
            // Picks 1 jam, then DOWN and FIRE choose the next option, which the peer's notice
            // reads as 1 hari.
            Harness.pick(form, "1 jam");
            Harness.key(Harness.DOWN);
            Harness.key(Harness.FIRE);
            Harness.pick(form, "Ban User");
            // The banned peer receives CRP with the duration and the reason, and a later CRJ gets
            // an MB answer that mentions the ban.
            assertEquals("CRP|" + room.id + "|Anjeun dicaram 1 hari: ngaganggu", euis.expect("CRP"));
            euis.send("CRJ|" + room.id);
            assertTrue(euis.expect("MB").contains("dicaram"));
            reply("euis dicaram ti Garut");
        } finally {
            euis.close();
            // Leaving in the finally block keeps ujang out of Garut even when an assertion fails.
            leave(room, "Garut");
        }
    }

    @Test
    public void reportingAContactRemovesAndBlocksIt() throws Exception {
        Harness.login("ujang", "ujang123", false);
        Harness.Peer asep = new Harness.Peer("asep", "asep123");
        try {
            UserChat c = (UserChat) ChatEntry.getEntryByName("asep@ngobrol");
            c.handleCommand("Obrolan");
            c.getChatWindow().sendCommand("Laporken Kasalahan");
            BaseScreen form = DisplayCanvas.getCurrentScreen();
            // Opens the reason picker; DOWN and FIRE then choose the option that the reply reads
            // as reason 1.
            Harness.pick(form, "Mangga pilih...");
            Harness.key(Harness.DOWN);
            Harness.key(Harness.FIRE);
            // The text field is second from the end of the form.
            fill((TextInputItem) form.getItem(form.size() - 2), "ngancam");
            Harness.pick(form, "Report Abuse");
            reply("Laporan ngeunaan asep katampi (alesan 1)");
            // The report also removes asep from the contacts, and a message that asep sends
            // afterwards is answered with a Teu kakintun notice.
            assertNull(ChatEntry.getEntryByName("asep@ngobrol"));
            asep.send("MSG|ujang@ngobrol|punten");
            assertTrue(asep.expect("NT|ujang@ngobrol").contains("Teu kakintun"));
        } finally {
            asep.close();
            // RU removed and blocked asep on the server: add the contact back as it was.
            Twogo.connection.send(new String[] {"AB", "asep@ngobrol", "Kang Asep", "Kulawarga", "0", "0"});
            Harness.waitFor("asep back", () -> ChatEntry.getEntryByName("asep@ngobrol") instanceof UserChat);
        }
    }

    /** Opens Rohangan from home, walks the server menu to the room under Sunda and fires its item. */
    static Room join(String name) throws Exception {
        Harness.home("Rohangan");
        // If the room list was left deeper in the menu, Balik first steps back once so that Sunda
        // can be found.
        if (!Twogo.roomList.currentKey.equals(Twogo.roomList.rootKey)) {
            Harness.pick(Twogo.roomList, "Balik");
        }
        Harness.pick(Twogo.roomList, "Sunda");
        Harness.pick(Twogo.roomList, name);
        String id = "\u001frooms\u001fSunda\u001f" + name;
        // The join is done only when the room exists and its chat screen is current.
        Harness.waitFor("the room's chat", () -> Room.findById(id) != null
                && DisplayCanvas.getCurrentScreen() == Room.findById(id).getChatScreen());
        return Room.findById(id);
    }

    /** Leaves the room or group chat from its screen; the server's notice shows. */
    static void leave(Room room, String name) throws Exception {
        room.getChatScreen().sendCommand("Tinggalken kamar");
        reply("kaluar ti " + name);
    }


    /** Waits for the info dialog, where server replies show, to read the words. */
    static void reply(String words) throws Exception {
        // The dialog is read only while it is shown, so text left in a hidden dialog does not
        // count.
        Harness.waitFor("the reply " + words, () -> Twogo.infoScreen.isShown() && shows(Twogo.infoScreen, words));
    }


    /** Opens an edit box the program's way, types the text and presses the box's command. */
    static void type(Runnable open, CommandListener box, Command ok, String text) throws Exception {
        // Waits for the canvas first, so an edit box still up from an earlier step is not taken
        // for the new one.
        Harness.waitFor("the canvas", () -> !DisplayCanvas.isOtherScreenShown());
        open.run();
        Harness.waitFor("the edit box", () -> Twogo.display.getCurrent() instanceof TextBox);
        TextBox b = (TextBox) Twogo.display.getCurrent();
        b.setString(text);
        // The command goes straight to the listener that the caller names, as pressing it would.
        box.commandAction(ok, b);
        // Waits for the box to close, so the next step acts on the canvas.
        Harness.waitFor("the canvas", () -> !DisplayCanvas.isOtherScreenShown());
    }

    static void fill(TextInputItem field, String text) throws Exception {
        // Edit is the field's own command, so the box opens as it does from the field's menu.
        type(() -> field.handleCommand("Edit"), field, Constants.CMD_OK, text);
    }

    /** True when the screen's menu offers the command. */
    static boolean offers(BaseScreen s, String command) throws Exception {
        // commands is private, so reflection reads the screen's Vector of command names.
        Field f = BaseScreen.class.getDeclaredField("commands");
        f.setAccessible(true);
        return ((Vector) f.get(s)).contains(command);
    }

    /** True when an item of the screen reads the words ('*' marks dropped). */
    static boolean shows(BaseScreen s, String words) throws Exception {
        for (int i = 0; i < s.size(); i++) {
            // Dropping '*' marks lets formatted text match the plain words.
            if (text(s.getItem(i)).replace("*", "").contains(words)) {
                return true;
            }
        }
        return false;
    }

    /** An item's text; a paragraph's wrapped lines joined again. */
    static String text(Item it) throws Exception {
        if (!(it instanceof TextBlockItem)) {
            // String.valueOf turns a null text into "null" instead of throwing; item kinds without
            // text give an empty string.
            return it instanceof TextItem ? String.valueOf(((TextItem) it).getText()) : "";
        }
        Field f = TextBlockItem.class.getDeclaredField("lines");
        f.setAccessible(true);
        // Wrapped lines are joined with spaces and runs of spaces are collapsed, so a phrase that
        // spans a wrap still matches.
        return String.join(" ", (String[]) f.get(it)).replaceAll(" +", " ");
    }
}
