/*
 * Tests login over a socket and over HTTP polling, the contact list with its groups and presence,
 * friend requests and group editing, all as ujang against the ChatServer that Harness starts.
 * Peers connect as other users to send presence and messages and to check what the app sends.
 * Tests that change server state (rename, move, decline, accept, new group) put it back, so that
 * later tests see the same roster. Jobs, declared here and extended by the job tests, wraps
 * Harness: it waits for peers to be fully logged out, finds buddies, entries and groups by name,
 * reads a screen's text by reflection, and types into TextBoxes by calling their command listener
 * directly.
 */
import static org.junit.Assert.*;

import java.lang.reflect.*;

import javax.microedition.lcdui.*;

import org.junit.Test;

/** Login, the contact list, friend requests and contact groups, as ujang. */
public class ContactsTest extends Jobs {
    @Test
    public void httpPollingLoginCarriesTheRosterAndMessages() throws Exception {
        Peer euis = new Peer("euis");
        // The third argument selects HTTP polling; the check after it confirms both the stored
        // login type and that the link is a ServerSyncTask.
        Harness.login("ujang", "ujang123", true);
        assertTrue(AppSettings.loginType == 'P' && Twogo.connection instanceof ServerSyncTask);
        Buddy b = buddy("euis");
        until("euis online", () -> b.statusChar == Constants.STATUS_AVAILABLE);
        euis.send("MSG|ujang@ngobrol|liwat http");
        // Over polling, the line only comes with a later poll, so the test waits both for the chat
        // to open and for the text to appear in it.
        until("the line", () -> b.isChatOpen() && shown(b.chatWindow).contains("liwat http"));
        // acceptText sends the reply without going through the text box; the peer must still
        // receive it as a MSG line.
        b.acceptText("waleran http");
        assertTrue(euis.expect("MSG|ujang@ngobrol").endsWith("|waleran http"));
        euis.close();
    }

    @Test
    public void wrongPasswordReturnsToTheLoginFormWithTheError() throws Exception {
        login();
        // The link is closed first, so that the login form can be shown again and submitted with
        // the wrong password.
        Twogo.connection.close();
        AppSettings.password = "lepat99";
        Twogo.loginForm.show(true);
        Harness.pick(Twogo.loginForm, "Asup");
        until("the error", () -> Twogo.infoScreen.isShown() && shown(Twogo.infoScreen).contains("Sandi lepat."));
        // The left soft key must leave the error screen for the login form. The login after it
        // restores the right password, because Harness.login writes both name and password.
        Harness.key(DisplayCanvas.softKeyLeftCode);
        assertSame(Twogo.loginForm, DisplayCanvas.getCurrentScreen());
        login();
    }

    @Test
    public void contactListShowsGroupsWithContactsAndPresence() throws Exception {
        Peer euis = new Peer("euis");
        login();
        MenuChoice e = buddy("euis").getView();
        until("euis online", () -> e.style == Theme.availableLabel);
        // Kulawarga holds only asep, who is offline, so its header reads (0/1) and his nick sits
        // on the next line.
        assertTrue(list().contains("Kulawarga (0/1)\nKang Asep"));
        // Group headers come before their members in the list, so the Babaturan header must sit
        // above euis's row.
        assertTrue(Twogo.contactList.indexOf(group("Babaturan").getMenu()) < Twogo.contactList.indexOf(e));
        euis.send("ST|B");
        until("euis busy", () -> e.style == Theme.busyLabel);
        euis.send("ST|A"); // the server keeps the mood
        // Closing the peer must bring euis's label back to the default style.
        euis.close();
        until("euis offline", () -> e.style == Theme.defaultLabel);
    }

    @Test
    public void pendingRequestIsListedAndDecliningSendsW() throws Exception {
        login();
        Peer dede = new Peer("dede");
        try {
            // dede already has a pending request to ujang when ujang logs in, so the entry is a
            // FriendRequest rather than a Buddy.
            ChatEntry r = entry("dede");
            assertTrue(r instanceof FriendRequest);
            Harness.home("Obrolan Hirup");
            assertTrue(Twogo.chatListScreen.indexOf(r.getView()) >= 0);
            // Declining must send RB to the requester and remove the row from the chat list.
            r.getView().handleCommand("Decline Friend");
            dede.expect("RB|ujang@ngobrol");
            assertEquals(-1, Twogo.chatListScreen.indexOf(r.getView()));
        } finally {
            request(dede); // stands again
        }
    }

