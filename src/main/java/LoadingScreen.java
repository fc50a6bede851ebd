/*
 * Shows the splash screen while the app connects or switches screens, and runs a ConnectTask on a
 * Timer once a delay has passed. show records which screen to go to next, or none when connecting,
 * and starts the countdown. Pressing fire, the 5 key or any pointer event opens the stored url
 * through the platform and closes the app. The timeout flag is set through markTimedOut and read
 * through isTimedOut.
 */
import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class LoadingScreen extends ShortcutScreen {
	
	private BaseScreen targetScreen;
	private String url;
	/**
	 * These flags are volatile so that a write on one thread, such as the Timer's task thread, is
	 * seen by the others.
	 */
	private volatile boolean timedOut;
	private volatile boolean loading;
	private Timer timer;
	
	public LoadingScreen() {
		super(null);
		this.url = null;
		showTitle = false;
		timedOut = false;
		loading = false;
		timer = new Timer();
	}
	
	public void show(BaseScreen returnTo, boolean connect, String url, boolean longDelay) {
		timedOut = false;
		this.url = url;
		if (connect) {
			// connect leaves no target screen, so ConnectTask logs in. With a null returnTo, the
			// current screen is used.
			targetScreen = null;
		} else if (returnTo == null) {
			targetScreen = DisplayCanvas.getCurrentScreen();
		} else {
			targetScreen = returnTo;
		}
		DisplayCanvas.setCurrentScreen(this);
		if (longDelay) {
			// A long delay waits 7.5 s before the task runs and a short one waits 5.5 s.
			scheduleHide(7500);
		} else {
			scheduleHide(5500);
		}
	}
	
	public void scheduleHide(long delay) {
		// A cancelled Timer cannot schedule again, so a new one is made. Cancelling also drops any
		// pending task, so only the most recent delay takes effect.
		timer.cancel();
		timer = new Timer();
		timer.schedule(new ConnectTask(), delay);
	}
	
	public void markTimedOut() {
		timedOut = true;
	}
	
	public boolean isTimedOut() { return timedOut; }
	
	public BaseScreen getTargetScreen() { return targetScreen; }
	
	public void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, DisplayCanvas.screenWidth, DisplayCanvas.screenHeight);
		g.drawImage(ImageCache.getSplash(), DisplayCanvas.halfWidth, DisplayCanvas.halfHeight, Graphics.HCENTER | Graphics.VCENTER);
		if (loading) {
			g.setColor(0x000000);
			g.setFont(Theme.statusFont);
			// The "Memuat..." strip is one status-font line high at the bottom. With a 12 px font
			// on a 320 px screen it starts at y = 308.
			int y = DisplayCanvas.screenHeight - g.getFont().getHeight();
			g.fillRect(0, y, DisplayCanvas.screenWidth, DisplayCanvas.screenHeight);
			g.setColor(0xFFFFFF);
			g.drawString("Memuat...", DisplayCanvas.halfWidth, y, Graphics.HCENTER | Graphics.TOP);
		}
	}
	
	public boolean isLoading() {
		return loading;
	}
	
	private void launchUrl() {
		// Once loading, further presses do nothing, so the url is requested at most once.
		if (isLoading()) {
			return;
		}
		// A url equal to the text "null" is treated the same as no url.
		if (url != null && !url.equals("null")) {
			try {
				Twogo.midlet.platformRequest(url);
				// loading is set only after platformRequest returns. If it throws, loading stays
				// false and the next press tries again.
				loading = true;
				timer.cancel();
				Twogo.midlet.closeApp();
			} catch (ConnectionNotFoundException ex) {
				ex.printStackTrace();
			}
			repaint();
		}
	}
	
	public void handleKey(int k, int g) {
		if (g == Canvas.FIRE || k == Canvas.KEY_NUM5) {
			launchUrl();
		}
	}
	
	/**
	 * Every pointer event, whatever its type or position, attempts the launch.
	 */
	public void handlePointer(int type, int mx, int my, int bn) {
		launchUrl();
	}
}
