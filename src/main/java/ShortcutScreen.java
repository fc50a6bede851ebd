/*
 * Base screen that adds a digit-key shortcut overlay and paints the title bar, background and
 * grid. handleKey first clears a pending icon mode. It then offers the key to handleShortcut,
 * unless image selection, blocking, an alert or a dialog is in the way, and passes the key to
 * BaseScreen only if the shortcut code did not use it. The overlay's visibility is one static flag
 * shared by every screen, and paint draws the overlay after the screen's own content.
 * paintTitleBar is static so that other canvases can draw the same bar.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShortcutScreen extends BaseScreen {

	public static boolean shortcutsVisible;

	public boolean shortcutsEnabled = true;

	/**
	 * Each array gets four shades, and paintRows reads indices 0 to 3, so this must run before any
	 * grid is painted.
	 */
	public static void initGradients() {
		TextUtil.buildGradient(shadeDark, Theme.gradientAStart, Theme.gradientAEnd, 4);
		TextUtil.buildGradient(shadeLight, Theme.gradientBStart, Theme.gradientBEnd, 4);
	}

	public ShortcutScreen() {
		super();
		// The grid starts just below the header.
		gridY = headerHeight;
	}

	public ShortcutScreen(String theTitle) {
		super(theTitle);
		gridY = headerHeight;
	}

	public boolean handleShortcut(int keyCode) {
		// shortcutsEnabled lets one screen opt out, and a shown text bar takes the digits as typing.
		// The key handling itself is static and shared.
		if (shortcutsEnabled && !inputShown() && handleShortcutKey(keyCode)) {
			repaint();
			return true;
		}
		return false;
	}

	public static boolean handleShortcutKey(int keyCode) {
		// Key codes are the digit characters: '0' shows or hides the overlay.
		if (keyCode == Canvas.KEY_NUM0) { // Toggle
			shortcutsVisible = !shortcutsVisible;
			return true;
		}

		// While the overlay is visible, every key is consumed. '6' flips toggles[8], saves, and
		// closes the overlay. Other keys index from '1', so '3' invokes action 2.
		if (shortcutsVisible) {
			if (keyCode == Canvas.KEY_NUM6) {
				AppSettings.toggles[8] = !AppSettings.toggles[8];
				AppSettings.save();
				shortcutsVisible = false;
			} else {
				ShortcutActions.invoke(keyCode - Canvas.KEY_NUM1);
			}
			return true;
		}
		return false;
	}

	public void paintShortcuts(Graphics g) {
		if (!shortcutsVisible)
			return;

		// The box holds one row per shortcut name plus two more rows, each the list font height
		// plus 2. For example, 5 names and a 14-pixel font give y = contentBottom - 16 * 7 =
		// contentBottom - 112.
		int y = contentBottom - (Theme.listFont.getHeight() + 2) * (Constants.shortcutNames.length + 2);

		g.setColor(Theme.borderColor);
		g.drawRect(0, y, DisplayCanvas.screenWidth - 1, contentBottom);
		g.setColor(Theme.highlightColor);
		g.drawRect(1, y + 1, DisplayCanvas.screenWidth - 3, contentBottom);
		g.setColor(Theme.backgroundColor);
		g.fillRect(2, y + 2, DisplayCanvas.screenWidth - 4, contentBottom);

		g.setFont(Theme.headerFont);
		g.setColor(Theme.textColor);
		g.drawString("Tombol Pintas 2go:", DisplayCanvas.halfWidth, y + 4, Graphics.TOP | Graphics.HCENTER);

		g.setFont(Theme.itemFont);
		for (int i = 0; i < Constants.shortcutNames.length; i++) {
			y += Theme.listFont.getHeight() + 2;
			// Numbers start at 1 to match the key - KEY_NUM1 index used in handleShortcutKey.
			g.drawString((i + 1) + " " + Constants.shortcutNames[i], DisplayCanvas.halfWidth, y + 4, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public void paintContent(Graphics g) {
		if (hasTitleImage) {
			paintTitleBar(g, title, titleImage);
		} else {
			paintTitleBar(g, title, null);
		}
	}

	/**
	 * The translation is reset first so that the bar is drawn in screen coordinates whatever the
	 * caller's offset.
	 */
	public static void paintTitleBar(Graphics g, String title, Image titleImage) {
		g.translate(-g.getTranslateX(), -g.getTranslateY());

		int right = 0;
		int left = 0;
		int align = Graphics.RIGHT;
		int x = 0;
		// h selects the taller header when there is a title image; the gradient fills its top and
		// bottom halves.
		int h = (titleImage == null) ? headerHeight : headerHeightWithImage;

		// Background also at icon locations
		if (Theme.themeStyle == 2 && ImageCache.skinBanner != null) { // Has Banner
			if (bannerFullWidth) {
				TextUtil.drawImageArea(g, ImageCache.skinBanner, 0, 0, DisplayCanvas.screenWidth, 16);
			} else {
				g.drawImage(ImageCache.skinBanner, 0, 0, 0);
			}
		} else {
			TextUtil.fillGradient(g, 0, 0, DisplayCanvas.screenWidth, h >> 1, Theme.gradientTopStart, Theme.gradientTopEnd);
			TextUtil.fillGradient(g, 0, h >> 1, DisplayCanvas.screenWidth, h >> 1, Theme.gradientBottomStart, Theme.gradientBottomEnd);
		}

		int centerY = headerHeight >> 1;
		// Icons are laid out from the right edge leftward: right is -1, so each icon moves x left
		// by its width plus 2.
		x = DisplayCanvas.screenWidth - 1;
		right = -1;
		left = Graphics.RIGHT;
		if (titleImage != null) {
			g.drawImage(titleImage, x, 0, Graphics.TOP | align);
			g.setColor(Theme.borderColor);
			g.drawRect(x, 0, right * titleImage.getWidth(), titleImage.getHeight());
			x += right * titleImage.getWidth() + right * 2;
		}
		
		if (AppSettings.showStatus) {
			g.drawImage(ImageCache.icons[TextUtil.iconIndex(AppSettings.iconMode)], x, centerY, Graphics.VCENTER
					| align);
			x += right * ImageCache.icons[TextUtil.iconIndex(AppSettings.iconMode)].getWidth() + right * 2;
		}

		// toggles[8] is the flag that key '6' flips in handleShortcutKey; icon 23 shows only while
		// it is false.
		if (!AppSettings.toggles[8]) {
			g.drawImage(ImageCache.icons[23], x, centerY, Graphics.VCENTER | align);
			x += right * ImageCache.icons[23].getWidth() + right * 2;
		}
		if (Twogo.unreadBuddies != null && Twogo.unreadBuddies.size() > 0) {
			g.drawImage(ImageCache.icons[10], x, centerY, Graphics.VCENTER | align);
			x += right * ImageCache.icons[10].getWidth() + right * 2;
		}
		if (Twogo.alertBuddies != null && Twogo.alertBuddies.size() > 0) {
			g.drawImage(ImageCache.icons[34], x, centerY, Graphics.VCENTER | align);
			x += right * ImageCache.icons[34].getWidth() + right * 2;
		}

		int xLabel = 0;
		if (left == Graphics.RIGHT) {
			// The title is centered in the space left of the icons. For example, a 240-pixel
			// screen with one 16-pixel icon gives x = 239 - 18 = 221 and xLabel = 110.
			xLabel = x >> 1;
		} else if (left == Graphics.LEFT) {
			xLabel = x + ((DisplayCanvas.screenWidth - x) >> 1);
		}

		int labelTop = centerY - (Theme.barFont.getHeight() >> 1);

		g.setFont(Theme.titleFont);
		g.setColor(Theme.titleColor);
		g.drawString(title, xLabel, labelTop, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Four one-pixel columns starting at gridLeft are drawn. Light shades fill the top span of
	 * topHeight, and dark shades fill the span of bottomHeight that starts at bottomOffset.
	 */
	public void paintRows(Graphics g) {
		g.translate(-g.getTranslateX(), -g.getTranslateY());

		// Draw background grid.
		for (int x = 0; x < 4; x++) {
			g.setColor(shadeLight[x]);
			g.drawLine(gridLeft + x, gridY, gridLeft + x, gridY + topHeight);
			g.setColor(shadeDark[x]);
			g.drawLine(gridLeft + x, gridY + bottomOffset, gridLeft + x, gridY + bottomOffset + bottomHeight);
		}
	}

	public void paintBackground(Graphics g) {
		g.translate(-g.getTranslateX(), -g.getTranslateY());

		// A skin background narrower than the screen is centered over a plain fill with imageInset
		// trimmed from each side. A wider one is drawn from the bottom of the banner.
		if (Theme.themeStyle == 2 && ImageCache.skinBackground != null && ImageCache.skinBanner != null) {
			if (ImageCache.skinBackground.getWidth() < DisplayCanvas.screenWidth) {
				g.setColor(Theme.backgroundColor);
				g.fillRect(0, 0, DisplayCanvas.screenWidth, DisplayCanvas.screenHeight);
				int w = ImageCache.skinBackground.getWidth() - imageInset * 2;
				g.drawRegion(ImageCache.skinBackground, imageInset, 0, w, ImageCache.skinBackground.getHeight(), 0, DisplayCanvas.halfWidth, DisplayCanvas.halfHeight, Graphics.VCENTER | Graphics.HCENTER);
			} else {
				g.setClip(0, 0, DisplayCanvas.screenWidth, DisplayCanvas.screenHeight);
				g.drawImage(ImageCache.skinBackground, DisplayCanvas.halfWidth, ImageCache.skinBanner.getHeight(), Graphics.TOP | Graphics.HCENTER);
			}
		} else {
			g.setColor(Theme.backgroundColor);
			g.fillRect(0, 0, DisplayCanvas.screenWidth, DisplayCanvas.screenHeight);
		}
	}

	public void paint(Graphics g) {
		super.paint(g);
		paintShortcuts(g);
	}

	/**
	 * While pendingMode is set, the next key restores the default icon mode and rebuilds the
	 * contact list, and that key is still handled normally.
	 */
	public void handleKey(int keyCode, int type) {
		if (AppSettings.pendingMode) {
			AppSettings.pendingMode = false;
			AppSettings.iconMode = Constants.defaultMode;
			Twogo.contactList.rebuild();
		}

		if (selectingImage == false && blocking == false && alertScreen.isShown() == false) {
			// Dialog screens are left out so that they receive digit keys themselves.
			if (!(this instanceof DialogScreen) && handleShortcut(keyCode)) return;
		}

		super.handleKey(keyCode, type);
	}

}
