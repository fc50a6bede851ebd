/**
 * Reusable message dialog with a single "Teruskeun" command. showScreen clears it, sets the title
 * and text, and shows it; accept and cancel both close it. The back screen changes only when next
 * is non-null or the dialog is not shown.
 */
public class InfoScreen extends DialogScreen {

    public InfoScreen() {
        rightLabel = "";
        addCommand("Teruskeun");
    }

    public void showScreen(String title, String message, BaseScreen next) {
        try {
            clear();
            setTitle(title);
            Messages.addText(message, this);
            if (next != null || !isShown())
                backScreen = next;
            super.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onAccept() {
        close();
    }

    public void onCancel() {
        onAccept();
    }
}
