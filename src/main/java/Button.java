/*
 * A framed button item whose caption is also its only command. BaseScreen offers that command on
 * the left soft key, and handleCommand reports the button's tag and label to the listener
 * whichever command arrives.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A framed, centred caption. Firing it tells the listener its tag and label.
 */
public class Button extends TextItem {
    private ActionListener listener;

    public Button(String text, ActionListener listener) {
        super(text, -1, null);
        this.listener = listener;
        label = text;
        // Since label is set, BaseScreen.leftCaption shows the caption itself on the left soft key
        // rather than "Menu".
        addCommand(text);
    }

    public void handleCommand(String command) {
        listener.onCommand(tag, label);
    }

    public void paint(Graphics g, int width, int height) {
        // The fill changes colour while the button is focused, so the selected button stands out.
        g.setColor(focused ? Theme.highlightColor : Theme.backgroundColor);
        g.fillRect(2, 2, width - 4, height - 4);
        g.setColor(Theme.borderColor);
        g.drawRect(2, 2, width - 4, height - 4);
        g.setFont(Theme.listFont);
        g.setColor(Theme.textColor);
        g.drawString(text, width >> 1, centerY - (Theme.listFont.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
    }
}
