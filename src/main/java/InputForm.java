/*
 * Builds a server-driven form on one shared instance. show clears it, records the current screen
 * to return to and displays it; addFormItem and addButton then fill it, so they must come after
 * show. A button press arrives at onCommand with the button label, which selects the stored
 * response text. The text of each TextInputItem is then appended, and the line is sent once the
 * form has closed.
 */
import java.util.Hashtable;

public class InputForm extends ShortcutScreen implements ActionListener {
    private static InputForm instance = new InputForm();
    private static Hashtable responses = new Hashtable();
    
    public void onCommand(String command, String data) {
        // construct data
        String formData = (String)responses.get(command);
        for (int i = 0; i < size(); i++) {
            if (getItem(i) instanceof TextInputItem) {
                formData += ChatTask.FIELD_SEPARATOR + ((TextInputItem)getItem(i)).getText();
            }
        }
        // Back first, so the server's reply shows over the screen returned to.
        goBack();
        Twogo.connection.sendLine(formData);
    }
    
    public static void setFormTitle(String title) {
        instance.setTitle(title);
    }
    
    public static void show() {
        instance.clear();
        instance.backScreen = DisplayCanvas.getCurrentScreen();
        DisplayCanvas.setCurrentScreen(instance);
        instance.setEnabled(true);
    }
    
    public static void addFormItem(Item item) {
        instance.addItem(item);
    }
    
    /**
     * A button that sends the response. Entries in responses persist across show() calls.
     */
    public static void addButton(String label, String response) {
        instance.addItem(new Button(label, instance));
        // Keyed by label, so a later button with the same label replaces the earlier response.
        responses.put(label, response);
    }
    
    public static void clearForm() {
        instance.setEnabled(false);
    }

}
