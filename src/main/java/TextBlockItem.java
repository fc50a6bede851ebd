import javax.microedition.lcdui.Graphics;

/**
 * A paragraph of text wrapped to the screen width, in one colour.
 */
public class TextBlockItem extends SizedItem {
    private String[] lines;
    private int color;

    public TextBlockItem(String text, int color) {
        this.color = color;
        lines = TextUtil.wrap(text, Theme.textFont, 0, BaseScreen.wrapWidth);
        height = lines.length * Theme.textFont.getHeight() + 2;
    }

    public void paint(Graphics g, int width, int height) {
        g.setFont(Theme.textFont);
        g.setColor(color);
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], 0, 1 + i * Theme.textFont.getHeight(), Graphics.LEFT | Graphics.TOP);
    }
}
