/**
 * A note in a contact's chat window that something was sent to them. For 'C' (a shared contact)
 * the note names the shared contact.
 */
public class FileTransfer {

    public FileTransfer(char opcode, UserChat subject, String toKey) {
        Buddy to = ChatEntry.getChatByName(toKey);
        NotificationItem item = new NotificationItem(subject.getKey(), true, opcode, to);
        item.setState(1);
        to.getChatWindow().appendItem(new ChatMessage(item, false));
    }
}
