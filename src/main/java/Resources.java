import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the art packed into the jar: "ICO" (icon sheet), "EMO" (emoticon sheet) and "splash".
 */
public class Resources {

    /** Null when the resource is missing or unreadable. */
    public byte[] getResource(String name) {
        try {
            InputStream in = getClass().getResourceAsStream("/" + name);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
