import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One row of icon and text. Its commands go to the screen's host unless a subclass handles them;
 * FIRE runs the first one.
 */
public class TextItem extends SizedItem implements ScreenHost {
    public String text;
    public Image icon;
    /** Drawn instead of the icon when set. */
    public Image displayImage;
    /** Text colour, -1 for the theme's. */
    public int style = -1;
    public int centerY;

    public TextItem() {
        height = -1;
    }

    public TextItem(String text, int style, Image icon) {
        this.text = text;
        this.tag = text;
        this.style = style;
        this.icon = icon;
        height = -1;
    }

    /** Measured once, from the list font and the image, plus 6 px. */
    public int getHeight() {
        if (height == -1) {
            Image im = displayImage != null ? displayImage : icon;
            height = Math.max(Theme.listFont.getHeight(), im == null ? 0 : im.getHeight()) + 6;
            centerY = height >> 1;
        }
        return height;
    }

    public void paint(Graphics g, int width, int height) {
        paintLabel(g, width, height, Theme.listFont);
    }

    /** Focus background, then the image and the text centred on centerY. */
    public void paintLabel(Graphics g, int width, int height, Font font) {
        if (focused) {
            g.setColor(Theme.highlightColor);
            g.fillRect(0, 0, width, height);
        }
        int x = 2;
        Image im = displayImage != null ? displayImage : icon;
        if (im != null) {
            g.drawImage(im, x, centerY, Graphics.LEFT | Graphics.VCENTER);
            x += im.getWidth() + 4;
        }
        if (text != null) {
            g.setFont(font);
            g.setColor(style == -1 ? Theme.textColor : style);
            g.drawString(text, x, centerY - (font.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
        }
    }

    public String getText() {
        return text;
    }

    /** The tag follows the text while it still is the text. */
    public void setText(String text) {
        if (tag == this.text)
            tag = text;
        this.text = text;
        repaint();
    }

    public Image getIcon() {
        return icon;
    }

    public void setImage(Image icon) {
        this.icon = icon;
        height = -1;
        repaint();
    }

    public void handleCommand(String command) {
        ScreenHost h = owner == null ? null : owner.getHost();
        if (h != null && h != this)
            h.handleCommand(command);
    }

    public void onSelect() {
        if (commands != null && commands.size() > 0)
            handleCommand((String) commands.elementAt(0));
    }
}
