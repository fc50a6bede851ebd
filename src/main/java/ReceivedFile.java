/**
 * A photo ('I') or file ('F') the user picked for a contact. It is uploaded through ChunkSender,
 * which ends with "FS" naming the contact, and noted in the contact's chat window.
 */
public class ReceivedFile {

    public ReceivedFile(byte[] data, UserChat chat, char kind, String name) {
        NotificationItem item = new NotificationItem(String.valueOf(data.length >> 10), true, kind, chat);
        ChatList window = chat.getChatWindow();
        // The upload's progress screen returns to the chat window when it is done.
        DisplayCanvas.setCurrentScreen(window);
        window.appendItem(new ChatMessage(item, false));
        String[] results = {"FS", null, chat.getKey(), String.valueOf(kind), name == null ? "" : name};
        new ChunkSender(data, results, 1);
        item.setState(1);
    }
}
