/*
 * Draws one image centred across the display at the item's top, and reports the image's height as
 * the item's height.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BannerItem extends Item
{
    private Image image;

    public BannerItem(Image image)
    {
        this.image = image;
    }

    public int getHeight()
    {
        return image.getHeight();
    }

    public int getWidth()
    {
        return -1;
    }

    public void paint(Graphics g, int width, int height)
    {
        // Cancels any horizontal translation so DisplayCanvas.halfWidth is measured from the
        // screen's left edge.
        g.translate(-g.getTranslateX(), 0);

        g.drawImage(image, DisplayCanvas.halfWidth, 0,
                Graphics.HCENTER | Graphics.TOP);
    }
}
