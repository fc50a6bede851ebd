/*
 * Shows either the user's own profile, built from AppSettings with a command menu for editing it,
 * or the profile of another chat entry filled from string fields. openDefault and openTarget set
 * the target, mark the screen busy and show it. onOpen and the Edit button send PO, and the screen
 * is rebuilt by buildProfileMenu or by one of the four show handlers, each of which clears busy.
 * Each handler ignores fields whose fields[1] differs from the current target's key. Commands go
 * to the target entry when there is one, or to dispatchCommand for the own profile. Incoming
 * images are routed by owner id and target type, and picture bytes from camera or file go out
 * through ChunkSender.
 */
import javax.microedition.lcdui.Image;

public class ProfileScreen extends ShortcutScreen implements ScreenHost, ActionListener, ImageCallback, StatusListener, DataListener, FileDataListener {

	private TextInputItem statusField;
	/**
	 * A null target means the user's own profile, and handleCommand and applyImage branch on that.
	 */
	private ChatEntry currentTarget;
	private Button editButton;
	private ProgressGauge progressGauge;

	public ProfileScreen() {
		super("Profil 2go");
		showTitle = false;
		showSoftKeys = true;
		setHost(this);

		// Add all items
		statusField = new TextInputItem("Nyerat Status", 65, this);
		statusField.setOwner(this);

		// Built once and reused across rebuilds. buildProfileMenu adds it only when starIndex is
		// below 8.
		progressGauge = new ProgressGauge("Kamajuan Bintang Anjeun", 100);

		editButton = new Button("Edit", this);

	}

	public void openTarget(ChatEntry buddy, BaseScreen returnScreen) {
		currentTarget = buddy;
		// Busy stays on until buildProfileMenu or a show handler clears it.
		setBusy(true);
		this.backScreen = returnScreen;
		DisplayCanvas.setCurrentScreen(this);
	}

	public ChatEntry getTarget() {
		return currentTarget;
	}

	public void openDefault() {
		currentTarget = null;
		setBusy(true);
		backScreen = Twogo.mainScreen;
		DisplayCanvas.setCurrentScreen(this);
	}

	public void buildProfileMenu() {
		// Clearing the target here makes later commands and 'T' images apply to the user's own
		// profile.
		currentTarget = null;
		leftLabel = "Edit";
		rightLabel = "Balik";

		super.clear();
		resetMenu();
		addCommand("Nyerat Status");
		addCommand("Gentos Kahadiran");
		addCommand("Profil Pic tina kamera");
		addCommand("Profil Pic tina file");
		addCommand("Tingali Profil Pic");
		addCommand("Get GoCredits");
		addCommand("Gentos Geroan Kamar");
		addCommand("Gentos Hubungan");
		addCommand("Tingal bintang 2go");

		// This avatar row must stay item 0, because setPhoto casts getItem(0) to ImageTextItem.
		addItem(new ImageTextItem(AppSettings.getAvatar(), AppSettings.nickname, AppSettings.statusText, null, this));

		addItem(new LabeledTextItem("NamiPengguna:", null, AppSettings.userName, false, this));
		addItem(new LabeledTextItem("Jenis Kelamin:", null, AppSettings.gender, false, this));
		addItem(new LabeledTextItem("Umur:", null, AppSettings.age, false, this));
		addItem(new LabeledTextItem("Tempat:", null, AppSettings.place, true, this));
		if (AppSettings.relation > 0) {
                    // The relation row gets seeking == 0 as its flag, so when a seeking row
                    // follows, the true flag moves to that row instead.
                    addItem(new LabeledTextItem("Hubungan:", null, Constants.relationNames[AppSettings.relation], AppSettings.seeking == 0, this));
		}
		if (AppSettings.seeking > 0) {
                    addItem(new LabeledTextItem("Neangan:", null, Constants.seekingNames[AppSettings.seeking], true, this));
		}
		addItem(new LabeledTextItem("Ayeuna:", ImageCache.icons[TextUtil.statusIcon(AppSettings.mood)], TextUtil.statusText(AppSettings.mood), false, this));
		addItem(new LabeledTextItem("GoCredits:", ImageCache.icons[6], AppSettings.goCredits + "", true, this));
		addItem(new LabeledTextItem("Bintang:", ImageCache.smallIcons[AppSettings.starIndex], Constants.starNames[AppSettings.starIndex], false, this));
		addItem(new LabeledTextItem("Geroan Kamar:", null, AppSettings.roomName, true, this));

		// The gauge is filled from getStarProgress and added only below starIndex 8.
		if (AppSettings.starIndex < 8) {
			progressGauge.setValue(AppSettings.getStarProgress());
			addItem(progressGauge);
		}

		addItem(editButton);
		setBusy(false);
		repaint();
	}

