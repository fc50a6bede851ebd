/*
 * A list entry with a mark drawn at its right that reports selection to an ActionListener. Both
 * handleCommand and onSelect call listener.onCommand with tag and label. The constructor used
 * decides what label holds: the text itself or a separate data string.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MarkedListItem extends TextItem implements ScreenHost {
    public ActionListener listener;
    private boolean marked;
    
    public MarkedListItem(String text, Image icon, ActionListener listener) {
        super(text, -1, icon);
        addCommand(text);
        this.label = text;
        this.listener = listener;
    }
    
    public MarkedListItem(String text, Image icon, boolean marked, ActionListener listener) {
        super(text, -1, icon);
        addCommand(text);
        this.label = text;
        this.marked = marked;
        this.listener = listener;
    }
    
    /**
     * label holds data rather than text, so the listener receives data as its second argument.
     */
    public MarkedListItem(String text, String data, Image icon, ActionListener listener) {
        super(text, -1, icon);
        addCommand(text);
        this.label = data;
        this.listener = listener;
    }
    
    public boolean isMarked() {
        return marked;
    }
    
    public void setMarked(boolean marked) {
        this.marked = marked;
        // Repaints so the mark appears or disappears at once.
        repaint();
    }
    
    public void paint(Graphics g, int width, int height) {
        super.paint(g, width, height);
        if (marked) {
            // The mark is drawn 5 px from the right edge, centered vertically on centerY.
            g.drawImage(ImageCache.icons[10],
                        width - 5, 
                        centerY,
                        Graphics.RIGHT | Graphics.VCENTER);
        }
    }
    
    /**
     * Registers this item with its owner screen when focused.
     */
    public void focus() {
        super.focus();
        owner.setHost(this);
    }
    
    /**
     * The action argument is ignored; this makes the same call as onSelect.
     */
    public void handleCommand(String action) {
        listener.onCommand(tag, label);
    }
    public void onSelect() {
        listener.onCommand(tag, label);
    }
}
