/**
 * Edits chat display settings held in AppSettings: a text colour picker filled from
 * Constants.textColors, a room name field, yes/no pickers for inline editing and message times,
 * and a three-option text size picker. The constructor only builds the rows. loadValues copies the
 * current AppSettings values into them, selects the colour picker, sets the main screen as the
 * back target and makes this the current screen. saveSettings reads the values back, storing
 * colour and size as the picked index and each yes/no choice as true only when its text equals
 * "Nya", then persists with AppSettings.save. acceptText persists just the room name on its own.
 */
public class ChatSettingsScreen extends ShortcutScreen implements ToggleListener, StatusListener {
	
	private TextPickerItem textColorChoice = new TextPickerItem("Warna Teks ", this);
	private TextPickerItem textSizeChoice, showMsgChoice, inlineEditChoice;
	private TextInputItem roomNameField;

	public ChatSettingsScreen() {
		super("Pengaturan");

		// Option order is the stored index: saveSettings keeps getSelectedIndex and loadValues looks
		// it up in Constants.textColors again.
		for (int i = 0; i < Constants.textColors.length; i++) {
			textColorChoice.addCommand(Constants.textColors[i]);
		}

		addRow(textColorChoice, 1, 8);
		
		roomNameField = new TextInputItem("NamiGeroan:", 15, this);
		roomNameField.setShowClipboard(true);
		roomNameField.setShowFormatting(true);
		addRow(roomNameField, 1, 8);

		inlineEditChoice = new TextPickerItem("Edit Langsung", this);
		inlineEditChoice.addCommand("Nya");
		inlineEditChoice.addCommand("Ulah");
		addRow(inlineEditChoice, 1, 8);

		textSizeChoice = new TextPickerItem("Ukuran Teks", this);
		textSizeChoice.addCommand("Leutik");
		textSizeChoice.addCommand("Sedeung");
		textSizeChoice.addCommand("Geude");
		addRow(textSizeChoice, 1, 8);

		showMsgChoice = new TextPickerItem("Show Msg Times", this);
		showMsgChoice.addCommand("Nya");
		showMsgChoice.addCommand("Ulah");
		addRow(showMsgChoice, 1, 8);
	}

	public void loadValues() {
		textColorChoice.setText(Constants.textColors[AppSettings.textColorIndex]);
		textSizeChoice.setText(Constants.textSizes[AppSettings.getTextSize()]);
		showMsgChoice.setText(AppSettings.showMsgTimes ? "Nya" : "Ulah");
		inlineEditChoice.setText(AppSettings.inlineEdit ? "Nya" : "Ulah");
		roomNameField.setText(AppSettings.roomName);

		setSelected(textColorChoice);
		backScreen = Twogo.mainScreen;
		DisplayCanvas.setCurrentScreen(this);
	}

	public void saveSettings(String button) {
		AppSettings.textColorIndex = textColorChoice.getSelectedIndex();
		AppSettings.showMsgTimes = showMsgChoice.getText().equals("Nya");
		AppSettings.setTextSize(textSizeChoice.getSelectedIndex());
		AppSettings.roomName = roomNameField.getText();
		AppSettings.inlineEdit = inlineEditChoice.getText().equals("Nya");
		AppSettings.save();
	}
	
	public void finish() {
	}
	
	public void acceptText(String text) {
		AppSettings.roomName = roomNameField.getText();
		AppSettings.save();
	}
}
