import javax.microedition.lcdui.Image;

/**
 * Shows the user's own profile when currentTarget is null, otherwise another entry's. Commands are
 * routed by target type.
 */
public class ProfileScreen extends ShortcutScreen implements ScreenHost, ActionListener, ChoiceListener, StatusListener, DataListener, FileDataListener {

	private TextInputItem statusField;
	private ChatEntry currentTarget;
	private Button editButton;
	private ProgressGauge progressGauge;

	public ProfileScreen() {
		super("Profil 2go");
		showTitle = false;
		showSoftKeys = true;
		setListener(this);

		// Add all items
		statusField = new TextInputItem("Nyerat Status", 65, this);
		((Item) statusField).setOwner(this);

		progressGauge = new ProgressGauge("Kamajuan Bintang Anjeun", 100);

		editButton = new Button("Edit", this);

	}

	public void openTarget(ChatEntry buddy, BaseScreen returnScreen) {
		currentTarget = buddy;
		setMode(true);
		this.returnScreen = returnScreen;
		DisplayCanvas.setCurrentScreen(this);
	}

	public ChatEntry getTarget() {
		return currentTarget;
	}

	public void openDefault() {
		currentTarget = null;
		setMode(true);
		returnScreen = Twogo.homeScreen;
		DisplayCanvas.setCurrentScreen(this);
	}

	/**
	 * Clearing the target sends menu commands to dispatchCommand. Item 0 must stay the
	 * ImageTextItem, since setPhoto casts it.
	 */
	public void buildProfileMenu() {
		currentTarget = null;
		leftLabel = "Edit";
		rightLabel = "Balik";

		super.clear();
		resetMenu();
		addCommand2("Nyerat Status");
		addCommand2("Gentos Kahadiran");
		addCommand2("Profil Pic tina kamera");
		addCommand2("Profil Pic tina file");
		addCommand2("Tingali Profil Pic");
		addCommand2("Get GoCredits");
		addCommand2("Gentos Geroan Kamar");
		addCommand2("Gentos Hubungan");
		addCommand2("Tingal bintang 2go");

		addItem(new ImageTextItem(AppSettings.getAvatar(), AppSettings.nickname, AppSettings.statusText, null, this));

		addItem(new LabeledTextItem("NamiPengguna:", null, AppSettings.username, false, this));
		addItem(new LabeledTextItem("Jenis Kelamin:", null, AppSettings.gender, false, this));
		addItem(new LabeledTextItem("Umur:", null, AppSettings.age, false, this));
		addItem(new LabeledTextItem("Tempat:", null, AppSettings.place, true, this));
		// 0 means unset. The relation row's flag is true only when no seeking row follows it.
		if (AppSettings.relation > 0) {
                    boolean white = (AppSettings.seeking == 0);
                    LabeledTextItem item = new LabeledTextItem("Hubungan:", null, Constants.relationNames[AppSettings.relation], white, this);
                    addItem(item);
		}
		if (AppSettings.seeking > 0) {
                    LabeledTextItem item = new LabeledTextItem("Neangan:", null, Constants.seekingNames[AppSettings.seeking], true, this);
                    addItem(item);
		}
		addItem(new LabeledTextItem("Ayeuna:", ImageCache.icons[TextUtil.statusIcon(AppSettings.mood)], TextUtil.statusText(AppSettings.mood), false, this));
		addItem(new LabeledTextItem("GoCredits:", ImageCache.icons[6], AppSettings.goCredits + "", true, this));
		addItem(new LabeledTextItem("Bintang:", ImageCache.smallIcons[AppSettings.starIndex], Constants.starNames[AppSettings.starIndex], false, this));
		addItem(new LabeledTextItem("Geroan Kamar:", null, AppSettings.roomName, true, this));

		// The gauge is shown only for starIndex below 8.
		if (AppSettings.starIndex < 8) {
			progressGauge.setValue(AppSettings.getStarProgress());
			addItem(progressGauge);
		}

		addItem((Item) editButton);
		setLoading(false);
		repaint();
	}

	public void setPhoto(Image image) {
		((ImageTextItem) getItem(0)).setImage(image);
	}

