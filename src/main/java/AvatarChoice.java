import javax.microedition.lcdui.Image;

/**
 * A contact row that can show the contact's picture.
 */
public class AvatarChoice extends MenuChoice {

    public AvatarChoice(String text, int style, Image icon, ScreenHost host) {
        super(text, style, icon, host);
    }

    /** The picture replaces the status icon while profile pictures are shown; null restores it. */
    public void setPicture(Image picture) {
        displayImage = AppSettings.showProfilePics ? picture : null;
        height = -1;
        repaint();
    }
}