    @Test
    public void decliningOnTheRequestersProfileReturnsToTheList() throws Exception {
        login();
        Peer dede = new Peer("dede");
        try {
            ChatEntry r = entry("dede");
            Harness.home("Obrolan Hirup");
            r.getView().handleCommand("Tingali Profil");
            until("the request", () -> Twogo.infoScreen.isShown() && "Tambih Babaturan".equals(Twogo.infoScreen.title));
            Harness.key(DisplayCanvas.softKeyLeftCode);
            Harness.key(DisplayCanvas.softKeyRightCode); // Decline
            dede.expect("RB|ujang@ngobrol");
            // After declining from the profile, the app must come back to the chat list and not
            // stay on the profile.
            assertSame(Twogo.chatListScreen, DisplayCanvas.getCurrentScreen());
            assertEquals(-1, Twogo.chatListScreen.indexOf(r.getView()));
        } finally {
            request(dede);
        }
    }

    /**
     * Restores the pending request that a test used up: dede sends AB again, the helper waits
     * until ujang's entry is once more a FriendRequest, then closes dede.
     */
    static void request(Peer dede) throws Exception {
        dede.send("AB|ujang|Ujang|Babaturan|0|0");
        until("the request", () -> entry("dede") instanceof FriendRequest);
        dede.close();
    }

    @Test
    public void liveRequestArrivesAndAcceptingAddsTheContact() throws Exception {
        login();
        Peer dede = new Peer("dede");
        // The entry loaded at login is kept, so that the wait can tell a freshly created request
        // apart from it.
        Object old = entry("dede");
        dede.send("AB|ujang|Ujang|Babaturan|0|0");
        until("a live request", () -> entry("dede") instanceof FriendRequest && entry("dede") != old);
        entry("dede").getView().handleCommand("Tarima Babaturan");
        dede.expect("CA|ujang@ngobrol");
        until("dede a contact", () -> buddy("dede") != null);
        assertTrue(list().contains("\nDede\n"));
        // Deleting dede must drop him from ujang's contacts on the server, which the wait checks;
        // request then puts the pending request back for other tests.
        buddy("dede").delete(true);
        until("RB", () -> server("dede") == null);
        request(dede);
    }

    /**
     * Runs the group's rename command, types the new name into the rename form's first field, and
     * saves it.
     */
    static void renameGroup(String from, String to) throws Exception {
        group(from).handleCommand("UbahNami Kelompok");
        fill(Twogo.renameForm, "Simpen", to);
    }

    @Test
    public void renamingAGroupRenamesItInTheListAndOnTheServer() throws Exception {
        login();
        renameGroup("Kulawarga", "Dulur");
        try {
            assertTrue(list().contains("Dulur (0/1)\nKang Asep"));
            // The server's record changes only after the app's message is handled there, so the
            // test polls ujang's stored group for asep.
            until("RN", () -> server("asep")[1].equals("Dulur"));
        } finally {
            renameGroup("Dulur", "Kulawarga");
        }
    }

    /**
     * Moves asep by choosing the group in the move form's picker, which is the form's first item,
     * and then pressing Pindahken.
     */
    static void move(String group) throws Exception {
        buddy("asep").getView().handleCommand("Pindahken Babaturan");
        ((TextPickerItem) Twogo.moveForm.getItem(0)).handleCommand(group);
        Harness.pick(Twogo.moveForm, "Pindahken");
    }

    @Test
    public void movingAContactPutsItUnderTheOtherGroup() throws Exception {
        login();
        // list is called first so the contact list is on screen and built before asep's row is
        // selected.
        list();
        Twogo.contactList.setSelected(buddy("asep").getView());
        move("Babaturan");
        try {
            assertTrue(list().contains("Kulawarga (0/0)"));
            int focused = 0; // the rebuilt list highlights its selected row only
            for (int i = 0; i < Twogo.contactList.size(); i++)
                focused += Twogo.contactList.getItem(i).focused ? 1 : 0;
            assertEquals(1, focused);
            until("MV", () -> server("asep")[1].equals("Babaturan"));
        } finally {
            move("Kulawarga");
        }
        // When the test passes, it also waits for the server to record the move back, so the next
        // test finds asep in Kulawarga there.
        until("moved back", () -> server("asep")[1].equals("Kulawarga"));
    }

    @Test
    public void newGroupAppearsInTheContactList() throws Exception {
        login();
        group("Babaturan").handleCommand("Kelompok anyar");
        fill(Twogo.newGroupScreen, "Jieun", "Sakola");
        assertTrue(Twogo.contactList.isShown() && list().contains("Sakola (0/0)"));
        // The new group is deleted, so later checks of the list don't see it.
        group("Sakola").handleCommand("Hapus kelompok");
    }