	public void showPublicProfile(String[] settings) {
		// Replies for a target that is no longer shown are dropped. Needs a non-null target and at
		// least 12 fields here.
		if (!currentTarget.getKey().equals(settings[1]))
			return;

		Buddy bud = (Buddy) currentTarget;
		super.clear();
		resetMenu();

		if (bud instanceof UserChat) {
			addCommand2("Tingali Pic");
			leftLabel = "Tingali Pic";
		}
		rightLabel = "Balik";

		addItem(bud.createChatInfo());
		addItem(new
                LabeledTextItem("NamiPengguna:", null, TextUtil.displayName(settings[1]), false, this));
		addItem(new LabeledTextItem("Jenis Kelamin:", null, settings[5], false, this));
		addItem(new LabeledTextItem("Umur:", null, settings[6], false, this));
		// Integer.parseInt throws on non-numeric fields, leaving the screen half-built after
		// clear().
		int relation = Integer.parseInt(settings[10]);
		int seeking = Integer.parseInt(settings[11]);

		if (relation > 0) {
            boolean white = (seeking == 0);
            LabeledTextItem item = new LabeledTextItem("Hubungan:", null, Constants.relationNames[relation], white, this);
            addItem(item);
		}
		if (seeking > 0) {
            LabeledTextItem item = new LabeledTextItem("Neangan:", null, Constants.seekingNames[seeking], true, this);
            addItem(item);
		}

		addItem(new LabeledTextItem("Tempat:", null, settings[7], true, this));
		LabeledTextItem statusItem = new LabeledTextItem("Ayeuna:", ImageCache.icons[TextUtil.statusIcon(bud.statusChar.charValue())], TextUtil.statusText(bud.statusChar.charValue()), false, this);
		addItem(statusItem);

		if (bud.statusChar == Constants.statusLastSeen) {
			addItem(new LabeledTextItem("Terahir Katingali:", null, settings[8], false, this));
		}
		if (bud.getUnreadCount() > 0) {
			addItem(new LabeledTextItem("Bintang:", ImageCache.smallIcons[bud.getUnreadCount()], Constants.starNames[bud.getUnreadCount()], false, this));
			addItem(new LabeledTextItem("Geroan Kamar:", null, settings[9], false, this));
		}
		setLoading(false);
		repaint();
	}

	public void showBriefProfile(String[] settings) {
		// Only fields 0 and 1 are used here.
		if (!currentTarget.getKey().equals(settings[1]))
			return;

		Buddy bud = (Buddy) currentTarget;
		super.clear();
		resetMenu();

		if (bud instanceof UserChat) {
			addCommand2("Tingali Pic");
			leftLabel = "Tingali Pic";
		}
		rightLabel = "Balik";

		addItem(bud.createChatInfo());
		addItem(new LabeledTextItem("NamiPengguna:", null, TextUtil.displayName(settings[1]), false, this));

		LabeledTextItem statusItem = new LabeledTextItem("Ayeuna:", ImageCache.icons[TextUtil.statusIcon(bud.statusChar.charValue())], TextUtil.statusText(bud.statusChar.charValue()), false, this);
		addItem(statusItem);

		if (bud.getUnreadCount() > 0) {
			addItem(new LabeledTextItem("Bintang:", ImageCache.smallIcons[bud.getUnreadCount()], Constants.starNames[bud.getUnreadCount()], false, this));
		}
		setLoading(false);
		repaint();
	}

	public void showRequest(String[] settings) {
		// Needs at least 11 fields; the target must be a TingaliContact or the cast throws.
		if (!currentTarget.getKey().equals(settings[1]))
			return;

		TingaliContact bud = (TingaliContact) currentTarget;
		super.clear();
		resetMenu();

		addCommand2("Tarima");
		leftLabel = "Tarima";
		rightLabel = "Decline";

		// Added with no image; the 'T' load below fills item 0 later through onImageLoaded.
		addItem(new ImageTextItem(null, settings[3], settings[4], null, this));
		long userId = Long.parseLong(settings[2]);
		ImageLoader.load(new Long(userId), 'T', this);

		addItem(new LabeledTextItem("NamiPengguna:", null, TextUtil.displayName(settings[1]), false, this));
		addItem(new LabeledTextItem("Jenis Kelamin:", null, settings[5], false, this));
		addItem(new LabeledTextItem("Umur:", null, settings[6], false, this));
		int relation = Integer.parseInt(settings[8]);
		int seeking = Integer.parseInt(settings[9]);
		if (relation > 0) {
            boolean white = (seeking == 0);
            LabeledTextItem item = new LabeledTextItem("Hubungan:", null, Constants.relationNames[relation], white, this);
            addItem(item);
		}
		if (seeking > 0) {
            LabeledTextItem item = new LabeledTextItem("Neangan:", null, Constants.seekingNames[seeking], true, this);
            addItem(item);
		}
		addItem(new LabeledTextItem("Tempat:", null, settings[7], false, this));
		setLoading(false);

		Twogo.addFriendForm.openForm("Tambih Babaturan", settings[10], this);
	}

