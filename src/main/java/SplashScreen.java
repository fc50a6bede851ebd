/*
 * A splash screen shared as one instance: a black background, the splash image centred when the
 * image cache has one, and a white progress line near the bottom. setMessage stores the text in a
 * static field that paint reads, then repaints the splash if it is already showing or makes it the
 * current screen. The shortcut overlay is turned off for it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The splash with a line of progress text, shown while a link connects and logs in.
 */
public class SplashScreen extends ShortcutScreen {
    public static final SplashScreen instance = new SplashScreen();
    /**
     * The text is static, so it stays set between showings and may be set before the splash is
     * current.
     */
    private static String message = "";

    private SplashScreen() {
        super(null);
        shortcutsEnabled = false;
    }

    public static String getMessage() {
        return message;
    }

    /** Shows the splash if it is not shown yet. */
    public static void setMessage(String text) {
        message = text;
        if (DisplayCanvas.isCurrentScreen(instance)) {
            instance.repaint();
        } else {
            DisplayCanvas.setCurrentScreen(instance);
        }
    }

    public void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, DisplayCanvas.screenWidth, DisplayCanvas.screenHeight);
        Image splash = ImageCache.getSplash();
        if (splash != null) {
            g.drawImage(splash, DisplayCanvas.halfWidth, DisplayCanvas.halfHeight, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setColor(0xFFFFFF);
        g.setFont(Theme.statusFont);
        // The anchor is TOP, so this y puts the line's bottom 2 px above the screen's lower edge.
        g.drawString(message, DisplayCanvas.halfWidth, DisplayCanvas.screenHeight - Theme.statusFont.getHeight() - 2,
                Graphics.HCENTER | Graphics.TOP);
    }
}
