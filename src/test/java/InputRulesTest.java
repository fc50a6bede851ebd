/*
 * Drives the app's entry fields, its password form and the camera's encoding choice through the
 * running harness, then checks what the user would see. The helpers show a screen on the canvas,
 * select a field and press FIRE so that the field opens the editor box; each assertion then reads
 * that box's constraints and size. OK, BOLD and CANCEL are delivered straight to the field's
 * commandAction, as the box's listener would deliver them. Every test starts the harness first. It
 * puts back the screen, and any setting or system property it changed, in a finally block, so
 * later tests start from the same state.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Rules of the entry fields, the password form and the camera's picture format. */
public class InputRulesTest {
    /**
     * Waits until the canvas is the displayed one before switching, so an editor box left open by
     * an earlier step is gone when the screen changes.
     */
    private static void show(BaseScreen screen) throws Exception {
        DisplayCanvas.showCanvas();
        Harness.waitFor("the canvas", () -> !DisplayCanvas.isOtherScreenShown());
        DisplayCanvas.setCurrentScreen(screen);
    }

    /** FIRE on the field, as the user edits it; returns the shared editor box it opens. */
    private static TextBox editor(BaseScreen screen, TextInputItem item) throws Exception {
        // Shows the screen first, so the FIRE key goes to the canvas and reaches the selected
        // field rather than a box still open.
        show(screen);
        screen.setSelected(item);
        Harness.key(Harness.FIRE);
        // The editor appears after the key is handled, so the display is polled until a TextBox is
        // current instead of being read right after the key.
        Harness.waitFor("the editor", () -> Twogo.display.getCurrent() instanceof TextBox);
        return (TextBox) Twogo.display.getCurrent();
    }

    private static boolean masked(TextBox box) {
        // PASSWORD is a modifier flag outside CONSTRAINT_MASK, so it is tested by its own bit
        // rather than compared with the base constraint.
        return (box.getConstraints() & TextField.PASSWORD) != 0;
    }

    @Test
    public void fieldFlagsPickTheEditorAndOnlyOkChangesTheText() throws Exception {
        Harness.start();
        BaseScreen before = DisplayCanvas.getCurrentScreen(), screen = new BaseScreen("t");
        // The third constructor argument is a flag byte. The assertions below check which editor
        // each value opens: 7 must give a phone box that is not masked, and 19 a masked box.
        TextInputItem phone = new TextInputItem("P", 12, (byte) 7), masked = new TextInputItem("M", 6, (byte) 19);
        TextInputItem readOnly = new TextInputItem("R", 9, (byte) 8), plain = new TextInputItem("T", 20);
        // Trimming is turned on only for this field, so the OK step below can check that
        // surrounding spaces are dropped.
        plain.setTrimSpaces(true);
        for (TextInputItem i : new TextInputItem[] {phone, masked, readOnly, plain}) {
            screen.addItem(i);
        }
        try {
            TextBox box = editor(screen, phone); // phone wins over masked and numeric
            // Only the base constraint is compared, because masking with CONSTRAINT_MASK removes
            // modifier flags such as PASSWORD.
            assertEquals(TextField.PHONENUMBER, box.getConstraints() & TextField.CONSTRAINT_MASK);
            assertFalse(masked(box));
            // The box's maximum size comes from the field's length argument, 12 here.
            assertEquals(12, box.getMaxSize());
            assertTrue(masked(editor(screen, masked))); // masked wins over numeric
            phone.setMasked(true); // the setters keep the kinds exclusive
            assertTrue(masked(editor(screen, phone)));

            show(screen);
            screen.setSelected(readOnly);
            Harness.key(Harness.FIRE);
            // No editor is expected, so there is nothing to wait for; a fixed pause gives the key
            // time to act before the check that no other screen is shown.
            Thread.sleep(200);
            assertFalse("a read-only field opens no editor", DisplayCanvas.isOtherScreenShown());

            box = editor(screen, plain);
            box.setString("  hi  ");
            // OK goes straight to the field; with trimming on, "  hi  " becomes "hi".
            plain.commandAction(Constants.CMD_OK, box);
            assertEquals("hi", plain.getText());
            assertEquals("", box.getString()); // the shared box is emptied for the next field
            // After OK, the field's own screen is current again.
            assertSame(screen, DisplayCanvas.getCurrentScreen());
            // With formatting shown the box carries a BOLD command. Sending BOLD and then CANCEL
            // must leave the text at "hi", so neither step commits "zz".
            plain.setShowFormatting(true);
            box = editor(screen, plain);
            box.setString("zz");
            plain.commandAction(Constants.CMD_BOLD, box);
            plain.commandAction(Constants.CMD_CANCEL, box);
            assertEquals("hi", plain.getText());
        } finally {
            // Restores the screen that was current before the test, whether or not an assertion
            // failed.
            show(before);
        }
    }

