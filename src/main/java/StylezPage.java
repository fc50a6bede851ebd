/*
 * Previews a style offered by the server and downloads it if the user saves. showPreview fills a
 * dialog from a server record whose Save and Cancel go to Twogo.stylezHandler, and stores the
 * identifying fields. onAccept later sends those fields with the session id in an SPG line, so
 * showPreview must run first.
 */
import javax.microedition.lcdui.Image;

public class StylezPage extends ChatMenu implements ActionHandler {
	
	private String styleId;
	private String styleTitle;
	private String styleAuthor;
	private String styleVersion;
	private String styleChecksum;
	
	public StylezPage() {
		super("2go Stylez+",
			  "stylez" + ChatMenu.separator + "Stylez+",
			  "stylez", Twogo.settingsMenu);
	}
	
	/**
	 * data must hold at least eleven fields. Index 0 is not read here.
	 */
	public void showPreview(String[] data) {
		String title = data[2];
		Twogo.dialog.showScreen("2go by Jane Doe",
		                "Preview of " + title + ":", null);
		Twogo.dialog.open(Twogo.stylezHandler, "Save", "Cancel");
		// Field 6 carries the preview image, decoded to bytes that Image.createImage can read.
		byte[] imgData = ByteDecoder.decode(data[6]);
		Twogo.dialog.addItem(new BannerItem(Image.createImage(imgData, 0, imgData.length)));
		Messages.addText("*Cost:* " + data[3], Twogo.dialog);
		Messages.addText("*Size:* " + data[4], Twogo.dialog);
		Messages.addText(data[5], Twogo.dialog);
		styleId = data[1];
		styleTitle = data[7];
		styleAuthor = data[8];
		styleVersion = data[9];
		styleChecksum = data[10];
	}
	
	public void onAccept() {
		DisplayCanvas.setCurrentScreen(this);
		// The progress screen is shown before the request goes out, so it is visible when the
		// reply arrives.
		ProgressScreen.show(6,
		                    "Downloading Style", Twogo.stylezHandler);
		Twogo.connection.sendLine("SPG"
				  + ChatTask.FIELD_SEPARATOR + styleId
		          + ChatTask.FIELD_SEPARATOR + styleTitle
		          + ChatTask.FIELD_SEPARATOR + styleAuthor
		          + ChatTask.FIELD_SEPARATOR + styleVersion
		          + ChatTask.FIELD_SEPARATOR + styleChecksum
		          + ChatTask.FIELD_SEPARATOR + Twogo.connection.getSessionId()
		);
	}
	
	public void onCancel() {
		// Cancel clears the busy state along with closing the dialog.
		BaseScreen.setBusy(false);
		Twogo.dialog.close();
	}
}
