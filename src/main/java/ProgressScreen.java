/*
 * One shared progress screen driven by static calls. show stores a count, message and follow-up
 * screen, then makes instance current. step advances the bar, nextFrame animates the dots, and
 * complete clears busy and moves on.
 */
import javax.microedition.lcdui.Graphics;

public class ProgressScreen extends ShortcutScreen {

	public static ProgressScreen instance = new ProgressScreen();
	
	private static int frame = 0;
	private static String title;
	private static int total;
	private static int progress;
	private static BaseScreen nextScreen;
	
	public ProgressScreen() {
		super("2go");
	}

	public static void show(int count, String message, BaseScreen next)	{
		title = message;
		total = count;
		progress = 0;
		nextScreen = next;
		DisplayCanvas.setCurrentScreen(instance);
	}
	
	public static void step()	{
		// Progress stops at total, so extra steps do nothing and a total of 0 never advances.
		if (progress == total)
			return;
		progress++;
		instance.repaint();
	}
	
	public static void complete()	{
		progress = 0;
		BaseScreen.setBusy(false);
		// A missing or empty follow-up screen falls back to the main screen.
		if (nextScreen == null || nextScreen.size() == 0)
			Twogo.showMainScreen();
		else
			DisplayCanvas.setCurrentScreen(nextScreen);
	}
	
	
	public static void nextFrame()	{
		frame++;
		// frame cycles 0, 1, 2 and indexes Constants.dots in paintLoading.
		if (frame > 2)
			frame = 0;
		instance.repaint();
	}
	
	public void paintLoading(Graphics g) {	
		int y = DisplayCanvas.halfHeight - (Theme.titleFont.getHeight() >> 1);
		g.setColor(Theme.titleColor);
		g.setFont(Theme.titleFont);
		g.drawString(title + Constants.dots[frame], BaseScreen.leftMargin, y, Graphics.LEFT | Graphics.TOP);
		y += Theme.titleFont.getHeight();
		TextUtil.drawProgressBar(g, BaseScreen.leftMargin, y, DisplayCanvas.screenWidth - BaseScreen.leftMargin, Theme.titleFont.getHeight(), Theme.titleFont, progress, total, true, true);
	}
}
