import javax.microedition.lcdui.Image;

/**
 * Gets an image once it has been loaded; type 'T' is a thumbnail, 'M' the full picture.
 */
public interface ImageCallback {
    public void onImageLoaded(Long id, Image image, char type);
}
