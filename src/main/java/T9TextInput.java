/*
 * A text entry bar laid over another screen. show() reserves the bar's height on the origin
 * screen, takes over as that screen's host and starts a 500 ms timer; hide() reverses these steps.
 * handleKey turns key codes into edits (multi-tap letters from digit keys, direct characters,
 * cursor moves, deletion) and into commands. handleCommand hands the finished text to the
 * StatusListener callback or wraps the word at the cursor in a marker. The cursor is the index of
 * the character the caret follows, with -1 meaning before the first, and new characters go in
 * after it.
 */
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class T9TextInput implements ScreenHost, StatusListener
{
    /**
     * Each group lists its letters in tap order, followed by the digit itself. Digit d uses
     * keyGroups[d - 1], so '1' gives punctuation and '9' gives w to z.
     */
    private static final char[] punctuationKeys = { '.', ',', '\'', '?', '!', '1' };
    private static final char[] abcKeys = { 'a', 'b', 'c', '2' };
    private static final char[] defKeys = { 'd', 'e', 'f', '3' };
    private static final char[] ghiKeys = { 'g', 'h', 'i', '4' };
    private static final char[] jklKeys = { 'j', 'k', 'l', '5' };
    private static final char[] mnoKeys = { 'm', 'n', 'o', '6' };
    private static final char[] pqrsKeys = { 'p', 'q', 'r', 's', '7' };
    private static final char[] tuvKeys = { 't', 'u', 'v', '8' };
    private static final char[] wxyzKeys = { 'w', 'x', 'y', 'z', '9' };
    private static final char[][] keyGroups = {
        punctuationKeys, abcKeys, defKeys, ghiKeys, jklKeys, mnoKeys,
        pqrsKeys, tuvKeys, wxyzKeys
    };
    /**
     * Indexed by caseMode: 0 capitalises letters at a sentence start, 1 is upper case, 2 is lower
     * case, and 3 inserts the key's own character.
     */
    private static final String[] caseLabels = { "Abc", "ABC", "abc", "123" };

    /**
     * Returned by getMenuItems; its entries are the command names that handleCommand compares.
     */
    private static final Vector menuItems = new Vector();


    public T9TextInput()
    {
        menuItems.addElement("Kintun");
        menuItems.addElement("Emotikon");
        menuItems.addElement("Bold Word");
        menuItems.addElement("Underline Word");
        menuItems.addElement("Italics Word");
        menuItems.addElement("Strike Word");
        menuItems.addElement("Teujanten");
    }


    public StringBuffer text = new StringBuffer();
    public int cursor = 0;
    /**
     * Set when a digit or space press opens a multi-tap sequence and cleared on every key press;
     * the timer thread reads it.
     */
    public volatile boolean repeatPending = false;
    public int tapIndex = 0;
    /**
     * Key of the open multi-tap sequence. -1 and Integer.MAX_VALUE mean there is no sequence, so
     * the next digit starts a new character.
     */
    public int lastKey = 0;
    public int caseMode = 0;
    /**
     * Recomputed from atSentenceStart for each new multi-tap character, and read by keyToChar in
     * case mode 0.
     */
    public boolean capitalizeNext = true;
    public boolean cursorBlink = true;

    public boolean shown = false;
    private ScreenHost previousScreen;
    private StatusListener callback;
    private BaseScreen screen;
    /**
     * Runs onKeyTimeout while the bar is shown; show() starts it and hide() stops it.
     */
    private Timer timer;
    /**
     * Timer ticks since the last key press; handleKey resets it.
     */
    public volatile int pressCount = 0;


    private void moveCursorLeft()
    {
        cursor--;
        if (cursor < -1) {
            cursor = -1;
        }
    }

    private void moveCursorRight()
    {
        cursor++;
        if (cursor > text.length() - 1) {
            cursor = text.length() - 1;
        }
    }

    private void cycleCaseMode()
    {
        caseMode++;
        if (caseMode > 3) {
            caseMode = 0;
        }
    }

    /**
     * Synchronized because the timer thread reads the flag while key handling writes it.
     */
    private synchronized void setRepeatPending(boolean flag)
    {
        repeatPending = flag;
    }

    private synchronized boolean isRepeatPending()
    {
        return repeatPending;
    }

    /**
     * caseMode and capitalizeNext keep their values.
     */
    private void reset()
    {
        text = new StringBuffer();
        cursor = 0;
        tapIndex = 0;
        lastKey = 0;
    }

    /**
     * Removes the character the caret follows and steps back onto the one before it: "abc" with
     * cursor 2 becomes "ab" with cursor 1. At cursor -1 nothing is removed.
     */
    private void deleteCharAtCursor()
    {
        if (text.length() == 0) {
            return;
        }

        if (cursor < 0) {
            return;
        }

        text.deleteCharAt(cursor);
        moveCursorLeft();
    }

    public void handleKey(int key, int gameAction)
    {
        // Every key press restarts the idle count, and the digit path below sets the pending flag
        // again.
        pressCount = 0;
        setRepeatPending(false);

        if (key == DisplayCanvas.softKeyLeftCode) {
            screen.activate();
            return;
        } else if (((gameAction == Canvas.FIRE) && ((key < 32) || (key > 126))) || (key == 10)) {
            // FIRE with a non-printable code, or code 10, runs the "Kintun" command.
            handleCommand("Kintun");
            return;
        } else if ((key == DisplayCanvas.clearKeyCode)) {
            handleCommand("Teujanten");
            return;
        } else if (key == DisplayCanvas.softKeyRightCode || key == DisplayCanvas.deleteKeyCode || key == 8) {
            // The right soft key, delete or backspace (8) cancels on empty text and otherwise
            // deletes. lastKey changes so that a following digit starts a new character.
            if (text.length() == 0) {
                handleCommand("Teujanten");
                return;
            } else {
                lastKey = key;
                handleCommand("Clear");
                return;
            }
        } else if (key == DisplayCanvas.textModeKeyCode) {
              cycleCaseMode();
              DisplayCanvas.getCurrentScreen().repaint();
              return;
        } else if (key == DisplayCanvas.menuKeyCode) {

        }

        // Codes outside printable ASCII are navigation: LEFT moves back, or cancels on empty text,
        // and RIGHT moves forward.
        if ((key < 32) || (key > 126)) {
            switch (gameAction) {
                case Canvas.LEFT:
                    if (text.length() == 0) {
                        handleCommand("Teujanten");
                        return;
                    } else {
                        lastKey = key;
                        moveCursorLeft();
                        DisplayCanvas.getCurrentScreen().repaint();
                        return;
                    }

                case Canvas.RIGHT:
                    lastKey = key;
                    moveCursorRight();
                    DisplayCanvas.getCurrentScreen().repaint();
                    return;

                default:
                    break;
            }
        }

        if ((key >= 32) && (key <= 126)) {
            // With fullKeyboard, printable keys are inserted directly without multi-tap.
            if (BaseScreen.fullKeyboard) {
                insertChar((char) key);
            } else {
                if (((key >= '0') && (key <= '9')) || (key == DisplayCanvas.spaceKeyCode)) {
                    // Marks the sequence as open, from its first press, so onKeyTimeout can end it
                    // after two quiet ticks.
                    setRepeatPending(true);

                    // Different keys
                    if (key != lastKey) {

                        // In mode 3, or for space, lastKey becomes Integer.MAX_VALUE, so pressing
                        // the same key again adds another character instead of cycling: '5' twice
                        // in mode 3 gives "55".
                        if ((caseMode != 3) && (key != DisplayCanvas.spaceKeyCode)) {
                            lastKey = key;
                        } else {
                            lastKey = Integer.MAX_VALUE;
                        }

                        tapIndex = 0;

                        char toInsert;

                        // Outside mode 3 the space key inserts ' '; in mode 3 keyToChar returns
                        // the key code itself as a character.
                        if (caseMode != 3 && key == DisplayCanvas.spaceKeyCode) {
                            toInsert = ' ';
                        } else {
                            // Check for a sentence boundary
                            if (atSentenceStart()) {
                                capitalizeNext = true;
                            } else {
                                capitalizeNext = false;
                            }

                            // capitalizeNext was decided from the text before this character goes
                            // in, and it stays unchanged for later taps on the same key.
                            toInsert = keyToChar(key);
                        }

                            // Append
                            if (text.length() == 0) {
                                text.append(toInsert);
                            } else if (cursor == text.length() - 1) {
                                text.append(toInsert);
                            } else {
                                text.insert(cursor + 1, toInsert);
                            }
                        moveCursorRight();

                    } else {
                        // Same key again: the next character in the group replaces the one at the
                        // cursor. In mode 2, four presses of '2' give 'a', 'b', 'c', '2', and a
                        // fifth wraps back to 'a'.
                        tapIndex++;

                        char toInsert = keyToChar(key);

                        text.setCharAt(cursor, toInsert);

                    }

                } else {
                    // Other printable keys, such as '*' or '#', skip multi-tap.
                    insertChar((char) key);
                }
            }
        }

        DisplayCanvas.getCurrentScreen().repaint();
    }

    /**
     * Inserts one character after the cursor and moves onto it. Used for direct typing and for
     * text returned from the emoticon screen. It ends a multi-tap sequence, so the next digit
     * press starts a new character.
     */
    private void insertChar(char c)
    {
        tapIndex = 0;
        lastKey = -1;

        if (text.length() == 0) {
            text.append(c);
        } else if (cursor == text.length() - 1) {
            text.append(c);
        } else {
            text.insert(cursor + 1, c);
        }

        moveCursorRight();
    }

    /**
     * Called on each timer tick: toggles the cursor blink and, after two
     * ticks without a key press, ends a pending multi-tap sequence.
     */
    public void onKeyTimeout()
    {
        pressCount++;

        // With a tick every 500 ms, two quiet ticks take about one second. The sequence is closed
        // only if one was open; otherwise pressCount just keeps rising.
        if (pressCount >= 2) {
            if (isRepeatPending()) {
                lastKey = -1;
                pressCount = 0;
            }
        }

        cursorBlink = !cursorBlink;

        DisplayCanvas.getCurrentScreen().repaint();

    }

    /**
     * True when the text is empty, when the cursor is before the first character, or when
     * scanning back over spaces reaches a sentence end or the start.
     */
    public boolean atSentenceStart()
    {
        if (text.length() == 0) {
            return true;
        }

        // Cursor at beginning of text
        if (this.cursor == -1) {
            return true;
        }

        // The first character before the spaces decides: only a sentence end starts a sentence.
        for (int i = cursor; i >= 0; i--) {
            // For "Hi. " with the cursor on the last space, the scan skips the space and
            // TextUtil.isSentenceEnd decides on '.'; text of spaces only gives true.
            if (text.charAt(i) != ' ') {
                return TextUtil.isSentenceEnd(text.charAt(i));
            }
        }

        return true;
    }

    public char keyToChar(int key)
    {
        // In mode 3 the key code itself is the character, so digit keys type digits.
        if (caseMode == 3) {
            return (char) key;
        }

        char c = ' ';
        int index = key - '0';

        try {
            c = keyGroups[index - 1][tapIndex];
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            tapIndex = 0;
            c = keyGroups[index - 1][tapIndex];
        }

        switch (caseMode) {
            case 0:
                if (capitalizeNext && TextUtil.isLetter(c)) {
                    return Character.toUpperCase(c);
                }

                return c;
            case 1:
                return Character.toUpperCase(c);
            case 2:
                return c;
            default:
                return c;
        }
    }

    private String getString()
    {
        return text.toString();
    }

    public void show(BaseScreen originScreen, StatusListener callback)
    {
        shown = true;
        screen = originScreen;
        this.callback = callback;
        // The origin screen's host is saved here and restored by hide.
        previousScreen = screen.getHost();

        originScreen.reserveArea(0, getHeight());
        // viewportOffset is a static shared by all screens, and hide adds the same height back.
        BaseScreen.viewportOffset -= getHeight();

        originScreen.setHost(this);
        originScreen.repaint();

        // A tick every 500 ms blinks the cursor and lets a pause end a multi-tap sequence.
        timer = new Timer();
        // A new timer is made on each show because hide cancels the previous one, and a cancelled
        // Timer cannot schedule again.
        timer.schedule(new TimerTask() {
            public void run()
            {
                onKeyTimeout();
            }
        }, 500, 500);
    }

    public boolean isShown()
    {
        return shown;
    }

    private void hide()
    {
        shown = false;
        timer.cancel();
        BaseScreen.viewportOffset += getHeight();
        screen.releaseArea(0, getHeight());
        screen.setHost(previousScreen);
        screen.repaint();
    }

    public Vector getMenuItems()
    {
        return menuItems;
    }

    public int getHeight()
    {
        // 2=for padding
        return Theme.bodyFont.getHeight() + 2;
    }

    public void paint(Graphics g)
    {
        g.translate(-g.getTranslateX(), -g.getTranslateY());

        // Draw the case label at the top-right corner
        int mainLabelHeight = Theme.labelFont.getHeight();
        // The case label is drawn right-aligned on a filled box at the top of the screen.
        int labelWidth = Theme.labelFont.stringWidth(caseLabels[caseMode]);

        g.setColor(Theme.labelBackground);
        g.fillRect(DisplayCanvas.screenWidth - labelWidth, 0, labelWidth, mainLabelHeight);

        g.setFont(Theme.labelFont);
        g.setColor(Theme.labelText);
        {
            g.drawString(caseLabels[caseMode], DisplayCanvas.screenWidth, 0, Graphics.RIGHT | Graphics.TOP);
        }

        // Draw the input area
        int margin = 3;
        String[] lines = TextUtil.wrap(getString(), Theme.bodyFont, margin, DisplayCanvas.screenWidth - margin);
        int lineHeight = Theme.bodyFont.getHeight();
        // The field's bottom stays at viewportOffset + getHeight(), so the field grows upward with
        // each wrapped line. With three lines of height 12, areaHeight is 38 and the top sits 24
        // pixels above viewportOffset.
        int areaHeight = lineHeight * lines.length + 2;
        int textStart = BaseScreen.viewportOffset + getHeight() - areaHeight;

        TextUtil.drawTextField(g, false, true, 0, textStart, DisplayCanvas.screenWidth - 1, areaHeight, Theme.bodyFont, null);
        textStart += 2;
        g.setColor(Constants.colors[AppSettings.textColorIndex]);
        g.setFont(Theme.bodyFont);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], margin, textStart, Graphics.TOP | Graphics.LEFT);
            textStart += Theme.bodyFont.getHeight();
        }

        if (cursorBlink) {
            // Draw the cursor
            int cursorX = margin;
            // Without text, or with the cursor at -1, the caret stays at the left margin of the
            // first line.
            int cursorY = BaseScreen.viewportOffset + getHeight() - areaHeight + 1;

            if ((cursor != -1) && (text.length() > 0)) {
                // Find out which line the cursor is on
                int remaining = cursor;
                int cursorLine = 0;
                int lengthSum = 0;
                for (int i = 0; i < lines.length; i++) {
                    remaining = remaining - lines[i].length();

                    if (remaining < 0) {
                        cursorLine = i;
                        break;
                    } else {
                        lengthSum = lengthSum + lines[i].length();
                    }
                }

                cursorX += Theme.bodyFont.substringWidth(lines[cursorLine], 0, cursor - lengthSum + 1);
                cursorY += lineHeight * cursorLine;
            }

            g.drawLine(cursorX, cursorY, cursorX, cursorY + lineHeight);
        }
    }

    public void paintSoftKeys(Graphics g)
    {
        // Decide which command to show based on whether there is text
        String leftLabel = "Menu";
        String rightLabel = null;
        // The labels match handleKey: the right soft key cancels on empty text and deletes
        // otherwise.
        if (text.length() == 0) {
            rightLabel = "Teujanten";
        } else {
            rightLabel = "Clear";
        }

        BaseScreen.drawSoftKeys(g, leftLabel, rightLabel, "Kintun");
    }

    /**
     * Surrounds the word at the cursor with the given marker; the cursor
     * is moved to the end of that word.
     */
    public void wrapWord(StringBuffer buffer, char prefix)
    {
        try {
            int start;

            start = cursor;
            // Scans back to the space before the word, or to -1, so start + 1 is the word's first
            // character.
            while ((start >= 0) && (buffer.charAt(start) != ' ')) {
                start--;
            }

            if (++start == 0) {
                buffer.insert(0, prefix);
            } else {
                buffer.insert(start, prefix);
            }

            // Example: "hi there" with the cursor on the 'h' of "there" becomes "hi *there*", and
            // the cursor ends on the closing marker. A cursor before the first character scans
            // from the opening marker.
            if (cursor < 0) {
                cursor = 0;
            }
            while ((cursor < buffer.length()) && (buffer.charAt(cursor) != ' ')) {
                cursor++;
            }

            if (cursor == buffer.length()) {
                buffer.append(prefix);
            } else {
                buffer.insert(cursor, prefix);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleCommand(String command)
    {
        // Commands are matched by reference, so callers must pass the same string literals, which
        // Java interns; an equal string built at run time matches no branch.
        if (command == "Kintun") {
            // The bar is hidden before the callback gets the text, and reset afterwards so the
            // next show starts empty.
            hide();
            callback.acceptText(text.toString());
            reset();
        } else if (command == "Teujanten") {
            callback.finish();
            hide();
        } else if (command == "Clear") {
            deleteCharAtCursor();
            DisplayCanvas.getCurrentScreen().repaint();
        } else if (command == "Emotikon") {
            hide();
            // The emoticon screen reports back through acceptText, which shows the bar again.
            Twogo.emoticonScreen.show(this);
        } else if (command == "Bold Word") {
            wrapWord(text, '*');
        } else if (command == "Italics Word") {
            wrapWord(text, '/');
        } else if (command == "Underline Word") {
            wrapWord(text, '_');
        } else if (command == "Strike Word") {
            wrapWord(text, '~');
        }
    }
    public void onPause(){}
    public void acceptText(String text)
    {
        // Each character is inserted on its own, so the caret ends after the last one and any
        // multi-tap sequence is closed.
        for (int i = 0; i < text.length(); i++) {
            insertChar(text.charAt(i));
        }

        DisplayCanvas.setCurrentScreen(screen);
        // Shows the bar again with the same callback, balancing the hide done before the emoticon
        // screen opened.
        show(screen, callback);
    }
    public void finish(){}
}
