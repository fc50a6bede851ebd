/*
 * Runs the profile screens for the user and for a contact, the settings entries and the shortcut
 * keys, logged in as ujang against the local server. It checks what the screens show, what reaches
 * the server and a peer, and which settings survive a reload from storage. Helpers open a settings
 * entry from home, wait for a screen to finish painting and loading, and pick an option on a
 * settings picker. Every test that changes a stored setting or a value on the server puts it back
 * in a finally block, so later tests see the original values.
 */
import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Own and contact profiles, the settings menu and the shortcuts, as ujang. */
public class ProfileSettingsTest extends Jobs {
    /**
     * Starts from home each time, so the entry is reached the same way whatever screen was
     * current.
     */
    static void settings(String entry) throws Exception {
        Harness.home("Pengaturan");
        Harness.pick(Twogo.settingsMenu, entry);
    }

    /** Waits for the screen to be up and done loading; asserts it shows each field as a line. */
    static void ready(BaseScreen s, String... fields) throws Exception {
        // The switch's paint runs showNotify, which may start a load (busy): let the queued paint run first.
        CountDownLatch painted = new CountDownLatch(1);
        // The latch opens only when the display thread reaches this call, which is queued after
        // the paint that is already pending.
        Twogo.display.callSerially(painted::countDown);
        assertTrue("the paint", painted.await(10, TimeUnit.SECONDS));
        // Both the switch and the end of the blocking load are required; checking only the screen
        // could pass while data is still arriving.
        until("the screen", () -> DisplayCanvas.getCurrentScreen() == s && !BaseScreen.blocking);
        // Each field must be a whole line: the newlines on both sides stop a match inside a longer
        // value.
        for (String f : fields)
            assertTrue(f, shown(s).contains("\n" + f + "\n"));
    }

    @Test
    public void ownProfileShowsOwnFields() throws Exception {
        login();
        Harness.home("Profil Abdi");
        ready(Twogo.profileScreen, "Ujang", "ujang", "Lalaki", "24", "Bandung", "Jomblo", "Kabogoh", "Ujang_BDG");
    }

    @Test
    public void roomNicknameFromSettingsStaysOverTheServersProfile() throws Exception {
        login();
        try {
            settings("Pengaturan Obrolan");
            ((TextInputItem) SettingsMenu.chatForm.getItem(1)).edit(); // NamiGeroan
            // Item 1 of the chat form was opened for editing just above; OK stores the new room
            // nickname.
            type("Ujang_Anyar", Constants.CMD_OK);
            Harness.home("Profil Abdi"); // PO brings the server's profile
            ready(Twogo.profileScreen, "Ujang_Anyar");
        } finally {
            // Sets the nickname back to the account's value and saves it for later tests.
            AppSettings.roomName = "Ujang_BDG";
            AppSettings.save();
        }
    }

    @Test
    public void statusTextGoesToTheServerAndTheWatchers() throws Exception {
        Peer euis = new Peer("euis");
        login();
        Harness.home("Profil Abdi");
        ready(Twogo.profileScreen);
        try {
            Twogo.profileScreen.sendCommand("Nyerat Status");
            type("di kantor", Constants.CMD_OK);
            // The peer receives the change as an STU line with ujang's id and the new text, which
            // shows that it went through the server.
            euis.expect("STU|ujang@ngobrol||1|di kantor");
            until("the new status", () -> shown(Twogo.profileScreen).contains("\ndi kantor\n"));
        } finally {
            // Restores the status on the server by sending STU directly, and confirms it at the
            // peer before the peer disconnects.
            Twogo.connection.send("STU", "Nuju di imah");
            euis.expect("STU|ujang@ngobrol||1|Nuju di imah");
            euis.close();
        }
    }

    @Test
    public void contactProfileShowsTheirFields() throws Exception {
        login();
        // Opens the contact's profile through its view's command; the same profile screen then
        // shows euis's fields.
        buddy("euis").getView().handleCommand("Tingali Profil");
        ready(Twogo.profileScreen, "Euis", "euis", "Awewe", "22", "Garut", "Bobogohan");
    }

    @Test
    public void passwordChangeReachesTheServer() throws Exception {
        login();
        try {
            settings("Gentos Sandi");
            // Changes the password from ujang123 to anyar99. Afterwards both the server's account
            // and the stored setting must hold the new value.
            fill(SettingsMenu.passwordForm, "Terasken", "ujang123", "anyar99", "anyar99");
            until("the reply", () -> shown(Twogo.infoScreen).contains("Sandi tos digentos."));
            assertEquals("anyar99", ChatServer.users.get("ujang").pass);
            assertEquals("anyar99", AppSettings.password);
        } finally {
            DisplayCanvas.setCurrentScreen(Twogo.mainScreen);
            // Sends the change request straight to the server to restore the old password, then
            // waits for its confirmation so that later logins with ujang123 work.
            Twogo.connection.send("SPS", "ujang123");
            AppSettings.password = "ujang123";
            AppSettings.save();
            until("restored", () -> Twogo.infoScreen.isShown() && shown(Twogo.infoScreen).contains("Sandi tos digentos."));
        }
    }