	public void setPhoto(Image image) {
		((ImageTextItem) getItem(0)).setImage(image);
	}

	public void showPublicProfile(String[] fields) {
		// fields[1] carries the target key. Data for an entry other than the one now open is
		// dropped without changing the screen.
		if (!currentTarget.getKey().equals(fields[1]))
			return;

		// This handler requires the target to be a Buddy, since the cast is unchecked.
		Buddy bud = (Buddy) currentTarget;
		super.clear();
		resetMenu();

		// Only UserChat targets get the picture command and its left label; others keep just the
		// back label.
		if (bud instanceof UserChat) {
			addCommand("Tingali Pic");
			leftLabel = "Tingali Pic";
		}
		rightLabel = "Balik";

		addItem(bud.createChatInfo());
		addItem(new
                LabeledTextItem("NamiPengguna:", null, TextUtil.displayName(fields[1]), false, this));
		addItem(new LabeledTextItem("Jenis Kelamin:", null, fields[5], false, this));
		addItem(new LabeledTextItem("Umur:", null, fields[6], false, this));
		// fields[10] and fields[11] are parsed and index the name tables, and 0 adds no row. For
		// example, relation 2 with seeking 0 gives one relation row with its flag true.
		int relation = Integer.parseInt(fields[10]);
		int seeking = Integer.parseInt(fields[11]);

		if (relation > 0) {
            addItem(new LabeledTextItem("Hubungan:", null, Constants.relationNames[relation], seeking == 0, this));
		}
		if (seeking > 0) {
            addItem(new LabeledTextItem("Neangan:", null, Constants.seekingNames[seeking], true, this));
		}

		addItem(new LabeledTextItem("Tempat:", null, fields[7], true, this));
		addItem(new LabeledTextItem("Ayeuna:", ImageCache.icons[TextUtil.statusIcon(bud.statusChar.charValue())], TextUtil.statusText(bud.statusChar.charValue()), false, this));

		// The last-seen row from fields[8] appears only when the buddy's status is STATUS_DEFAULT.
		if (bud.statusChar == Constants.STATUS_DEFAULT) {
			addItem(new LabeledTextItem("Terahir Katingali:", null, fields[8], false, this));
		}
		// The star row, and the room name from fields[9], appear only for a star index above 0.
		if (bud.getStarIndex() > 0) {
			addItem(new LabeledTextItem("Bintang:", ImageCache.smallIcons[bud.getStarIndex()], Constants.starNames[bud.getStarIndex()], false, this));
			addItem(new LabeledTextItem("Geroan Kamar:", null, fields[9], false, this));
		}
		setBusy(false);
		repaint();
	}

	public void showBriefProfile(String[] fields) {
		if (!currentTarget.getKey().equals(fields[1]))
			return;

		Buddy bud = (Buddy) currentTarget;
		super.clear();
		resetMenu();

		if (bud instanceof UserChat) {
			addCommand("Tingali Pic");
			leftLabel = "Tingali Pic";
		}
		rightLabel = "Balik";

		addItem(bud.createChatInfo());
		// The brief view uses only fields[1] from the data. Status and star come from the Buddy
		// itself.
		addItem(new LabeledTextItem("NamiPengguna:", null, TextUtil.displayName(fields[1]), false, this));

		addItem(new LabeledTextItem("Ayeuna:", ImageCache.icons[TextUtil.statusIcon(bud.statusChar.charValue())], TextUtil.statusText(bud.statusChar.charValue()), false, this));

		if (bud.getStarIndex() > 0) {
			addItem(new LabeledTextItem("Bintang:", ImageCache.smallIcons[bud.getStarIndex()], Constants.starNames[bud.getStarIndex()], false, this));
		}
		setBusy(false);
		repaint();
	}

