/* Stand-in for JSR-135's VideoControl, which MicroEmulator does not provide: the members CameraCanvas calls. */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplaySize(int width, int height) throws MediaException;

    void setDisplayLocation(int x, int y);

    void setDisplayFullScreen(boolean fullScreen) throws MediaException;

    int getDisplayHeight();

    void setVisible(boolean visible);

    byte[] getSnapshot(String imageType) throws MediaException;
}