    @Test
    public void groupMessageReachesTheGroupsContacts() throws Exception {
        login();
        Peer asep = new Peer("asep");
        try {
            group("Kulawarga").handleCommand("Msg Group");
            type("wilujeng sonten", Constants.CMD_SEND);
            assertTrue(asep.expect("MSG|ujang@ngobrol").endsWith("|wilujeng sonten"));
            // After sending, an info screen reports which contacts got the message.
            until("the report", () -> Twogo.infoScreen.isShown() && shown(Twogo.infoScreen).contains("Dikintun ka Asep"));
        } finally {
            asep.close();
        }
    }
}

/** Helpers of the job tests: what a screen shows, and typing as the user does. */
abstract class Jobs {
    /**
     * A Peer that first waits until the user is fully logged out, so that a lingering logout
     * cannot undo its login. Its password is the name with 123 appended.
     */
    static class Peer extends Harness.Peer {
        final String name;

        Peer(String name) throws Exception {
            // loggedOut runs before the socket opens and returns the name, which is why it can
            // stand in the super call.
            super(loggedOut(name), name + "123");
            this.name = name;
        }

        /** Closes the link and waits till the logout has landed, so the next test finds the peer offline. */
        void close() throws Exception {
            super.close();
            loggedOut(name);
        }
    }

    /** Waits till a peer of that name is out on the server and in ujang's list, so a late logout cannot follow a new login. */
    static String loggedOut(String name) throws Exception {
        Harness.start();
        // The app side is checked only while ujang's link is in state 1 and the buddy exists;
        // otherwise the server side alone decides.
        until(name + " logged out", () -> ChatServer.users.get(name).conn == null && (buddy(name) == null
                || Twogo.connection == null || Twogo.connection.getState() != 1 || buddy(name).statusChar == Constants.STATUS_DEFAULT));
        return name;
    }

    static void login() throws Exception {
        Harness.login("ujang", "ujang123", false);
    }

    static void until(String what, Harness.Check c) throws Exception {
        Harness.waitFor(what, c);
    }

    static Buddy buddy(String name) {
        return ChatEntry.getChatByName(name + "@ngobrol");
    }

    /**
     * Unlike buddy, this lookup can return a FriendRequest, which the request tests rely on.
     */
    static ChatEntry entry(String name) {
        return ChatEntry.getEntryByName(name + "@ngobrol");
    }

    static ContactGroup group(String name) {
        return ContactGroup.findByName(name);
    }

    /**
     * Opens the contact list from the home screen first, so the text read is that of the list as
     * it is currently built.
     */
    static String list() throws Exception {
        Harness.home("Daftar Babaturan");
        return shown(Twogo.contactList);
    }

    /** ujang's contact on the stand-in server: {nick, group}. */
    static String[] server(String contact) {
        return ChatServer.users.get("ujang").contacts.get(contact);
    }

    /** Title and every text the screen's items draw, one per line. */
    static String shown(BaseScreen s) throws Exception {
        StringBuilder b = new StringBuilder(s.title + "\n");
        for (int i = 0; i < s.size(); i++) {
            Item it = s.getItem(i); // null when the link's thread rebuilt the screen meanwhile; the wait reads again
            // Walks each item's class up to Object and collects every instance String field, plus
            // String arrays joined with no separator; for a null item the loop runs zero times.
            for (Class<?> c = it == null ? Object.class : it.getClass(); c != Object.class; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields()) {
                    f.setAccessible(true);
                    // Static fields are skipped, since they would repeat the same value for every
                    // item.
                    Object v = Modifier.isStatic(f.getModifiers()) ? null : f.get(it);
                    b.append(v instanceof String ? v + "\n" : v instanceof String[] ? String.join("", (String[]) v) + "\n" : "");
                }
        }
        return b.toString();
    }

    /** Types into the text box on screen and presses the command (OK, Kintun...). */
    static void type(String text, Command c) throws Exception {
        // The TextBox appears only after the app handles the preceding action, so the test waits
        // for it before casting.
        until("a text box", () -> Twogo.display.getCurrent() instanceof TextBox);
        TextBox box = (TextBox) Twogo.display.getCurrent();
        box.setString(text);
        // MIDP offers no public getter for a Displayable's listener, so it is read by reflection
        // and called just as pressing the command would.
        Method m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        ((CommandListener) m.invoke(box)).commandAction(c, box);
        // Waiting until the box leaves the display ensures the command was handled before the
        // caller goes on.
        until("the canvas", () -> Twogo.display.getCurrent() != box);
    }

    /** Edits the form's first text fields in order, then fires the button. */
    static void fill(BaseScreen form, String button, String... texts) throws Exception {
        for (int i = 0; i < texts.length; i++) {
            ((TextInputItem) form.getItem(i)).edit();
            type(texts[i], Constants.CMD_OK);
        }
        Harness.pick(form, button);
    }
}
