/*
 * Menu choice that switches its image between two icons: a second icon from
 * Constants.selectedIcons, or a grayscale copy of the base icon when that entry is -1. The
 * constructor and traverseOut show that second image. refreshImage shows the base icon, or a small
 * icon chosen by AppSettings.smallIconStyle when the second image is icons[30].
 */
import javax.microedition.lcdui.Image;

public class SelectImageItem extends MenuChoice
{
    private Image baseImage;
    private Image selectedImage;

    public SelectImageItem(int iconIndex, ScreenHost host)
    {
        super(Constants.itemLabels[iconIndex], -1, null, host);

        int selectedIconIndex = Constants.selectedIcons[iconIndex];
        baseImage = ImageCache.icons[Constants.iconIndices[iconIndex]];
        if (selectedIconIndex == -1) {
            selectedImage = ImageCache.toGrayscale(baseImage);
        } else {
            selectedImage = ImageCache.icons[selectedIconIndex];
        }

        displayImage = selectedImage;
        label = "Pilih";
        addCommand(tag);
    }

    public void traverseOut()
    {
        super.traverseOut();
        displayImage = selectedImage;
    }

    public void refreshImage()
    {
        super.refreshImage();

        if (selectedImage == ImageCache.icons[30]) {
            displayImage = ImageCache.smallIcons[AppSettings.smallIconStyle];
        } else {
            displayImage = baseImage;
        }
    }
}