	public void showRequest(String[] fields) {
		if (!currentTarget.getKey().equals(fields[1]))
			return;

		TingaliContact bud = (TingaliContact) currentTarget;
		super.clear();
		resetMenu();

		addCommand("Tarima");
		leftLabel = "Tarima";
		rightLabel = "Decline";

		// The header starts with no image. fields[2] is parsed as the user id and a 'T' image is
		// requested, which onImageLoaded places in item 0 when the target is a FriendRequest.
		addItem(new ImageTextItem(null, fields[3], fields[4], null, this));
		ImageLoader.request(new Long(Long.parseLong(fields[2])), 'T', this);

		addItem(new LabeledTextItem("NamiPengguna:", null, TextUtil.displayName(fields[1]), false, this));
		addItem(new LabeledTextItem("Jenis Kelamin:", null, fields[5], false, this));
		addItem(new LabeledTextItem("Umur:", null, fields[6], false, this));
		// In request data, relation and seeking are at fields[8] and fields[9], not at [10] and
		// [11] as in a public profile.
		int relation = Integer.parseInt(fields[8]);
		int seeking = Integer.parseInt(fields[9]);
		if (relation > 0) {
            addItem(new LabeledTextItem("Hubungan:", null, Constants.relationNames[relation], seeking == 0, this));
		}
		if (seeking > 0) {
            addItem(new LabeledTextItem("Neangan:", null, Constants.seekingNames[seeking], true, this));
		}
		addItem(new LabeledTextItem("Tempat:", null, fields[7], false, this));
		setBusy(false);

		// fields[10] is shown in infoScreen with this screen as its back target, so continuing
		// returns to the request.
		Twogo.infoScreen.showScreen("Tambih Babaturan", fields[10], this);
	}

	public void showAcceptedRequest(String[] fields) {
		// Same layout as showRequest, but the target is never cast, so any ChatEntry type passes.
		if (!currentTarget.getKey().equals(fields[1]))
			return;

		super.clear();
		resetMenu();

		addCommand("Tarima");
		leftLabel = "Tarima";
		rightLabel = "Decline";

		addItem(new ImageTextItem(null, fields[3], fields[4], null, this));
		ImageLoader.request(new Long(Long.parseLong(fields[2])), 'T', this);

		addItem(new LabeledTextItem("NamiPengguna:", null, TextUtil.displayName(fields[1]), false, this));
		addItem(new LabeledTextItem("Jenis Kelamin:", null, fields[5], false, this));
		addItem(new LabeledTextItem("Umur:", null, fields[6], false, this));
		int relation = Integer.parseInt(fields[8]);
		int seeking = Integer.parseInt(fields[9]);
		if (relation > 0) {
            addItem(new LabeledTextItem("Hubungan:", null, Constants.relationNames[relation], seeking == 0, this));
		}
		if (seeking > 0) {
            addItem(new LabeledTextItem("Neangan:", null, Constants.seekingNames[seeking], true, this));
		}
		addItem(new LabeledTextItem("Tempat:", null, fields[7], false, this));
		setBusy(false);

		Twogo.infoScreen.showScreen("Tambih Babaturan", fields[10], this);
	}

	/**
	 * Buddy is tested first, so a target matching several types is handled only as a Buddy.
	 * A FriendRequest target, answered, returns to the screen the profile was opened from;
	 * RoomChat targets also refresh the view.
	 */
	public void handleCommand(String command) {
		if (currentTarget == null) {
			dispatchCommand(command);
		} else if (currentTarget instanceof Buddy) {
			currentTarget.handleCommand(command);
		} else if (currentTarget instanceof FriendRequest) {
			currentTarget.handleCommand(command);
			goBack();
		} else if (currentTarget instanceof RoomChat) {
			currentTarget.handleCommand(command);
			layoutItems(true);
		}
	}

