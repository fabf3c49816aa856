/*
 * Runnable that turns the progress spinner of the client's host off; UiStartTask turns it on.
 */
package adal.ui;

public final class UiEndTask
implements Runnable {
    public final SecureWebViewClient client;

    public UiEndTask(SecureWebViewClient secureWebViewClient) {
        this.client = secureWebViewClient;
    }

    @Override
    public final void run() {
        this.client.host.showProgressSpinner(false);
    }
}