    /** Picks the option of the settings entry's picker at that index. */
    static TextPickerItem choose(String entry, int picker, String option) throws Exception {
        settings(entry);
        TextPickerItem p = (TextPickerItem) DisplayCanvas.getCurrentScreen().getItem(picker);
        // A null option only opens the entry and returns the picker, so its current text can be
        // read.
        if (option != null)
            p.handleCommand(option);
        return p;
    }

    @Test
    public void onlineOnlyHidesOfflineContactsAndIsKept() throws Exception {
        Peer euis = new Peer("euis");
        login();
        until("euis on, asep off", () -> buddy("euis").statusChar == Constants.STATUS_AVAILABLE
                && buddy("asep").statusChar == Constants.STATUS_DEFAULT);
        try {
            // Option Nya on picker 0 turns on online-only, so the offline Kang Asep leaves the
            // list while Euis stays.
            choose("Pengaturan Umum", 0, "Nya");
            assertTrue(list().contains("\nEuis\n") && !list().contains("\nKang Asep\n"));
            // The flag is cleared in memory and then loaded again; getting true back shows that
            // the choice was saved.
            AppSettings.showFriendsOnline = false;
            AppSettings.load(); // as the next start does
            assertTrue(AppSettings.showFriendsOnline);
        } finally {
            choose("Pengaturan Umum", 0, "Ulah");
            euis.close();
        }
        // Once the option is set back to Ulah, the offline contact is listed again.
        assertTrue(list().contains("\nKang Asep\n"));
    }

    @Test
    public void alertSettingsStoreTheirToggles() throws Exception {
        login();
        try {
            choose("Alert Settings", 3, "Ulah"); // Sora
            // Index 8 is set in memory against the stored choice, so the load below must overwrite
            // it with false.
            AppSettings.toggles[8] = true;
            AppSettings.load();
            assertFalse(AppSettings.toggles[8]);
            // Reopening the entry with no option shows the picker reading Ulah, the saved choice.
            assertEquals("Ulah", choose("Alert Settings", 3, null).getText());
        } finally {
            choose("Alert Settings", 3, "Nya");
        }
        // Picking Nya again sets the same toggle back to true.
        assertTrue(AppSettings.toggles[8]);
    }

    static void presence(String item, Peer euis, String sent) throws Exception {
        settings("Gentos Kahadiran");
        Harness.pick(SettingsMenu.presenceForm, item);
        // The peer receives the change as an ST line, which shows that the pick went to the
        // server.
        euis.expect(sent);
    }

    @Test
    public void presenceMenuSendsSt() throws Exception {
        Peer euis = new Peer("euis");
        login();
        try {
            presence("Sibuk", euis, "ST|ujang@ngobrol|B");
            // The pick also stores the mood letter and returns to the settings menu.
            assertEquals('B', AppSettings.mood);
            assertTrue(Twogo.settingsMenu.isShown());
        } finally {
            presence("Aya", euis, "ST|ujang@ngobrol|A");
            euis.close();
        }
    }

    @Test
    public void shortcutKeysOpenTheirScreensAndOthersDoNothing() throws Exception {
        login();
        BaseScreen[] opens = {Twogo.contactList, Twogo.chatListScreen, Twogo.roomList, Twogo.profileScreen, Twogo.settingsMenu};
        // Each shortcut is '0' followed by a digit starting at '1'. The i-th name must open the
        // i-th screen of opens, so the two arrays have to stay in the same order.
        for (int i = 0; i < Constants.shortcutNames.length; i++) {
            DisplayCanvas.setCurrentScreen(Twogo.mainScreen);
            Harness.key('0');
            Harness.key('1' + i);
            // With no fields given, ready only waits for the target screen and any load it starts.
            ready(opens[i]);
        }
        DisplayCanvas.setCurrentScreen(Twogo.contactList);
        // '0' opens the shortcut bar and the other keys are not bound, so the list stays up and
        // the bar stays visible; the next '0' closes the bar.
        for (char k : "0789*#".toCharArray())
            Harness.key(k);
        assertTrue(Twogo.contactList.isShown() && ShortcutScreen.shortcutsVisible);
        Harness.key('0');
        assertFalse(ShortcutScreen.shortcutsVisible);
    }

    @Test
    public void shortcutPickerStoresTheIndex() throws Exception {
        login();
        String[] names = Constants.shortcutNames;
        try {
            choose("2go Pintas", 0, names[2]);
            // The index is reset in memory, so the load must bring index 2 back from storage.
            Constants.shortcutIndex = 0;
            AppSettings.load();
            assertEquals(names[2], choose("2go Pintas", 0, null).getText());
        } finally {
            choose("2go Pintas", 0, names[0]);
        }
        // Picking the first name again stores index 0.
        assertEquals(0, Constants.shortcutIndex);
    }
}
