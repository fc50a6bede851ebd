/**
 * Two callbacks for accepting or cancelling a prompt; ChatListForm implements both.
 */
public interface ActionHandler {
    public void onAccept();

    public void onCancel();
}
