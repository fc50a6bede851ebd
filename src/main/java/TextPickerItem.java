import javax.microedition.lcdui.Graphics;

/**
 * A caption over a value chosen from the options added with addCommand. FIRE opens the options;
 * choosing one sets the value and tells the listener.
 */
public class TextPickerItem extends TextItem {
    private String caption;
    private ToggleListener listener;

    public TextPickerItem(String caption) {
        super("Mangga pilih...", -1, null);
        this.caption = caption;
        label = "Pilih";
    }

    public TextPickerItem(String caption, ToggleListener listener) {
        this(caption);
        this.listener = listener;
    }

    public void setLabel(String caption) {
        this.caption = caption;
        repaint();
    }

    public void clearItems() {
        commands = null;
    }

    /** Index of the value among the options, -1 if it is none of them. */
    public int getSelectedIndex() {
        return commands == null ? -1 : commands.indexOf(text);
    }

    public void handleCommand(String option) {
        setText(option);
        if (listener != null)
            listener.saveSettings(option);
    }

    public void onSelect() {
        owner.activate();
    }

    public int getHeight() {
        return 2 * (Theme.fieldFont.getHeight() + 3);
    }

    public void paint(Graphics g, int width, int height) {
        int fh = Theme.fieldFont.getHeight();
        g.setFont(Theme.fieldFont);
        g.setColor(Theme.labelColor);
        g.drawString(caption, 0, 3, Graphics.LEFT | Graphics.TOP);
        TextUtil.drawTextField(g, focused, true, 0, 3 + fh, width, fh, Theme.fieldFont, text);
    }
}
