/**
 * An item added to a chat window by ChatList.appendItem. An outgoing one marks the chat as unread
 * while the window is hidden.
 */
public class ChatMessage {
    private Item item;
    private boolean incoming;

    public ChatMessage(Item item, boolean incoming) {
        this.item = item;
        this.incoming = incoming;
    }

    public Item getItem() {
        return item;
    }

    public boolean isIncoming() {
        return incoming;
    }
}
