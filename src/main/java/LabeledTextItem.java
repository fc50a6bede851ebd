/*
 * Draws a text entry whose first line may begin with a label and an icon. layout computes the
 * height from the wrapped lines and the icon, and paint places the label, icon and first line left
 * to right, then the continuation lines and an optional divider.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LabeledTextItem extends SizedItem {
    private String label;
    private Image icon;
    private String[] lines;
    private boolean showDivider;
    
    public LabeledTextItem(String label, Image icon, String text, boolean showDivider, BaseScreen parent) {
        this.label = label;
        this.icon = icon;
        // TextUtil.wrap receives the label and its font along with the text. layout and paint both
        // read lines[0] and lines.length, so the result must hold at least one line.
        lines = TextUtil.wrap(text, Theme.textFont, label, Theme.labelFont, 0, BaseScreen.wrapWidth, null);
        this.showDivider = showDivider;
        layout();
    }
    
    public void layout() {
        // Example: a 12 px label font, a 14 px text font and three lines give 12+6+2*14 = 46. A 20
        // px icon needs only 26, so 46 stays.
        height = Theme.labelFont.getHeight() + 6;
        height += (lines.length - 1) * Theme.textFont.getHeight();
        if (icon != null) {
            int iconHeight = 3 + icon.getHeight() + 3;
            if (iconHeight > height) {
                height = iconHeight;
            }
        }
    }
    
    public void paint(Graphics g, int width, int height) {
        int pen = 0;
        int top = 3;
        if (label != null) {
            g.setColor(Constants.colors[0]);
            g.setFont(Theme.labelFont);
            g.drawString(
                    label,
                    pen,
                    top,
                    Graphics.TOP | Graphics.LEFT);
            // Moves the pen past the label plus a 3 px gap, so the icon and the first text line
            // follow it.
            pen += Theme.labelFont.stringWidth(label) + 3;
        }
        if (icon != null) {
            // The icon is centered on the middle of the label line, half the label font height
            // below top.
            g.drawImage(
                    icon,
                    pen,
                    top + (Theme.labelFont.getHeight() >> 1),
                    Graphics.VCENTER | Graphics.LEFT);
            pen += icon.getWidth() + 3;
        }
        
        g.setColor(Constants.colors[0]);
        g.setFont(Theme.textFont);
        g.drawString(lines[0],
                pen,
                top,
                Graphics.TOP | Graphics.LEFT);
        // Continuation lines start at the left edge
        pen = 0;
        top += g.getFont().getHeight();
        for (int i=1; i < lines.length; i++) {
            g.drawString(
                    lines[i],
                    pen,
                    top,
                    Graphics.TOP | Graphics.LEFT);
            top += g.getFont().getHeight();
        }
        if (showDivider) {
            // The y value used is paint's height argument, not the field.
            g.setColor(Theme.dividerColor);
            // The divider is drawn along the item's bottom edge.
            g.drawLine(0, height, width, height);
        }
    }
}
