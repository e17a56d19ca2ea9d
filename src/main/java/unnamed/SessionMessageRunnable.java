package unnamed;

/**
 * The text is fixed at construction and is shown to the user only when run executes.
 */
public final class SessionMessageRunnable implements Runnable {
    private String message;
    private RdpClientEngine owner;

    public SessionMessageRunnable(RdpClientEngine holder, String msg) {
        owner = holder;
        message = msg;
    }

    @Override
    public final void run() {
        owner.activity.showErrorMessage(message);
    }
}
