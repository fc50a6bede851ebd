/*
 * Stand-in for the phone's JSR-135 Manager. MicroEmulator's own Manager answers null for every
 * locator, so the camera could never open: this one answers the "capture://" locators
 * CameraCanvas asks for with a capture Player whose snapshot is a small PNG it draws, and hands
 * audio streams to MicroEmulator's own players as its Manager does.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null || !locator.startsWith("capture://")) {
            throw new MediaException("no player for " + locator);
        }
        return new CapturePlayer();
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if ("audio/midi".equals(type)) {
            MidiAudioPlayer p = new MidiAudioPlayer();
            p.open(stream, type);
            return p;
        }
        SampledAudioPlayer p = new SampledAudioPlayer();
        p.open(stream, type);
        return p;
    }

    /** A camera that shows nothing live; each snapshot is a freshly drawn 160x120 picture. */
    private static class CapturePlayer implements Player, VideoControl {
        private int state = UNREALIZED;
        private int height = 120;
        private int shots;

        public void realize() { state = REALIZED; }
        public void prefetch() { state = PREFETCHED; }
        public void start() { state = STARTED; }
        public void stop() { state = PREFETCHED; }
        public void deallocate() { state = REALIZED; }
        public void close() { state = CLOSED; }
        public long setMediaTime(long t) { return 0; }
        public long getMediaTime() { return 0; }
        public int getState() { return state; }
        public long getDuration() { return TIME_UNKNOWN; }
        public String getContentType() { return "image/png"; }
        public void setLoopCount(int count) { }
        public void addPlayerListener(PlayerListener l) { }
        public void removePlayerListener(PlayerListener l) { }
        public Control[] getControls() { return new Control[] {this}; }
        public Control getControl(String type) { return type.endsWith("VideoControl") ? this : null; }

        public Object initDisplayMode(int mode, Object arg) { return null; }
        public void setDisplaySize(int width, int h) { height = h; }
        public void setDisplayLocation(int x, int y) { }
        public void setDisplayFullScreen(boolean full) { }
        public int getDisplayHeight() { return height; }
        public void setVisible(boolean visible) { }

        /**
         * The imageType argument is ignored: the snapshot is a 160x120 PNG whatever encoding is
         * asked for, unlike the real VideoControl.
         */
        public byte[] getSnapshot(String imageType) throws MediaException {
            if (state == CLOSED) {
                throw new MediaException("closed");
            }
            BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setPaint(new java.awt.GradientPaint(0, 0, new Color(0x3060c0), 160, 120, new Color(0xf0a040)));
            g.fillRect(0, 0, 160, 120);
            g.setColor(Color.WHITE);
            g.drawString("#" + (++shots) + " " + new java.util.Date(), 4, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new MediaException(e.getMessage());
            }
            return out.toByteArray();
        }
    }
}