	/**
	 * Compared with ==, so commands must be the same string literals passed to addCommand. Java
	 * shares equal literals; a string built at runtime would never match.
	 */
	private void dispatchCommand(String command) {
		if (command == "Profil Pic tina kamera") {
			CameraCanvas.start(this, this);
		} else if (command == "Profil Pic tina file") {
			FileCallback.start(this, this);
		} else if (command == "Gentos Kahadiran") {
			SettingsMenu.presenceForm.openFor(this);
		} else if (command == "Nyerat Status") {
			statusField.setText(AppSettings.statusText);
			statusField.edit();
		} else if (command == "Get GoCredits") {
			Twogo.creditsScreen.loadItems();
		} else if (command == "Tingal bintang 2go") {
			Twogo.starRanks.show();
		} else if (command == "Gentos Geroan Kamar") {
			SettingsMenu.chatForm.loadValues();
		} else if (command == "Tingali Pic" || command == "Tingali Profil Pic") {
			// 'M' images are opened in infoScreen by applyImage.
			ImageLoader.request(AppSettings.getUserId(), 'M', this);
		} else if (command == "Gentos Hubungan") {
			new RelationScreen().show();
		}
	}

	public void onCommand(String command, String info) {
		// "Edit" is compared by identity, like dispatchCommand. It selects the first item,
		// reasserts this as host and sends PO.
		if (command == "Edit") {
			setSelected(0);
			setHost(this);
			Twogo.connection.send("PO");
		}
	}

	public void onOpen() {
		Twogo.connection.send("PO");
	}

	public void onImageLoaded(Long userId, Image image, char type) {
		// The user's own id wins over the target type. For other ids, only FriendRequest and
		// RoomChat targets place the image; Buddy targets ignore it.
		if (userId.equals(AppSettings.getUserId())) {
			this.applyImage(image, type);
		} else if (currentTarget instanceof FriendRequest) {
			this.applyRequestImage(image, type);
		} else if (currentTarget instanceof RoomChat) {
			this.applyRoomImage(image, type);
		}
	}

	private void applyImage(Image image, char dataType) {
		// A 'T' image replaces the stored avatar, and also the visible header when the own profile
		// is built.
		if (dataType == 'T') {
			AppSettings.setAvatar(image);

			if (currentTarget == null && size() > 0) {
				setPhoto(image);
			}
			repaint();
		}

		if (dataType == 'M') {
			// An 'M' image opens infoScreen titled with the nickname, returning to whichever
			// screen is current, and adds the image as a banner.
			Twogo.infoScreen.showScreen(AppSettings.nickname, "", DisplayCanvas.getCurrentScreen());
			Twogo.infoScreen.addItem(new BannerItem(image));
			Twogo.infoScreen.repaint();
		}
	}

	private void applyRequestImage(Image image, char dataType) {
		((ImageTextItem) getItem(0)).setImage(image);
	}

	private void applyRoomImage(Image image, char dataType) {
		((ImageTextItem) getItem(0)).setImage(image);
	}

	public boolean canClose() {
			// Closing is refused while this screen is shown.
			if (isShown())
				return false;
			return true;
	}

	public void onReturn() {
		// The stored avatar is cleared first. The own profile is then rebuilt if this screen is
		// visible; otherwise its items are dropped.
		AppSettings.setAvatar(null);
		if (isShown())
			buildProfileMenu();
		else
			clear();
	}

	public void receiveBytes(byte[] data) {
		// Camera bytes and file data go out the same way: a ChunkSender with the PIU property and
		// 1 as its last argument.
		String[] properties = {"PIU", null};
		new ChunkSender(data, properties, 1);
	}

	public void onClosed() {
	}

	public void onFileData(String file, String caption, byte[] data) {
		String[] properties = {"PIU", null};
		new ChunkSender(data, properties, 1);
	}

	public void onDataText(String data, String info) {
	}

	public void acceptText(String text) {
		// Text accepted from statusField is sent as STU. AppSettings.statusText is not updated
		// here.
		Twogo.connection.send("STU", text);
	}

	public void finish() {
	}
}
