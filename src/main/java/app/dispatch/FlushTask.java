package app.dispatch;

import android.webkit.WebView;

/**
 * Posted on the WebView after a page finishes. Kind 1 flushes the store off the UI thread.
 */
public final class FlushTask implements Runnable {
    public final int kind;
    public final WebView webView;

    public FlushTask(int kind, WebView webView) {
        this.kind = kind;
        this.webView = webView;
    }

    @Override
    public final void run() {
        EncryptedStore.executor.execute(new SchedulerTask(0));
    }
}
