import javax.microedition.lcdui.Canvas;

/**
 * A message screen with two soft-key buttons. The left one accepts, the right one cancels; both
 * go to the ActionHandler given to open, or close the dialog when there is none.
 */
public class DialogScreen extends ShortcutScreen implements ActionHandler {
    private ActionHandler handler;

    public DialogScreen() {
        alertScreen = this;
    }

    /** Sets the buttons and who hears them; the content stays. */
    public void open(ActionHandler handler, String accept, String cancel) {
        this.handler = handler;
        leftLabel = accept;
        rightLabel = cancel;
        repaint();
    }

    /** Replaces the content with the title and message and shows the dialog; null next returns to the current screen. */
    public void showScreen(String title, String message, BaseScreen next) {
        clear();
        setTitle(title);
        Messages.addText(message, this);
        // Shown again over itself, it keeps the screen it returns to.
        if (next != null || !isShown())
            backScreen = next;
        show();
    }

    public void show() {
        BaseScreen current = DisplayCanvas.getCurrentScreen();
        if (backScreen == null && current != this)
            backScreen = current;
        DisplayCanvas.setCurrentScreen(this);
    }

    /** Forgets the handler, ends the busy state and returns to the next screen if still shown. */
    public void close() {
        handler = null;
        setBusy(false);
        if (isShown())
            goBack();
    }

    public void onAccept() {
        if (handler != null)
            handler.onAccept();
        else
            close();
    }

    public void onCancel() {
        if (handler != null)
            handler.onCancel();
        else
            close();
    }

    public void handleKey(int keyCode, int action) {
        Item it = getItem(selectedIndex);
        if (keyCode == DisplayCanvas.softKeyLeftCode || (action == Canvas.FIRE && (it == null || it.commands == null)))
            onAccept();
        else if (keyCode == DisplayCanvas.softKeyRightCode)
            onCancel();
        else
            super.handleKey(keyCode, action);
    }
}
