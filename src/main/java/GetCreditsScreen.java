/**
 * Lists the pending credit offers from PendingGet.pendingItems and acts on the one chosen.
 * loadItems rebuilds the list, adds a manual entry when any item is of kind 'o', and shows the
 * screen. onCommand finds the item by its text: kind 'o' sends an SMS when the phone can, and kind
 * 't' sends a BU line carrying the item key. Anything else, including the manual entry, lists the
 * key of every 'o' item on the info screen. onAccept reloads the list and onCancel closes the
 * dialog.
 */
public class GetCreditsScreen extends ShortcutScreen implements ActionListener, ActionHandler {
		
	public GetCreditsScreen() {
		super("Get GoCredits");
	}
	
	public void loadItems() {
		clear();
				
		boolean outside = false;
		for (int i=0; i<PendingGet.pendingItems.size(); i++) {
			PendingGet item = (PendingGet)PendingGet.pendingItems.elementAt(i);
			if (item.getKind() == 'o') outside = true;
			addItem(item);
		}
		
		if (outside) {
			addItem(new MarkedListItem("Get GoCredits Manually", "View", ImageCache.icons[6], this));
		}
		backScreen = Twogo.mainScreen;
		DisplayCanvas.setCurrentScreen(this);
	}
	
	/**
	 * The first item whose text matches is returned, so duplicate labels resolve to the earlier
	 * one.
	 */
	private PendingGet findItem(String label) {
		for (int i=0; i<PendingGet.pendingItems.size(); i++) {
			PendingGet item = (PendingGet)PendingGet.pendingItems.elementAt(i);
			if (item.getText().equals(label)) return item;
		}
		
		return null;
	}

	public void onCommand(String label, String value) {
		PendingGet item = findItem(label);

		if (item != null && item.getKind() == 'o') {
			if (Twogo.canSendSms()) {
					CreditSmsSender.sendCreditSms(item.getKey(), item.getItemName(), item.getDetail());
			} else {
				Twogo.infoScreen.showScreen("Get GoCredits", "Your phone does not support SMS sending in 2go. Please select Get GoCredits Manually." + ".or Visit www.chatguide.example to know how to chat with 2go free of charge on all networks.", this);
			}
		} else if (item != null && item.getKind() == 't') {
			Twogo.connection.sendLine("BU" + item.getKey());
		} else {
			Twogo.infoScreen.showScreen("Get GoCredits", "To get more GoCredits SMS the words *2go* *credits* to:", this);
			for (int i=0; i<PendingGet.pendingItems.size(); i++) {
				PendingGet mitem = (PendingGet)PendingGet.pendingItems.elementAt(i);
				if (mitem.getKind() == 'o') {
					Messages.addText("_" + mitem.getKey() + "_ " + "for" + mitem.getItemName() + " GoCredits (" + mitem.getUserName() + ")", Twogo.infoScreen);
				}
			}
		}
	}
	
	public void onAccept() {
		loadItems();
	}
	
	public void onCancel() {
		Twogo.dialog.close();
	}

}
