/*
 * Loads Google Cloud Print's dialog page in a WebView with JavaScript enabled and exposes a bridge
 * object to it under the name AndroidPrintDialog. When that exact page finishes loading, the web
 * client injects script that builds the print document from the bridge's getters: the intent's
 * MIME type, its "title" extra, the content at its data URI (read fully and base64-encoded), and
 * the encoding name. A second script forwards each window message event's data to the bridge.
 */
package com.privebex.android.truetarget;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PrintDialogActivity extends OnlineActivity {

    /**
     * Activity that passes the document of the launching intent, base64 encoded, to the Google Cloud Print
     * dialog loaded in a WebView.
     */

    private static final String JS_INTERFACE = "AndroidPrintDialog";
    /**
     * Only a finished load whose URL equals this string exactly triggers the script injection.
     */
    private static final String PRINT_DIALOG_URL = "https://www.google.com/cloudprint/dialog.html";
    private static final String CONTENT_TRANSFER_ENCODING = "base64";

    /**
     * The launching intent is kept so the bridge getters can read its type, extras and data when
     * the page script calls them.
     */
    Intent cloudPrintIntent;
    private String title;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.print_dialog);
        WebView mWebView = (WebView) findViewById(R.id.webview);

        cloudPrintIntent = getIntent();

        final Intent intent = getIntent();
        title = intent.getStringExtra("title");

        if (title != null) {
            setActionBarTitle(title);
        }

        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new PrintDialogWebClient());
        // Page script reaches this object as window.AndroidPrintDialog, and only methods marked
        // @JavascriptInterface can be called.
        mWebView.addJavascriptInterface(new PrintDialogJavaScriptInterface(), JS_INTERFACE);

        mWebView.loadUrl(PRINT_DIALOG_URL);
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return inflater.inflate(R.layout.print_dialog, null);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }

    private final class PrintDialogWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (PRINT_DIALOG_URL.equals(url)) {
                // The injected call runs the four getters in order, and their return values become
                // the arguments to createPrintDocument.
                view.loadUrl("javascript:" +
                        "printDialog.setPrintDocument(printDialog.createPrintDocument(" +
                        "window." + JS_INTERFACE + ".getType()," +
                        "window." + JS_INTERFACE + ".getTitle()," +
                        "window." + JS_INTERFACE + ".getContent()," +
                        "window." + JS_INTERFACE + ".getEncoding()))");

                view.loadUrl(
                        "javascript:" +
                                "window.addEventListener('message',function(evt)" +
                                "{window." + JS_INTERFACE + ".onPostMessage(evt.data)}, false)");

            }
        }
    }

    private final class PrintDialogJavaScriptInterface {

        @JavascriptInterface
        public String getType() {
            return cloudPrintIntent.getType();
        }

        @JavascriptInterface
        public String getTitle() {
            return cloudPrintIntent.getStringExtra("title");
        }

        @JavascriptInterface
        public String getContent() {
            // Reads the whole document into memory 4 KB at a time. The loop ends when read returns
            // -1, and a zero-byte read simply continues.
            try {
                ContentResolver contentResolver = getContentResolver();
                InputStream inputStream = contentResolver.openInputStream(cloudPrintIntent.getData());
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                final int bufsize = 4096;
                byte[] buffer = new byte[bufsize];
                int n = 0;
                n = inputStream.read(buffer);
                while (n >= 0) {
                    outputStream.write(buffer, 0, n);
                    n = inputStream.read(buffer);
                }
                inputStream.close();
                outputStream.flush();
                // Base64.DEFAULT wraps the output with line breaks.
                return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
                // A read error is only printed, and the dialog receives empty content.
                return "";
            }
        }

        @JavascriptInterface
        public String getEncoding() {
            // Names the encoding that getContent applies to the document bytes.
            return CONTENT_TRANSFER_ENCODING;
        }
    }

}
