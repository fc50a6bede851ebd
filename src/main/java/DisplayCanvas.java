/*
 * Full-screen LCDUI canvas that hosts one BaseScreen at a time, kept in static fields shared by
 * the whole app. Key presses, key repeats, pointer releases and paints are forwarded to the
 * current screen, and the OK and BACK commands are turned into left and right soft key presses.
 * setCurrentScreen rebuilds a ScrollForm, flags a pending show so the next paint calls showNotify
 * once, then forces that paint. Soft key codes and the screen resolution are read from
 * Twogo.settings during construction and written back under SK1, SK2, SKB and res. The constructor
 * must run before the static helpers that use display or canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import javax.microedition.lcdui.Canvas;

public class DisplayCanvas extends Canvas implements CommandListener {

    private static Canvas canvas; // A class-level reference to ourself
    private static BaseScreen currentScreen; // The screen currently being shown
    private static Display display; // A reference to the Display object
    /**
     * Set by setCurrentScreen and cleared by paint, so showNotify runs exactly once per screen
     * switch, on the first paint after it.
     */
    private static boolean showPending;
    private static Command okCommand = new Command("", Command.OK, 0);
    private static Command backCommand = new Command("", Command.BACK, 0);
    public static int pointerX, pointerY;
    /**
     * Integer.MIN_VALUE marks a key code not yet chosen. loadSettings applies its defaults only
     * while the left code still holds it, and loadSoftKeys stores it for the back key when given
     * the text "null".
     */
    public static int softKeyLeftCode = Integer.MIN_VALUE, softKeyRightCode = Integer.MIN_VALUE, clearKeyCode = Integer.MIN_VALUE;
    public static int deleteKeyCode = Integer.MIN_VALUE, spaceKeyCode = Integer.MIN_VALUE, textModeKeyCode = Integer.MIN_VALUE, menuKeyCode = Integer.MIN_VALUE;
    public static boolean softKeyConfigured = false;
    public static boolean secondaryFlag = false;
    /**
     * Logical screen size, which may differ from the canvas size below. Both are -1 until a
     * resolution is known, and halfWidth and halfHeight are kept in step by setSize.
     */
    public static int screenWidth, screenHeight;
    public static int halfWidth, halfHeight;
    public static int canvasHeight;
    public static int canvasWidth;
    public static int iconSize;
    public static int emoticonSize;
    public static String deviceName;

    public static int getColorCount() {
        return display.numColors();
    }

    public static int numAlphaLevels() {
        return display.numAlphaLevels();
    }

    public static boolean supportsFullScreen() {
        return false;
    }

    public DisplayCanvas(Display display) {
        super();
        setFullScreenMode(true);
        if (hasPointerEvents()) {
            Theme.defaultFont = Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_LARGE);
        } else {
            Theme.defaultFont = Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_SMALL);
        }

        // loadSettings runs before display and canvas are stored, so it must not call anything
        // that uses them. It ends with a forced setSize that calls BaseScreen.resize even when no
        // res setting exists.
        loadSettings();

        // Both values are still -1 only when no res setting was stored. In that case the real
        // canvas size is applied, forced and not saved.
        if (DisplayCanvas.screenWidth == -1 && DisplayCanvas.screenHeight == -1) {
            setSize(getWidth(), getHeight(), true, false);
        }
        canvasHeight = getHeight();
        canvasWidth = getWidth();

        // Store references
        canvas = this;
        DisplayCanvas.display = display;

        display.setCurrent(this);
        canvas.setCommandListener(this);
    }

    public static void setDisplayable(Displayable disp) {
        display.setCurrent(disp);
    }

    public static boolean isOtherScreenShown() {
        return display.getCurrent() != canvas;
    }

    public static void showCanvas() {
        display.setCurrent(canvas);
    }

    public static void setCurrentScreen(BaseScreen screen) {
        // ScrollForm screens are rebuilt on every switch, so their items reflect the current data
        // when shown.
        if (screen instanceof ScrollForm) {
            ((ScrollForm) screen).rebuild();
        }
        DisplayCanvas.currentScreen = screen;
        DisplayCanvas.showPending = true;
        Twogo.displayCanvas.refresh();
        // serviceRepaints blocks until the pending paint is done, so showNotify and the first
        // paint have run before this returns.
        canvas.serviceRepaints();
    }

    public void refresh() {
        repaint();
    }

    public static boolean isCurrentScreen(BaseScreen screen) {
        return DisplayCanvas.currentScreen == screen;
    }

    public static BaseScreen getCurrentScreen() {
        return currentScreen;
    }

    public void commandAction(Command cmd, Displayable d) {
        // Only OK and BACK are mapped. They replay the configured soft key codes, so screens
        // handle both paths in handleKey.
        if (cmd.getCommandType() == Command.OK) {
            keyPressed(softKeyLeftCode);
        } else if (cmd.getCommandType() == Command.BACK) {
            keyPressed(softKeyRightCode);
        }
    }

    public void keyRepeated(int keyCode) {
        int gameAction = 0;
        try {
            gameAction = getGameAction(keyCode);
            // Only UP and DOWN repeats reach the screen, so holding a key scrolls but never
            // repeats a selection or typed text.
            if (gameAction != Canvas.UP && gameAction != Canvas.DOWN) {
                return;
            }
            if (currentScreen == null) {
                return;
            }
            currentScreen.handleKey(keyCode, gameAction);
        } // If error finding GameAction, do nothing
        catch (Throwable ise) {
        }
    }

    public void keyPressed(int keyCode) {
        try {
            super.keyPressed(keyCode);
            int gameAction = 0;
            // Find the GameAction for this key press
            try {
                // getGameAction throws for codes it cannot map, such as many soft keys. gameAction
                // then stays 0, and the raw keyCode is still passed so screens can match digits
                // like '7'.
                gameAction = getGameAction(keyCode);
            } // If error finding GameAction, do nothing
            catch (Throwable ise) {
            }
            if (currentScreen != null) {
                currentScreen.handleKey(keyCode, gameAction);
            }

        } catch (Throwable e) {
        }
    }

    public void pointerPressed(int x, int y) {
        // A press only records its point. pointerReleased hands both the press and release points
        // to the screen, so a drag arrives as one gesture on release.
        pointerX = x;
        pointerY = y;
    }

    public void pointerReleased(int x, int y) {
        try {
            currentScreen.handlePointer(pointerX, pointerY, x, y);
        } catch (Throwable e) {
        }
    }

    public void sizeChanged(int w, int h) {
        // Not forced, so setSize keeps the old size only when width and height both equal the
        // stored ones.
        setSize(w, h, false, false);
        refresh();
    }

    public void paint(Graphics g) {
        try {
            setFullScreenMode(true);
            if (currentScreen == null) {
                return;
            }
            // Clip and translation are reset to the logical screen, and the area is filled white
            // before the screen draws over it.
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0xFFFFFF);
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.fillRect(0, 0, screenWidth, screenHeight);

            if (showPending) {
                showPending = false;
                currentScreen.showNotify();
                currentScreen.paint(g);
                return;
            }

            currentScreen.paint(g);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Load the display profile for the current platform
     */
    private static void loadSettings() {
        // Decide SoftKeys
        deviceName = "Nokia/5500";
        // Defaults apply only on the first load, while the left soft key code is still unset.
        if (softKeyLeftCode == Integer.MIN_VALUE) {
            softKeyLeftCode = -6;
            softKeyRightCode = -7;
            clearKeyCode = -11;
            deleteKeyCode = -8;
            spaceKeyCode = Canvas.KEY_NUM0;
            textModeKeyCode = Canvas.KEY_POUND;
            menuKeyCode = Canvas.KEY_STAR;
        }

        String leftSoftKey = Twogo.settings.get("SK1");
        // A stored SK1 overrides the defaults. SK2 is then parsed with no null check, while the
        // other keys change only when their own setting exists. Without SK1, only the two soft
        // keys are reset to -6 and -7.
        if (leftSoftKey != null) {
            DisplayCanvas.softKeyLeftCode = Integer.parseInt(leftSoftKey);
            DisplayCanvas.softKeyRightCode = Integer.parseInt(Twogo.settings.get("SK2"));
            if (Twogo.settings.get("SKB") != null) {
                DisplayCanvas.clearKeyCode = Integer.parseInt(Twogo.settings.get("SKB"));
            }
            if (Twogo.settings.get("SK_CLEAR") != null) {
                DisplayCanvas.deleteKeyCode = Integer.parseInt(Twogo.settings.get("SK_CLEAR"));
            }
            if (Twogo.settings.get("SK_SPACE") != null) {
                DisplayCanvas.spaceKeyCode = Integer.parseInt(Twogo.settings.get("SK_SPACE"));
            }
            if (Twogo.settings.get("SK_TEXTMODE") != null) {
                DisplayCanvas.textModeKeyCode = Integer.parseInt(Twogo.settings.get("SK_TEXTMODE"));
            }
        } else {
            DisplayCanvas.softKeyLeftCode = -6;
            DisplayCanvas.softKeyRightCode = -7;
        }

        screenWidth = screenHeight = -1;
        String resolution = Twogo.settings.get("res");
        // saveResolution writes res as width, 'x', height, for example 240x320. parseSize splits
        // such a value into width and height here; without it both stay -1.
        if (resolution != null) {
            int[] dims = TextUtil.parseSize(resolution);
            screenWidth = dims[0];
            screenHeight = dims[1];
        }
        // Forced, so BaseScreen.resize runs even when the size looks unchanged. Not saved, because
        // the value came from storage.
        setSize(screenWidth, screenHeight, true, false);
    }

    public static void setResolution(String resolution, boolean force, boolean save) {
        int[] dimensions = TextUtil.parseSize(resolution);
        setSize(dimensions[0], dimensions[1], force, save);
    }

    public static void setSize(int width, int height, boolean force, boolean explicit) {
        // Unless forced, an unchanged size does nothing: no half values, no save and no resize.
        if (!force && height == screenHeight && width == screenWidth) {
            return;
        }

        screenWidth = width;
        screenHeight = height;

        // The shifts halve with rounding down, so a width of 175 gives halfWidth 87.
        halfWidth = width >> 1;
        halfHeight = height >> 1;

        // Save settings if necessary
        if (explicit) {
            saveResolution();
        }

        BaseScreen.resize(screenWidth, screenHeight);
    }

    public static void loadSoftKeys(String left, String right, String back) {
        softKeyLeftCode = toSoftKeyCode(Integer.parseInt(left));
        softKeyRightCode = toSoftKeyCode(Integer.parseInt(right));
        // The text "null" stores the unset marker instead of being parsed, leaving no clear key.
        clearKeyCode = back.equals("null") ? Integer.MIN_VALUE : toSoftKeyCode(Integer.parseInt(back));

        saveSoftKeys();
    }

    public static int toSoftKeyCode(int selected) {
        return toScaledCoordinate(selected - 1);
    }

    public static int toScaledCoordinate(int i) {
        // toSoftKeyCode passes selected minus one, so the +1 here cancels it and the base unit
        // cancels out. With scale 1, a selected value of -6 returns -6; with scale 2 it returns -3
        // after integer division.
        return (i + 1) * TextUtil.getBaseUnit() / (AppSettings.getScale() * TextUtil.getBaseUnit());
    }

    public static void saveSoftKeys() {
        Twogo.settings.put("SK1", softKeyLeftCode + "");
        Twogo.settings.put("SK2", softKeyRightCode + "");
        Twogo.settings.put("SKB", clearKeyCode + "");
    }

    public static void saveResolution() {
        Twogo.settings.put("res", screenWidth + "x" + screenHeight);
    }

    public static boolean isSoftKeyConfigured() {
        // True only when the flag is set and either no SK1 is stored or AppSettings reports
        // locked.
        return softKeyConfigured && (Twogo.settings.get("SK1") == null || AppSettings.isLocked());
    }
}