	public void showAcceptedRequest(String[] settings) {
		if (!currentTarget.getKey().equals(settings[1]))
			return;

		super.clear();
		resetMenu();

		addCommand2("Tarima");
		leftLabel = "Tarima";
		rightLabel = "Decline";

		addItem(new ImageTextItem(null, settings[3], settings[4], null, this));
		long userId = Long.parseLong(settings[2]);
		ImageLoader.load(new Long(userId), 'T', this);

		addItem(new LabeledTextItem("NamiPengguna:", null, TextUtil.displayName(settings[1]), false, this));
		addItem(new LabeledTextItem("Jenis Kelamin:", null, settings[5], false, this));
		addItem(new LabeledTextItem("Umur:", null, settings[6], false, this));
		int relation = Integer.parseInt(settings[8]);
		int seeking = Integer.parseInt(settings[9]);
		if (relation > 0) {
            boolean white = (seeking == 0);
            LabeledTextItem item = new LabeledTextItem("Hubungan:", null, Constants.relationNames[relation], white, this);
            addItem(item);
		}
		if (seeking > 0) {
            LabeledTextItem item = new LabeledTextItem("Neangan:", null, Constants.seekingNames[seeking], true, this);
            addItem(item);
		}
		addItem(new LabeledTextItem("Tempat:", null, settings[7], false, this));
		setLoading(false);

		Twogo.addFriendForm.openForm("Tambih Babaturan", settings[10], this);
	}

	/**
	 * Buddy is tested first, so a target matching several types is handled only as a Buddy.
	 * FriendRequest and RoomChat targets also refresh the view.
	 */
	public void handleCommand(String command) {
		if (currentTarget == null) {
			dispatchCommand(command);
		} else if (currentTarget instanceof Buddy) {
			currentTarget.onCommand(command);
		} else if (currentTarget instanceof FriendRequest) {
			currentTarget.onCommand(command);
			refreshView();
		} else if (currentTarget instanceof RoomChat) {
			currentTarget.onCommand(command);
			refreshView();
		}
	}

	/**
	 * Compared with ==, so commands must be the same string literals passed to addCommand2. Java
	 * shares equal literals; a string built at runtime would never match.
	 */
	private void dispatchCommand(String command) {
		if (command == "Profil Pic tina kamera") {
			CameraCanvas.start2(this, this);
		} else if (command == "Profil Pic tina file") {
			FileCallback.start(this, this);
		} else if (command == "Gentos Kahadiran") {
			SettingsMenu.presenceForm.openFor(this);
		} else if (command == "Nyerat Status") {
			statusField.setText(AppSettings.statusText);
			statusField.onOpen();
		} else if (command == "Get GoCredits") {
			Twogo.creditsScreen.loadItems();
		} else if (command == "Tingal bintang 2go") {
			Twogo.aboutScreen.openDefault();
		} else if (command == "Gentos Geroan Kamar") {
			SettingsMenu.chatForm.show();
		} else if (command == "Tingali Pic" || command == "Tingali Profil Pic") {
			// 'M' images are opened in addFriendForm by applyImage.
			ImageLoader.load(AppSettings.getUserId(), 'M', this);
		} else if (command == "Gentos Hubungan") {
			new RelationScreen().show();
		}
	}

	public void onAction(String command, String info) {
		if (command == "Edit") {
			setFocus(0);
			setListener(this);
			loadProfile();
		}
	}

	public void onOpen() {
		loadProfile();
	}

	/**
	 * The user's own id wins; other images are routed by target type and placed in item 0.
	 */
	public void onImageLoaded(Long userId, Image image, char type) {
		if (userId.equals(AppSettings.getUserId())) {
			this.applyImage(image, type);
		} else if (currentTarget instanceof FriendRequest) {
			this.applyNeighborImage(image, type);
		} else if (currentTarget instanceof RoomChat) {
			this.applyRoomImage(image, type);
		}
	}

	private void applyImage(Image image, char dataType) {
		if (dataType == 'T') {
			AppSettings.setAvatar(image);

			// The stored avatar always updates; the header photo only when the own profile is
			// built.
			if (currentTarget == null && size() > 0) {
				setPhoto(image);
			}
			repaint();
		}

		if (dataType == 'M') {
			Twogo.addFriendForm.openForm(AppSettings.nickname, "", DisplayCanvas.getCurrentScreen());
			Twogo.addFriendForm.addItem(new BannerItem(image));
			Twogo.addFriendForm.repaint();
		}
	}

	private void applyNeighborImage(Image image, char dataType) {
		((ImageTextItem) getItem(0)).setImage(image);
	}

	private void applyRoomImage(Image image, char dataType) {
		((ImageTextItem) getItem(0)).setImage(image);
	}

	public boolean canClose() {
			// Refuses to close while this screen is shown.
			if (isShown())
				return false;
			return true;
	}

	public void onReturn() {
		AppSettings.setAvatar(null);
		// Rebuilt only while on screen; otherwise the items are dropped.
		if (isShown())
			buildProfileMenu();
		else
			clear();
	}

	public void receiveBytes(byte[] data) {
		// Camera bytes and file bytes take the same chunked upload.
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
		// The status text is sent as soon as it is accepted.
		Twogo.network.send("STU", text);
	}

	public void finish() {
	}
}
