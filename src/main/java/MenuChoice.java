import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A contact, group or room row. Its commands go to its host; marks show unread messages and
 * alerts at the right edge.
 */
public class MenuChoice extends TextItem {
    private ScreenHost host;
    private boolean unread, alert, active, visible = true;

    public MenuChoice(String text, int style, Image icon, ScreenHost host) {
        super(text, style, icon);
        this.host = host;
    }

    public void handleCommand(String command) {
        host.handleCommand(command);
    }

    /** A chat entry opens itself; other hosts get the first command. */
    public void onSelect() {
        if (host instanceof ChatEntry)
            ((ChatEntry) host).onOpen();
        else
            super.onSelect();
    }

    /** Shows the icon again in place of any other image. */
    public void refreshImage() {
        displayImage = null;
        repaint();
    }

    public void setStyle(int style) {
        this.style = style;
        repaint();
    }

    public void setUnreadMark(boolean unread) {
        this.unread = unread;
        repaint();
    }

    public void setAlertMark(boolean alert) {
        this.alert = alert;
        repaint();
    }

    public void setActive(boolean active) {
        this.active = active;
        repaint();
    }

    /** A hidden row takes no space and is skipped by the selection. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        repaint();
    }

    public boolean isUnread() {
        return unread;
    }

    public boolean hasAlert() {
        return alert;
    }

    public boolean isMarked() {
        return unread || alert || active;
    }

    public int getHeight() {
        return visible ? super.getHeight() : 0;
    }

    public void paint(Graphics g, int width, int height) {
        super.paint(g, width, height);
        int x = width - 2;
        if (unread) {
            g.drawImage(ImageCache.icons[10], x, centerY, Graphics.RIGHT | Graphics.VCENTER);
            x -= ImageCache.icons[10].getWidth() + 2;
        }
        if (alert)
            g.drawImage(ImageCache.icons[34], x, centerY, Graphics.RIGHT | Graphics.VCENTER);
    }
}
