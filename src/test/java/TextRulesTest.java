import static org.junit.Assert.*;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Rules of the text the user types and reads: templates, multi-tap, markup, roster order, address book. */
public class TextRulesTest {
    @Test
    public void templatesInterleavePiecesAndValues() {
        assertEquals("Euis Ayena atos Aya.", MessageTemplates.format(0, new String[] {"Euis", "Aya"}));
        // Fewer values than slots: the remaining pieces follow as they are.
        assertEquals("X Ayena atos .", MessageTemplates.format(0, new String[] {"X"}));
        assertEquals("Pindah a Ti ", MessageTemplates.format(2, new String[] {"a"}));
    }

    @Test
    public void multiTapCyclesKeysAndCapitalisesSentenceStarts() throws Exception {
        Harness.start();
        T9TextInput t = BaseScreen.inputBox;
        boolean t9 = BaseScreen.fullKeyboard;
        int mode = t.caseMode;
        BaseScreen.fullKeyboard = false;
        t.caseMode = t.cursor = t.tapIndex = t.lastKey = 0;
        t.text = new StringBuffer();
        try {
            assertEquals("H", type(t, "44")); // text start: upper case, second tap replaces
            assertEquals("H,", type(t, "11"));
            assertEquals("H,7", type(t, "77777")); // after a word break: lower case; 5th tap is the digit
            assertEquals("H,p", type(t, "7")); // 6th tap wraps to the first letter
            t.onKeyTimeout();
            t.onKeyTimeout();
            assertEquals("H,pp", type(t, "7")); // after two quiet ticks the same key adds a character
            assertEquals("H,pp*p", type(t, "*7")); // so does it after another key
            assertEquals("H,pp*p. Bd", type(t, "1 223")); // after a sentence end and spaces: upper case, then lower
            assertEquals("H,pp*p. Bd  55", type(t, "  ###55")); // space never cycles; mode 3 types the digit
        } finally {
            BaseScreen.fullKeyboard = t9;
            t.caseMode = mode;
            t.cursor = t.tapIndex = t.lastKey = 0;
            t.text = new StringBuffer();
        }
    }

    private static String type(T9TextInput t, String keys) {
        for (char c : keys.toCharArray()) {
            t.handleKey(c == ' ' ? DisplayCanvas.spaceKeyCode : c == '#' ? DisplayCanvas.textModeKeyCode : c, 0);
        }
        return t.text.toString();
    }

    @Test
    public void markupWrapsTheLastWordWhenItFits() throws Exception {
        Harness.start();
        assertEquals("hi *there*", format("hi there", 10, Constants.CMD_BOLD));
        assertEquals("_hello_", format("hello", 20, Constants.CMD_UNDERLINE));
        assertEquals("a /b/", format("a b", 20, Constants.CMD_ITALIC));
        assertEquals("~x~", format("x", 20, Constants.CMD_STRIKE));
        assertEquals("hi there", format("hi there", 9, Constants.CMD_BOLD)); // two more would pass the maximum
        assertEquals("", format("", 20, Constants.CMD_BOLD));
    }

    @Test
    public void markupHidesPairedMarksAndStylesTheWordsBetween() throws Exception {
        // Each word of a two-word sender tag is bold on its own, the space between stays plain.
        assertEquals("H1111H0H11111H000", styles("*Neng* *Euis:* hi"));
        // A mark with a space after it (a bullet) or without its closing mark is text.
        assertEquals("00000000H1111H", styles("* Mulai *Menu*"));
        assertEquals("000000", styles(" * The"));
        assertEquals("0000", styles("*a *"));
        assertEquals("H4444H0H2H0H8H", styles("_7788_ /i/ ~s~"));
        // An emoticon code is one picture place (E, its other characters hidden); its marks are text.
        Harness.start();
        String text = "*halo* :-) (*)";
        assertEquals("H1111H0EHH0EHH", styles(text));
        assertEquals("H11EHH11H", styles("*a (*) b*"));
        int full = TextUtil.styled(Theme.textFont, 1).stringWidth("halo") + 2 * Theme.textFont.charWidth(' ')
                + ImageCache.getSmiley(":-)").getWidth() + ImageCache.getSmiley("(*)").getWidth();
        assertEquals(1, TextUtil.wrap(text, Theme.textFont, null, null, 0, full, TextUtil.markup(text)).length);
        assertArrayEquals(new String[] {"*halo* :-) ", "(*)"}, TextUtil.wrap(text, Theme.textFont, null, null, 0, full - 1, TextUtil.markup(text)));
    }

    private static String styles(String text) {
        StringBuffer b = new StringBuffer();
        int[] styles = TextUtil.markup(text);
        for (int i = 0; i < styles.length; i++)
            b.append((styles[i] & TextUtil.HIDDEN) != 0 ? "H" : (styles[i] & TextUtil.SMILEY) != 0 ? "E" : String.valueOf(styles[i]));
        return b.toString();
    }

    private static String format(String text, int max, javax.microedition.lcdui.Command cmd) {
        TextBox box = new TextBox("", text, max, TextField.ANY);
        SendMessageForm.applyFormat(box, cmd);
        return box.getString();
    }

    @Test
    public void rosterKindsComeFromKeysAndEntriesSortByViewText() throws Exception {
        Harness.start();
        // No marker gives the last kind; '_' marks kind 5 only on a native key.
        String[] kinds = {"asep@ngobrol", "a@yahoo.com", "b@gmail.com", "c@msn.com", "d@icq", "e@x", "_r@ngobrol", "_x@yahoo"};
        int[] want = {0, 1, 2, 3, 4, 4, 5, 1};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], want[i], ChatEntry.kindOf(kinds[i]));
        }
        String[] keys = {"zq1@ngobrol", "zq2@yahoo", "zq3@ngobrol", "zq4@gmail", "zq1@ngobrol"};
        String[] titles = {"!b", "!a", "!b", "!B", "!c"};
        try {
            for (int i = 0; i < 4; i++) {
                ChatEntry.addFriend(keys[i], titles[i]);
            }
            assertTrue(ChatEntry.getEntryByName("ZQ1@ngobrol") instanceof TingaliContact);
            assertFalse(ChatEntry.getEntryByName("zq2@yahoo") instanceof TingaliContact);
            // Case-sensitive order; an equal text goes after the one already there.
            assertEquals("zq4@gmail zq2@yahoo zq1@ngobrol zq3@ngobrol", order());
            ChatEntry.addFriend(keys[4], titles[4]); // replaces the entry under that key
            assertEquals("zq4@gmail zq2@yahoo zq3@ngobrol zq1@ngobrol", order());
        } finally {
            for (int i = 0; i < 4; i++) {
                ChatEntry.removeEntry(keys[i]);
            }
        }
    }

    private static String order() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; ChatEntry.getEntry(i) != null; i++) {
            if (ChatEntry.getEntry(i).key.startsWith("zq")) {
                b.append(b.length() == 0 ? "" : " ").append(ChatEntry.getEntry(i).key);
            }
        }
        return b.toString();
    }

    @Test
    public void addressBookJoinsNameWordsAndMatchesExactly() throws Exception {
        Harness.start();
        assertTrue(ContactsReader.loadContacts());
        assertEquals(3, ContactsReader.size());
        assertEquals("Neng Euis Sari ", ContactsReader.getName(1));
        assertEquals("081234567802", ContactsReader.getNumberByName("Neng Euis Sari "));
        assertEquals("+6281122334", ContactsReader.getNumberByName("Dadang "));
        assertNull(ContactsReader.getNumberByName("Neng Euis Sari"));
    }
}
