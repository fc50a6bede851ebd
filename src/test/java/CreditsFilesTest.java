/*
 * Covers GoCredits and uploads through the running app: the credit offers and buying, giving
 * credits to euis, a camera profile picture, and sending a file. Tests log in through Harness.home
 * or Harness.login, and reuse RoomsTest's fill, reply and text helpers to enter values and check
 * the app's reports. euis is played by a socket peer, and finally blocks give the credits back and
 * delete the file, so reruns start from the same state.
 */
import static org.junit.Assert.*;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** GoCredits (offers, buying, giving) and uploads (profile picture, a file to a contact). */
public class CreditsFilesTest {

    @Test
    public void getGoCreditsListsOffersAndBuyingLeavesTheBalance() throws Exception {
        Harness.home("Get GoCredits");
        GetCreditsScreen s = Twogo.creditsScreen;
        // The offers come from the server, so both known rows are awaited before any row is
        // picked.
        Harness.waitFor("the offers", () -> s.getItem("Get 50 (SMS Operator)") != null
                && s.getItem("Get GoCredits Manually") != null);
        Harness.pick(s, "Get 100 (Transfer Bank)");
        // The expected report quotes the balance from AppSettings unchanged.
        RoomsTest.reply("teu dibeuli. Saldo anjeun tetep " + AppSettings.goCredits + ".");
    }

    @Test
    public void givingCreditsMovesBalanceToThePeer() throws Exception {
        Harness.Peer euis = new Harness.Peer("euis", "euis123");
        try {
            Harness.login("ujang", "ujang123", false);
            UserChat c = (UserChat) ChatEntry.getEntryByName("euis@ngobrol");
            c.handleCommand("Obrolan");
            c.getChatWindow().sendCommand("Masihan GoCredits");
            RoomsTest.fill((TextInputItem) Twogo.credits.getItem(0), "5");
            Harness.pick(Twogo.credits, "Masihan");
            // The receiver must get an FT line carrying R, the amount 5 and 0.
            assertEquals("FT|ujang@ngobrol|R|5|0", euis.expect("FT"));
            RoomsTest.reply("5 kiridit dikintun ka Euis");
        } finally {
            // euis gives the 5 credits back with GV, and the test waits for MB, so the balance is
            // the same for later tests.
            euis.send("GV|ujang@ngobrol|5");
            euis.expect("MB");
            euis.close();
        }
    }

    @Test
    public void cameraProfilePictureIsUploadedAndServedBack() throws Exception {
        Image old = AppSettings.getAvatar();
        Harness.home("Profil Abdi");
        ProfileScreen p = Twogo.profileScreen;
        Harness.waitFor("the profile", () -> p.getItem("Edit") != null);
        p.sendCommand("Profil Pic tina kamera");
        Harness.waitFor("the camera", () -> Twogo.display.getCurrent() == CameraCanvas.INSTANCE);
        // The left soft key takes the shot on the camera; the preview dialog that follows is
        // accepted with the same key.
        CameraCanvas.INSTANCE.keyPressed(DisplayCanvas.softKeyLeftCode);
        Harness.waitFor("the preview", () -> Twogo.dialog.isShown() && "Tingaliken".equals(Twogo.dialog.title));
        Harness.key(DisplayCanvas.softKeyLeftCode);
        Harness.waitFor("the new picture", () -> AppSettings.getAvatar() != null && AppSettings.getAvatar() != old);
        assertEquals(48, AppSettings.getAvatar().getWidth()); // the small picture of the 160x120 shot
        // The new avatar must also be cached under ujang's user id.
        assertTrue(ImageLoader.isCached(AppSettings.getUserId()));
        // The picture's row is as high as the picture, so it covers no row below.
        Harness.waitFor("the row's height", () -> ((SizedItem) p.getItem(0)).height >= AppSettings.getAvatar().getHeight() + 6);
    }

    @Test
    public void aFileReachesThePeer() throws Exception {
        Harness.Peer euis = new Harness.Peer("euis", "euis123");
        try {
            Harness.login("ujang", "ujang123", false);
            // A 3000-byte file of zeros is written under the root c, so the picker has something
            // to send.
            FileConnection f = (FileConnection) Connector.open("file:///c/catetan.txt");
            if (!f.exists()) {
                f.create();
            }
            OutputStream out = f.openOutputStream();
            out.write(new byte[3000]);
            out.close();
            f.close();
            UserChat c = (UserChat) ChatEntry.getEntryByName("euis@ngobrol");
            c.handleCommand("Obrolan");
            c.getChatWindow().sendCommand("Masihan File");
            Harness.waitFor("the file picker", () -> "Pilih File".equals(DisplayCanvas.getCurrentScreen().title));
            Harness.pick(DisplayCanvas.getCurrentScreen(), "c/");
            Harness.pick(DisplayCanvas.getCurrentScreen(), "catetan.txt");
            // Only the prefix up to F|3| is checked; the rest of the FT line is left open.
            assertTrue(euis.expect("FT|ujang@ngobrol").startsWith("FT|ujang@ngobrol|F|3|"));
            assertEquals("Kintun file", RoomsTest.text(c.getChatWindow().getItem(c.getChatWindow().size() - 1)));
        } finally {
            euis.close();
            FileConnection f = (FileConnection) Connector.open("file:///c/catetan.txt");
            // The file is removed even when the test fails, so reruns start without it.
            f.delete();
            f.close();
        }
    }
}
