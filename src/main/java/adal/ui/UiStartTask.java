package adal.ui;

/**
 * Runnable that turns the progress spinner of the client's host on; UiEndTask turns it off.
 */
public final class UiStartTask
implements Runnable {
    public final SecureWebViewClient client;

    public UiStartTask(SecureWebViewClient secureWebViewClient) {
        this.client = secureWebViewClient;
    }

    @Override
    public final void run() {
        this.client.host.showProgressSpinner(true);
    }
}
