/*
 * Shows a caption with a progress bar one line below it, filled to value out of max. setValue
 * stores a new value and repaints, and paint draws both parts within the two-row height that
 * getHeight reports.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A caption over a progress bar.
 */
public class ProgressGauge extends SizedItem {
    private String caption;
    private int max;
    private int value;

    public ProgressGauge(String caption, int max) {
        this.caption = caption;
        this.max = max;
    }

    public void setValue(int value) {
        this.value = value;
        repaint();
    }

    public int getHeight() {
        // Two rows, each one label-font height plus 3 px: the caption row and the bar row.
        return 2 * (Theme.labelFont.getHeight() + 3);
    }

    public void paint(Graphics g, int width, int height) {
        int fh = Theme.labelFont.getHeight();
        g.setFont(Theme.labelFont);
        g.setColor(Theme.textColor);
        g.drawString(caption, 0, 3, Graphics.LEFT | Graphics.TOP);
        TextUtil.drawProgressBar(g, 0, fh + 3, width, fh, Theme.labelFont, value, max, focused, true);
    }
}
