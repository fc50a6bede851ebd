/*
 * Exercises group chats from both ends, with euis as a socket peer. As owner, ujang creates a
 * group with key 7, invites euis, renames the group, kicks euis and leaves. As invitee, ujang is
 * added to a group that euis creates on the server, and euis then renames it and kicks ujang. Each
 * step checks either the protocol line euis receives or what the chat screen shows, through
 * RoomsTest's helpers, and euis is closed in finally.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Group chats, from the owner's side and from an invitee's. */
public class GroupChatTest {

    @Test
    public void ownerCreatesInvitesRenamesKicksAndLeaves() throws Exception {
        // Jobs.Peer waits until euis is logged out before connecting, so the online status awaited
        // below comes from this login.
        Harness.Peer euis = new Jobs.Peer("euis");
        try {
            Harness.home("Obrolan Hirup");
            Buddy e = (Buddy) ChatEntry.getEntryByName("euis@ngobrol");
            Harness.waitFor("euis online", () -> e.statusChar == Constants.STATUS_AVAILABLE);
            // The count is taken before key 7, so the wait can tell the new group from those that
            // already exist; the new group is the last element.
            int before = Twogo.groupChats.size();
            Harness.key('7');
            Harness.waitFor("the new group chat", () -> Twogo.groupChats.size() > before
                    && DisplayCanvas.getCurrentScreen() == ((GroupChat) Twogo.groupChats.lastElement()).getChatScreen());
            GroupChat g = (GroupChat) Twogo.groupChats.lastElement();
            ChatScreen chat = g.getChatScreen();
            // The owner's menu must offer kicking; the invitee test checks that it doesn't.
            assertTrue(RoomsTest.offers(chat, "Tajong Pengguna"));

            chat.sendCommand("Undang");
            Harness.pick(Twogo.userActions, "Euis");
            assertEquals("CPI|" + g.id + "|Ujang", euis.expect("CPI"));
            euis.send("CM|" + g.id + "|aya naon");
            Harness.waitFor("the peer's line", () -> RoomsTest.shows(chat, "euis: aya naon"));

            chat.sendCommand("UbahNami Kelompok");
            RoomsTest.fill((TextInputItem) Twogo.renameForm.getItem(0), "Sobat");
            Harness.pick(Twogo.renameForm, "Simpen");
            assertEquals("CPN|" + g.id + "|Sobat", euis.expect("CPN"));
            assertEquals("Sobat", chat.title);

            chat.sendCommand("Tajong Pengguna");
            Harness.pick(Twogo.userActions, "euis");
            assertEquals("CPK|" + g.id, euis.expect("CPK"));
            Harness.waitFor("the kick note", () -> RoomsTest.shows(chat, "Euis ditajong ku Ujang"));
            // leave closes the group under its new name, after which findGroup no longer knows the
            // id.
            RoomsTest.leave(g, "Sobat");
            assertNull(GroupChat.findGroup(g.id));
        } finally {
            euis.close();
        }
    }

    @Test
    public void aPeersInviteOpensTheGroupAndItsKickClosesIt() throws Exception {
        Harness.Peer euis = new Harness.Peer("euis", "euis123");
        try {
            Harness.login("ujang", "ujang123", false);
            euis.send("CPC");
            // The CPC reply carries the new group's id after its first four characters, 'CPC|'.
            String id = euis.expect("CPC").substring(4);
            euis.send("CPI|" + id + "|ujang");
            Harness.waitFor("the invite", () -> GroupChat.findGroup(id) != null
                    && DisplayCanvas.getCurrentScreen() == GroupChat.findGroup(id).getChatScreen());
            ChatScreen chat = GroupChat.findGroup(id).getChatScreen();
            // Without a name, the invitee's title is built from the inviting peer's nick.
            assertEquals("Kelompok obrolan Jeung Euis", chat.title);
            assertFalse(RoomsTest.offers(chat, "Tajong Pengguna"));
            RoomsTest.type(() -> chat.sendCommand("Write"), Twogo.textInput, Constants.CMD_SEND, "hatur nuhun");
            // The outgoing line puts ujang's name between the group id and the text.
            assertEquals("CM|" + id + "|ujang|hatur nuhun", euis.expect("CM|" + id + "|ujang"));
            euis.send("CPN|" + id + "|Baraya");
            Harness.waitFor("the new name", () -> "Baraya".equals(chat.title));

            euis.send("CPK|" + id + "|ujang");
            // A kick of ujang must drop the group and return to the chat list.
            Harness.waitFor("the kick", () -> GroupChat.findGroup(id) == null
                    && DisplayCanvas.getCurrentScreen() == Twogo.chatListScreen);
        } finally {
            euis.close();
        }
    }
}
