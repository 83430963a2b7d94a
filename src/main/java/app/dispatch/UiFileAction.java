package app.dispatch;

import android.content.Context;
import android.content.Intent;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltavel.dispatcherstrong.MainActivity;

/**
 * Kind 0 asks the user where to save an export (MainActivity writes the bytes to the chosen
 * document). Kind 1 lays HTML out in a WebView and prints it as a job named jobName.
 */
public final class UiFileAction implements Runnable {
    public final MainActivity activity;
    public final String text;
    public final byte[] bytes;
    public final String jobName;
    public final int kind;

    public UiFileAction(MainActivity mainActivity, String name, byte[] data, int kind) {
        this.activity = mainActivity;
        this.text = name;
        this.bytes = data;
        this.jobName = null;
        this.kind = kind;
    }

    public UiFileAction(MainActivity mainActivity, String html, String job, int kind) {
        this.activity = mainActivity;
        this.text = html;
        this.bytes = null;
        this.jobName = job;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 0) {
            activity.pendingExport = bytes;
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("*/*")
                    .putExtra(Intent.EXTRA_TITLE, text);
            activity.startActivityForResult(intent, MainActivity.REQUEST_EXPORT);
            return;
        }
        // The activity holds the view until it is laid out, so it isn't collected first.
        WebView view = new WebView(activity);
        activity.printView = view;
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                printManager.print(jobName, webView.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
                activity.printView = null;
            }
        });
        view.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
    }
}
