import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Alert sounds: one short MIDI note per alert kind. Only one player is held at a time.
 */
public final class MidiPlayer {
    private static Player player;

    public static synchronized void play(int kind) {
        releaseAll();
        byte note = (byte) (72 + 2 * kind);
        byte[] midi = {
            'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 12,
            0, (byte) 0x90, note, 100, 96, (byte) 0x80, note, 0, 0, (byte) 0xFF, 0x2F, 0
        };
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(midi), "audio/midi");
            player.start();
        } catch (Throwable e) {
            player = null;
        }
    }

    /** Frees the audio device, e.g. before the camera opens. */
    public static synchronized void releaseAll() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
