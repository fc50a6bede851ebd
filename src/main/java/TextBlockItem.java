import javax.microedition.lcdui.Graphics;

/**
 * A paragraph of text wrapped to the screen width, in one colour, drawn in its markup styles.
 */
public class TextBlockItem extends SizedItem {
    private String[] lines;
    private int[] styles;
    private int color;

    public TextBlockItem(String text, int color) {
        this.color = color;
        styles = TextUtil.markup(text);
        lines = TextUtil.wrap(text, Theme.textFont, null, null, 0, BaseScreen.wrapWidth, styles);
        height = lines.length * Theme.textFont.getHeight() + 2;
    }

    public void paint(Graphics g, int width, int height) {
        g.setColor(color);
        for (int i = 0, start = 0; i < lines.length; start += lines[i++].length())
            TextUtil.drawMarked(g, lines[i], styles, start, Theme.textFont, 0, 1 + i * Theme.textFont.getHeight());
    }
}