    /** Types the old, new and confirm passwords into the form's masked fields. */
    private static String fill(PasswordForm f, String... texts) throws Exception {
        // The form's first three items are the old, new and confirm fields in that order, so texts
        // must hold at least three strings.
        for (int i = 0; i < 3; i++) {
            TextInputItem item = (TextInputItem) f.getItem(i);
            TextBox box = editor(f, item);
            assertTrue(masked(box));
            box.setString(texts[i]);
            item.commandAction(Constants.CMD_OK, box);
        }
        // The result is compared with the form's error messages, or with null when the entries are
        // accepted.
        return f.validate();
    }

    @Test
    public void passwordFormNeedsTheOldPasswordAndAConfirmedNewOne() throws Exception {
        Harness.start();
        BaseScreen before = DisplayCanvas.getCurrentScreen();
        PasswordForm f = SettingsMenu.passwordForm;
        String old = AppSettings.password;
        try {
            // After reset, the right soft key must leave the form for the settings menu; the form
            // is reset again before it is filled.
            f.reset();
            Harness.key(DisplayCanvas.softKeyRightCode); // Balik
            assertSame(Twogo.settingsMenu, DisplayCanvas.getCurrentScreen());
            f.reset();
            // Each case fills all three fields and breaks one rule: a wrong old password, an empty
            // new one, or a confirmation that differs.
            assertEquals("Sandi Hebeul Cocok.", fill(f, old + "x", "abc", "abc"));
            assertEquals("Sandi Anyar teu menang kosong.", fill(f, old, "", ""));
            assertEquals("Konfirmasi Sandi teu cocok.", fill(f, old, "abc", "abd"));
            // Item 3 is the submit entry. Firing it while the mismatched entries are still in
            // place must show the info screen titled Error and keep the stored password.
            f.setSelected(3);
            Harness.key(Harness.FIRE); // Terasken
            assertSame(Twogo.infoScreen, DisplayCanvas.getCurrentScreen());
            assertEquals("Error", Twogo.infoScreen.title);
            assertEquals(old, AppSettings.password);
            // The correct old password with a matching new one passes validate; the form is not
            // submitted in this step.
            assertNull(fill(f, old, "abc", "abc"));
        } finally {
            AppSettings.password = old;
            show(before);
        }
    }

    @Test
    public void cameraTakesTheNarrowestJpegElseTheFirstJpeg() throws Exception {
        Harness.start();
        // chooseEncoding and snapshotType are private statics, so they are reached by reflection
        // and the method is invoked with a null target.
        Method choose = CameraCanvas.class.getDeclaredMethod("chooseEncoding");
        Field type = CameraCanvas.class.getDeclaredField("snapshotType");
        choose.setAccessible(true);
        type.setAccessible(true);
        // Each case holds the space-separated encodings property and the expected choice. In the
        // first case jpeg, JPEG and jpg all count while png does not, so the 160 wins over 320 and
        // 640. Without widths, or with a width that does not parse, the first JPEG entry is taken.
        // With no JPEG at all the result is null.
        String[][] cases = {
            {"encoding=png&width=80 encoding=jpeg&width=640 encoding=JPEG&width=160 encoding=jpg&width=320",
                "encoding=JPEG&width=160"},
            {"encoding=png encoding=jpeg&quality=80 encoding=jpg", "encoding=jpeg&quality=80"},
            {"encoding=jpeg&width=x encoding=jpeg&width=160", "encoding=jpeg&width=x"}, // a bad width: first JPEG
            {"encoding=png encoding=gif", null},
        };
        try {
            for (String[] c : cases) {
                System.setProperty("video.snapshot.encodings", c[0]);
                choose.invoke(null);
                // The property string doubles as the failure message, so it names the case that
                // failed.
                assertEquals(c[0], c[1], type.get(null));
            }
        } finally {
            System.clearProperty("video.snapshot.encodings"); // the harness does not set it
        }
    }
}
