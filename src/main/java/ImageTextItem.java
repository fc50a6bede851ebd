/*
 * List row that draws an optional image, a title, wrapped hint lines and wrapped help lines. init
 * wraps both texts once, with widths set by ImageCache.thumbnailSize and BaseScreen.wrapWidth at
 * that moment. updateHeight sums the line heights, and setImage tells the owner screen the signed
 * height change.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageTextItem extends SizedItem {
    private String text;
    private Image image;
    private String[] textLines;
    private String[] hintLines;
    private boolean bordered;

    public ImageTextItem(Image im, String text, String hint, String help, BaseScreen owner) {
        init(im, text, hint, help, true, owner);
    }

    public ImageTextItem(Image im, String text, String hint, String help, boolean bordered, BaseScreen owner) {
        init(im, text, hint, help, bordered, owner);
    }

    private void init(Image im, String text, String hint, String help, boolean bordered, BaseScreen owner) {
        this.text = text;
        this.image = im;
        this.bordered = bordered;
        // A null or empty hint gives no lines; help is checked only for null, so an empty help
        // string is still wrapped.
        if (hint != null && !hint.equals(""))
            textLines = TextUtil.wrap(hint, Theme.smallFont, 3 + ImageCache.thumbnailSize, BaseScreen.wrapWidth);
        else
            textLines = null;
        if (help == null)
            hintLines = null;
        else
            hintLines = TextUtil.wrap(help, Theme.smallFont, 3 + ImageCache.thumbnailSize, BaseScreen.wrapWidth);
        updateHeight();
    }

    /**
     * Title line plus 6 px padding plus every wrapped line. A 16 px title and two 12 px lines give
     * 46. 6 + ImageCache.thumbnailSize is the floor.
     */
    public void updateHeight() {
        height = Theme.titleFont.getHeight() + 6;
        if (textLines != null)
            height += Theme.smallFont.getHeight() * textLines.length;
        if (hintLines != null)
            height += Theme.smallFont.getHeight() * hintLines.length;
        // thumbnailSize starts at -1, so the floor is 5 px until a size is set.
        int minHeight = 6 + ImageCache.thumbnailSize;
        if (minHeight > height)
            height = minHeight;
    }

    public void setImage(Image image) {
        this.image = image;
        // The owner is told only of a real change, as a signed difference: 40 to 46 px reports +6.
        int oldHeight = height;
        updateHeight();
        if (height != oldHeight)
            owner.onHeightChanged(this, height - oldHeight);
    }

    public void paint(Graphics g, int w, int h) {
        // Content starts 3 px below the top divider line.
        int x = 0,
         y = 3;
        g.setColor(Theme.lineColor);
        g.drawLine(0, 0, w, 0);
        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            if (bordered) {
                g.setColor(Theme.lineColor);
                g.drawRect(x, y, image.getWidth(), image.getHeight());
            }
            x += 3 + image.getWidth();
        }
        if (text != null) {
            g.setColor(Constants.colors[0]);
            g.setFont(Theme.titleFont);
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
            x += 3 + Theme.titleFont.stringWidth(text);
            y += Theme.titleFont.getHeight();
        }
        // Hint and help lines line up after the image and a 3 px gap: a 32 px image puts them at x
        // = 35.
        x = 0;
        if (image != null)
            x += 3 + image.getWidth();
        if (textLines != null) {
            g.setFont(Theme.smallFont);
            for (int i = 0; i < textLines.length; i++) {
                // Hint lines keep the title color set above, because no new color is set for them.
                g.drawString(textLines[i], x, y, Graphics.TOP | Graphics.LEFT);
                y += Theme.smallFont.getHeight();
            }
        }
        if (hintLines != null) {
            g.setFont(Theme.smallFont);
            // Help lines use a second color, so they stand apart from the hint lines.
            g.setColor(Constants.colors[9]);
            for (int i = 0; i < hintLines.length; i++) {
                g.drawString(hintLines[i], x, y, Graphics.TOP | Graphics.LEFT);
                y += Theme.smallFont.getHeight();
            }
        }
        g.setColor(Theme.lineColor);
        g.drawLine(0, h, w, h);
    }
}
