/**
 * Gives GoCredits to a contact. The amount goes out with GV; the server answers with a message.
 */
public class GiveCreditsForm extends ShortcutScreen implements ActionListener {
    private TextInputItem amountField = new TextInputItem("Jumlah GoCredits:", 6);
    private UserChat chat;

    public GiveCreditsForm() {
        super("Masihan GoCredits");
        amountField.setNumeric(true);
        addItem(amountField);
        addItem(new Button("Masihan", this));
    }

    public void give(UserChat chat) {
        this.chat = chat;
        amountField.setText("");
        setSelected(0);
        backScreen = chat.getChatWindow();
        DisplayCanvas.setCurrentScreen(this);
    }

    public void onCommand(String command, String data) {
        String amount = amountField.getText();
        if (amount.length() == 0) {
            return;
        }
        // Back first, so the server's reply shows over the chat window.
        DisplayCanvas.setCurrentScreen(backScreen);
        Twogo.connection.send("GV", chat.getKey(), amount);
    }
}
