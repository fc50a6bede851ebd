/*
 * Follows screens built from what the server sends: a style's preview and stepwise download, a
 * gateway form whose fields are sent and answered, and a chatmix offer that opens a chat. Each
 * test starts from home and reads its results through RoomsTest's helpers. The chatmix test
 * restores dede's pending friend request afterwards.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs the server describes: style downloads, a gateway's form, chatmix offers. */
public class ServerMenusTest {

    @Test
    public void stylePreviewAndSaveDownloadsInSteps() throws Exception {
        Harness.home("Pengaturan");
        Harness.pick(Twogo.settingsMenu, "Gentos Gaya");
        Harness.pick(Twogo.stylezHandler, "Kembang");
        // The preview dialog must show the style's name, its cost and its description together
        // before Save is pressed.
        Harness.waitFor("the preview", () -> Twogo.dialog.isShown() && RoomsTest.shows(Twogo.dialog, "Preview of Kembang")
                && RoomsTest.shows(Twogo.dialog, "Cost: Gratis") && RoomsTest.shows(Twogo.dialog, "Warna koneng"));
        // The left soft key saves the style.
        Harness.key(DisplayCanvas.softKeyLeftCode);
        // Save shows ProgressScreen; only the server's last SPG step brings the page back.
        Harness.waitFor("the download", () -> DisplayCanvas.getCurrentScreen() == Twogo.stylezHandler);
        // A finished download returns to the style page and leaves no info message up.
        assertFalse(Twogo.infoScreen.isShown());
    }

    @Test
    public void gatewayFormSendsItsFieldsAndShowsTheReply() throws Exception {
        Harness.home("Pengaturan");
        Harness.pick(Twogo.settingsMenu, "Gateways");
        Harness.pick(Twogo.gatewaysScreen, "Surelek");
        // Waits for both the title and the Asup item, so the fields are in place before they are
        // filled.
        Harness.waitFor("the form", () -> "Gerbang Surelek".equals(DisplayCanvas.getCurrentScreen().title)
                && DisplayCanvas.getCurrentScreen().getItem("Asup") != null);
        BaseScreen form = DisplayCanvas.getCurrentScreen();
        RoomsTest.fill((TextInputItem) form.getItem(0), "ujang@surelek");
        RoomsTest.fill((TextInputItem) form.getItem(1), "rusiah");
        Harness.pick(form, "Asup");
        // The server's reply echoes the address that was entered.
        RoomsTest.reply("Katampi: Alamat surelek ujang@surelek, Sandi");
    }

    @Test
    public void chatmixListsOffersAndTakingOneOpensTheChat() throws Exception {
        try {
            Harness.home("Chatmix");
            Harness.pick(Twogo.chatListForm, "Urang Sumedang, 19");
            Harness.waitFor("the chat with dede", () -> ChatEntry.getEntryByName("dede@ngobrol") instanceof UserChat
                    && DisplayCanvas.getCurrentScreen() == ((UserChat) ChatEntry.getEntryByName("dede@ngobrol")).chatWindow);
            // The chat must open without leaving the busy flag set.
            assertFalse(BaseScreen.blocking);
            DisplayCanvas.setCurrentScreen(Twogo.chatListScreen);
            int rows = 0;
            // Counts the chat-list rows tagged Dede; exactly one means the chat row exists and the
            // request row is gone.
            for (int i = 0; i < Twogo.chatListScreen.size(); i++) rows += "Dede".equals(Twogo.chatListScreen.getItem(i).tag) ? 1 : 0;
            assertEquals("dede's chat, and no request left", 1, rows);
        } finally {
            // Taking dede's offer accepted dede's pending request: put it back as it was.
            if (!(ChatEntry.getEntryByName("dede@ngobrol") instanceof UserChat)) {
                // Nothing needs restoring when no chat with dede was made.
                return;
            }
            Harness.Peer dede = new Harness.Peer("dede", "dede123");
            // Deleting the contact sends the peer a U status. dede then adds ujang again, which
            // shows up as a friend request once more.
            ChatEntry.getEntryByName("dede@ngobrol").delete(true);
            dede.expect("ST|ujang@ngobrol|U");
            dede.send("AB|ujang@ngobrol|Ujang|Babaturan|0|0");
            Harness.waitFor("dede's request", () -> ChatEntry.isFriendRequest("dede@ngobrol"));
            dede.close();
        }
    }
}
