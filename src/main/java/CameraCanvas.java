/*
 * Shows a live camera viewfinder on a full-screen game canvas, takes one snapshot, and passes its
 * bytes to a caller-supplied listener after a preview dialog. start stores the return screen and
 * listener, picks a snapshot encoding from a system property, tries three capture locators in
 * turn, and places the video between the title and soft-key bars. A key, a tap or a command either
 * closes the camera and calls onClosed, or starts a thread whose run grabs the snapshot, closes
 * the player and opens the preview. From there onAccept delivers the bytes and onCancel starts
 * over. All state is static and shared through the single INSTANCE.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import javax.microedition.lcdui.game.GameCanvas;

public class CameraCanvas extends GameCanvas implements Runnable, ActionHandler, CommandListener {

	public static CameraCanvas INSTANCE = new CameraCanvas();
	
	private static VideoControl videoControl;
	private static Player player;
	private static String snapshotType = null;
	public static boolean active = false;
	public static int frameCount = 0;
	
	private static DataListener callback;
	private static BaseScreen returnScreen;
	
	private static byte[] imageData;
	
	/**
	 * The property holds space-separated encodings. The narrowest JPEG entry is preferred, then
	 * the first JPEG entry, and snapshotType stays null when neither is found.
	 */
	private static void chooseEncoding() {
		String header = System.getProperty("video.snapshot.encodings");
		String [] formats = TextUtil.split(header, ' ');

		snapshotType = pickSmallestJpeg(formats);
		if (snapshotType == null) snapshotType = pickJpeg(formats);
	}

	/**
	 * The original entry, not its lowercased form, is returned. For example,
	 * "encoding=jpeg&width=640" and "encoding=jpeg&width=160" give the second one. JPEG entries
	 * with no width= part are passed over.
	 */
	private static String pickSmallestJpeg(String[] formats) {
		int width = Integer.MAX_VALUE;
		String smallest = null;

		try {
			if (formats != null) {
				for (int i = 0; i < formats.length; i++) {
					String format = formats[i].toLowerCase().trim();

					if (format.indexOf("jpg") == -1 && format.indexOf("jpeg") == -1)
						continue;

					String[] parts = TextUtil.split(format, '&');
					for (int n = 0; n < parts.length; n++) {
						if (parts[n].startsWith("width=")) {
							// A width that is not a number throws here; the catch returns null, so
							// chooseEncoding falls back to pickJpeg.
							int w = Integer.parseInt(parts[n].substring(6));
							if (w < width) {
								width = w;
								smallest = formats[i];
							}
						}
					}
				}
			}
			return smallest;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The first entry containing jpg or jpeg, in any case, wins and is returned as written.
	 */
	private static String pickJpeg(String[] formats) {
		if (formats != null) {
			for (int i = 0; i < formats.length; i++) {
				String format = formats[i].toLowerCase().trim();
				if (format.indexOf("jpg") != -1 || format.indexOf("jpeg") != -1)
					return formats[i];
			}
		}
		return null;
	}
	
	/**
	 * Each call counts a frame and repaints at once, so isCapturing changes after the third call.
	 */
	public static void onFrame() {
		frameCount++;
		INSTANCE.repaint();
		INSTANCE.serviceRepaints();
	}
	
	public static boolean isCapturing() {
		// Capturing is true for the first three frames after start resets the counter.
		return active && frameCount < 3;
	}
	
	/**
	 * The listener, return screen and flags are set before anything can fail, because keyPressed,
	 * run, onAccept and onCancel all read them.
	 */
	public static void start(BaseScreen returnScr, DataListener handler) {
		callback = handler;
		returnScreen = returnScr;
		active = true;
		frameCount = 0;
		
		chooseEncoding();
		
		MidiPlayer.releaseAll();

		try {
			// Each attempt swallows its own exception, so a failure only leaves player null and
			// the next locator is tried.
			try {
				player = Manager.createPlayer("capture://image");
			} catch (Exception e) {}

			if (player == null) try {
				player = Manager.createPlayer("capture://video");
			} catch (Exception e) {}

			// Try camera last
			if (player == null) try {
				player = Manager.createPlayer("capture://camera");
			} catch (Exception e) {}
			
			if (player == null) {
				DisplayCanvas.showCanvas();
				Twogo.infoScreen.showScreen("2go", "Your phone is not able to take pictures in 2go. You can take a picture before starting 2go, save it and send it as a file instead.", returnScr);
				return;
			}
			
			DisplayCanvas.setDisplayable(INSTANCE);

			player.realize();
			
			// close clears videoControl, so every start that follows a close sets up the control
			// again.
			if (videoControl == null) {
				videoControl = (VideoControl) player.getControl("VideoControl");
				videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, INSTANCE);
				try {
					// The height leaves room for the title and footer fonts, and the video is
					// centered vertically. For example, halfHeight 160 and a display height of 280
					// give top = 160 - 140 = 20.
					videoControl.setDisplaySize(DisplayCanvas.screenWidth, DisplayCanvas.screenHeight - (Theme.titleFont.getHeight() + Theme.footerFont.getHeight()));
					
					int top = (DisplayCanvas.halfHeight - (videoControl.getDisplayHeight() >> 1));
					videoControl.setDisplayLocation(0, top);
				} catch (MediaException e) {
					videoControl.setDisplayFullScreen(true);
				}
				videoControl.setVisible(true);
			}
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private CameraCanvas() {
		// Passing false keeps key events flowing to keyPressed.
		super(false);
		// Full screen before the first paint, so the platform never shifts the drawing for a title.
		this.setFullScreenMode(true);
		// commandAction maps these two commands to the same soft-key codes that keyPressed
		// handles.
		addCommand(new Command("Candak", Command.OK, 0));
		addCommand(new Command("Balik", Command.BACK, 1));
		setCommandListener(this);
	}

	/**
	 * Exceptions are swallowed so that a drawing failure never interrupts the viewfinder.
	 */
	public void paint(Graphics g) {
		try {
			g.setClip(0, 0, DisplayCanvas.screenWidth, DisplayCanvas.screenHeight);
			g.setColor(0x000000);
			g.fillRect(0, 0, DisplayCanvas.screenWidth, DisplayCanvas.screenHeight);
			ShortcutScreen.paintTitleBar(g, "2go", null);
			BaseScreen.drawSoftKeys(g, "Candak", "Balik", null);
			g.setClip(0, Theme.titleFont.getHeight(), DisplayCanvas.screenWidth, BaseScreen.contentBottom); // Clip video
		} catch (Exception e) {}
	}

	/**
	 * Only taps in the soft-key row count: the left half acts as the left soft key and the right
	 * half as the right one. A tap exactly on halfWidth does nothing.
	 */
	public void pointerPressed(int x, int y) {
		if (y >= BaseScreen.contentBottom) {
			if (x < DisplayCanvas.halfWidth) {
				keyPressed(DisplayCanvas.softKeyLeftCode);
			} else if (x > DisplayCanvas.halfWidth) {
				keyPressed(DisplayCanvas.softKeyRightCode);
			}
			return;
		}
	}

	public void keyPressed(int c) {
		int action = 0;

		try {
			// getGameAction can throw for a code with no game mapping; action then stays 0 and
			// only the raw codes are matched.
			action = this.getGameAction(c);
		} catch (Throwable ex) {}

		this.repaint();
		
		if (c == DisplayCanvas.softKeyRightCode || c == -3) {	// Close
			close();
			active = false;
			DisplayCanvas.showCanvas();
			DisplayCanvas.setCurrentScreen(returnScreen);
			callback.onClosed();
		} else if (action == FIRE || c == DisplayCanvas.softKeyLeftCode || c == -4) { // Take
			active = false;
			new Thread(this).start();
		}

	}

	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.OK) {
			keyPressed(DisplayCanvas.softKeyLeftCode);
		} else if (c.getCommandType() == Command.BACK) {
			keyPressed(DisplayCanvas.softKeyRightCode);
		}
	}

	/**
	 * Errors are ignored so the fields are always cleared and the next start builds a new player
	 * and control.
	 */
	private void close() {
		try {
			player.close();
			videoControl.setVisible(false);
		} catch (Exception e) {}
		player = null;
		videoControl = null;
		System.gc();
	}

	/**
	 * The chosen encoding is tried first. If that throws, null is passed, which asks the platform
	 * for its default format.
	 */
	public void run() {
		try {
			imageData = videoControl.getSnapshot(snapshotType);

		} catch (Throwable ex) {

			// Fallback
			try {
				imageData = videoControl.getSnapshot(null);
			} catch (Throwable ex2) {
				close();
				DisplayCanvas.showCanvas();
				Twogo.infoScreen.showScreen("Error", "2go teu bisa ngahaus kamera telepon anjeun.", returnScreen);
				return;
			}
		}
		// The player is released before the preview is decoded, so the camera is closed while the
		// dialog is up.
		close();

		Twogo.dialog.open(this, "Use", "Retake");
		Twogo.dialog.showScreen("Tingaliken", "", null);

		Image previewImage = Image.createImage(imageData, 0, imageData.length);
		Twogo.dialog.addItem(new BannerItem(previewImage));

		DisplayCanvas.showCanvas();
	}

	/**
	 * imageData is kept after delivery; onCancel is what clears it.
	 */
	public void onAccept() {
		DisplayCanvas.setCurrentScreen(returnScreen);
		callback.receiveBytes(imageData);
	}

	/**
	 * The retake reuses the stored screen and listener, and opens a fresh player because close has
	 * already cleared the old one.
	 */
	public void onCancel() {
		imageData = null;
		start(returnScreen, callback);
	}
}
