/*
 * One-line row that draws BaseScreen.userTag in brackets in the label font and colour 9, then the
 * buddy's title followed by " Nuju Ngetik..." in the value font.
 */
import javax.microedition.lcdui.Graphics;

public class TypingIndicator extends SizedItem {

	private static String typingPrefix;
	private Buddy typingUser;

	public TypingIndicator(Buddy typingUser) {
		this.typingUser = typingUser;
		buildPrefix();

		updateHeight();
	}

	public static void buildPrefix() {
		// The prefix is static and rebuilt by each constructor, so a changed userTag reaches all
		// indicators once a new one is made.
		typingPrefix = "[" + BaseScreen.userTag + "] ";
	}

	public void updateHeight() {
		// The height is one labelFont line.
		height = Theme.labelFont.getHeight();
	}

	public void paint(Graphics g, int width, int height) {
		int x = 0;

		// Draw prefix text
		g.setFont(Theme.labelFont);
		g.setColor(Constants.colors[9]);
		g.drawString(typingPrefix, x, 0, Graphics.LEFT | Graphics.TOP);
		x += g.getFont().stringWidth(typingPrefix);

		// Draw typing text
		g.setFont(Theme.valueFont);
		g.setColor(Constants.colors[0]);
		g.drawString(typingUser.getTitle() + " Nuju Ngetik...", x, 0, Graphics.LEFT | Graphics.TOP);

	}
}
