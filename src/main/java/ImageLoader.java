import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Pictures from the server: a request sends "IMG|id|T" (thumbnail) or 'M' (full picture) once;
 * the server announces each answer with an IMG line and sends it as the next binary frame.
 * Thumbnails are cached by id.
 */
public final class ImageLoader {
    private static Hashtable images = new Hashtable();
    /** "T123" -> Vector of the ImageCallbacks waiting for it. */
    private static Hashtable waiting = new Hashtable();
    /** Keys announced by IMG lines, oldest first. */
    private static Vector announced = new Vector();

    public static void request(Long id, char type, ImageCallback callback) {
        if (id == null || id.longValue() <= 0) {
            return;
        }
        Image image = (Image) images.get(id);
        if (type == 'T' && image != null) {
            callback.onImageLoaded(id, image, type);
            return;
        }
        String key = type + id.toString();
        synchronized (waiting) {
            Vector v = (Vector) waiting.get(key);
            if (v == null) {
                v = new Vector();
                waiting.put(key, v);
                Twogo.connection.send("IMG", id.toString(), String.valueOf(type));
            }
            if (!v.contains(callback)) {
                v.addElement(callback);
            }
        }
    }

    public static boolean isCached(Long id) {
        return images.containsKey(id);
    }

    /**
     * Drops the cached thumbnail and any unanswered request for it; null drops every unanswered
     * request (a new link answers none of the old ones).
     */
    public static void forget(Long id) {
        synchronized (waiting) {
            if (id == null) {
                waiting.clear();
                announced.removeAllElements();
            } else {
                images.remove(id);
                waiting.remove("T" + id);
            }
        }
    }

    /** An IMG line: the next binary frame is this picture. */
    public static void expect(String id, char type) {
        announced.addElement(type + id);
    }

    /** One binary frame from the link, for the oldest announced picture. */
    public static void receiveBytes(byte[] data) {
        Vector v;
        String key;
        synchronized (waiting) {
            if (announced.isEmpty()) {
                return;
            }
            key = (String) announced.elementAt(0);
            announced.removeElementAt(0);
            v = (Vector) waiting.remove(key);
        }
        Long id = new Long(Long.parseLong(key.substring(1)));
        char type = key.charAt(0);
        Image image;
        try {
            image = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return;
        }
        if (type == 'T') {
            images.put(id, image);
            // ImageTextItem indents its text past the thumbnail and grows to its height by this.
            ImageCache.thumbnailSize = Math.max(image.getWidth(), image.getHeight());
        }
        for (int i = 0; v != null && i < v.size(); i++) {
            ((ImageCallback) v.elementAt(i)).onImageLoaded(id, image, type);
        }
    }
}
