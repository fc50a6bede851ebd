import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * An emoticon drawn from several frames. Each one registers itself under its text; the frame
 * shown follows the clock, so every repaint shows the current one.
 */
public class AnimatedEmoticon {
    private static Hashtable byText = new Hashtable();
    private Image[] frames;

    public AnimatedEmoticon(String text, Image[] frames) {
        this.frames = frames;
        byText.put(text, this);
    }

    /** Null for a text with no animation. */
    public static AnimatedEmoticon findByText(String text) {
        return (AnimatedEmoticon) byText.get(text);
    }

    public Image getImage() {
        return frames[(int) (System.currentTimeMillis() / 250 % frames.length)];
    }
}
