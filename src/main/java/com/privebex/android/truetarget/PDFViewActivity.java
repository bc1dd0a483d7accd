/*
 * Shows a PDF named by the launching intent's "pdffile" extra, found under TrueTargetApplication's
 * external storage directory, and offers print and share actions in the toolbar menu. onCreate
 * reads the extras, loads the file into the PDFView and registers a menu provider. If loading
 * fails or gives zero pages, hideUIElements shows a message and sets a flag that the menu's
 * prepare step uses to hide every item. Printing streams the same file's bytes to the system print
 * framework, and sharing sends it as a FileProvider URI through a chooser with request code 43.
 * Returning from that chooser, or any restart, finishes the activity and relaunches it with the
 * same intent, which reloads the document.
 */
package com.privebex.android.truetarget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuProvider;

import com.privebex.android.widget.MyTextView;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PDFViewActivity extends OnlineActivity {

    private static final String TAG = PDFViewActivity.class.getSimpleName();

    /**
     * Relative file name from the "pdffile" extra; openFile, share and print each resolve it
     * against TrueTargetApplication.getExternalStorageDirectory().
     */
    private String fileName;
    /**
     * Optional; when present it becomes the action bar title and the source of the share subject.
     */
    private String title;
    private PDFView pdfView;
    /**
     * Set by hideUIElements and never cleared here; onPrepareMenu reads it to hide the whole menu.
     */
    private boolean hideActionMenuItems = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pdf_view_layout);

        final Toolbar toolbar = findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);

        enableActionBarHomeArrow();

        final Intent intent = getIntent();
        // Either extra may be missing, and getStringExtra then returns null.
        fileName = intent.getStringExtra("pdffile");
        title = intent.getStringExtra("title");

        if (title != null) {
            setActionBarTitle(title);
        }

        // Must run after setContentView, since loadPDF finds the PDFView by id.
        loadPDF();

        handleMenuCreation();
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pdf_view_layout, null);
    }

    private void loadPDF() {
        pdfView = (PDFView) findViewById(R.id.pdf_view);

        // openFile returns null when no file name was passed or when external storage is neither
        // mounted nor mounted read-only.
        pdfView.fromFile(openFile())
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {

                        // A load that finishes with zero pages is handled like an error: the
                        // message is shown and the menu is hidden.
                        if (pdfView.getPageCount() == 0) {
                            hideUIElements();
                        }
                    }
                })
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable throwable) {
                        hideUIElements();
                    }
                }).load();
    }

    /**
     * Read-only media is accepted because the file is only read. Any other storage state returns
     * null.
     */
    private File openFile() {

        if (fileName != null) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                Log.v(TAG, "Media mounted read/write");
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                Log.v(TAG, "Media mounted read only");
            } else {
                Log.v(TAG, "No media at all! Bale!\n");
                return null;
            }

            return new File(TrueTargetApplication.getExternalStorageDirectory(), fileName);
        }

        return null;
    }

    /**
     * Shows the message view, sets the flag and invalidates the options menu so that onPrepareMenu
     * runs again and hides the items.
     */
    private void hideUIElements() {
        MyTextView pdfViewerMessage = (MyTextView) findViewById(R.id.pdfViewerMessage);

        pdfViewerMessage.setVisibility(View.VISIBLE);
        hideActionMenuItems = true;

        // Without this call, a menu that is already built would keep showing print and share.
        supportInvalidateOptionsMenu();
    }

    public void handleMenuCreation() {
        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                try {
                    // Uses the activity's own inflater, not the one passed in. An inflation
                    // failure is only logged, which leaves the menu empty.
                    getMenuInflater().inflate(R.menu.action_bar_pdf_share, menu);
                } catch (InflateException e) {
                    Log.e(TAG, "InflateException: " + e);
                }
            }

            @Override
            public void onPrepareMenu(Menu menu) {
                if (hideActionMenuItems) {
                    setMenuItemsVisibility(menu);
                }
                else {
                    MenuItem printItem = menu.findItem(R.id.action_print);
                    if (printItem != null) {
                        printItem.setEnabled(true);
                    }
                }
            }

            @Override
            public void onMenuClosed(Menu menu) {

            }

            @Override
            public boolean onMenuItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.action_print) {
                    // Printing starts only when the network check passes. The item counts as
                    // handled either way.
                    if (isNetworkConnectedAndNotify()) {
                        triggerPrintJob();
                    }
                    return true;
                }
                else if (item.getItemId() == R.id.action_share) {

                    // Share builds the File straight from fileName, without openFile's
                    // storage-state check.
                    File file = new File(TrueTargetApplication.getExternalStorageDirectory(), fileName);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("application/pdf");
                    // The authority must match a FileProvider declared for the app, and
                    // getUriForFile throws IllegalArgumentException for a file outside that
                    // provider's configured paths.
                    Uri uri = FileProvider.getUriForFile(getBaseContext(), "com.privebex.android.helper.DSFileProvider", file);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);

                    if (title != null) {
                        // Example: title "MONTHLY  sales report" becomes "monthly  sales report"
                        // and then "Monthly Sales Report".
                        String emailSubject = toCamelCase(title.toLowerCase());
                        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                    }

                    // Start the activity
                    startActivityForResult(Intent.createChooser(intent, "Email:"), 43);

                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Upper-cases the first letter of each space-separated word and lower-cases the rest. Runs of
     * spaces count as one. An empty string returns "".
     */
    private String toCamelCase(String s){
        // A leading space gives an empty parts[0], and the whole result is then empty. split drops
        // trailing empty strings, so trailing spaces add no part.
        String[] parts = s.split(" +");
        StringBuilder sb = new StringBuilder();
        if (parts[0].length() > 0) {
            sb.append(Character.toUpperCase(parts[0].charAt(0)))
                    .append(parts[0].subSequence(1, parts[0].length()).toString().toLowerCase());
            // Parts after the first are never empty with the " +" pattern, so charAt(0) always has
            // a character to read.
            for (int i = 1; i < parts.length; i++) {
                sb.append(" ")
                        .append(Character.toUpperCase(parts[i].charAt(0)))
                        .append(parts[i].subSequence(1, parts[i].length()).toString().toLowerCase());
            }
        }
        return  sb.toString();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs on any return to this stopped activity, including from the print dialog, and
        // reloads the document.
        restartPDF();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 43 is the request code passed when the share chooser is started.
        if (requestCode == 43) {
            restartPDF();
        }
    }

    private void restartPDF() {
        // The chooser's result and onRestart both come on the return from sharing; only the
        // first relaunches.
        if (isFinishing()) {
            return;
        }
        // Reusing the launching intent carries the pdffile and title extras over to the new
        // instance.
        final Intent intent = getIntent();

        // Zero transition animations around finish and start make the relaunch look like an
        // in-place reload.
        overridePendingTransition(0, 0);
        finish();

        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    private void setMenuItemsVisibility(Menu menu) {
        // Hides each item in the menu, whatever its current visibility.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            menuItem.setVisible(false);
        }
    }

    private void triggerPrintJob() {
        // Resolved once per print request; onWrite reads this file each time the framework asks
        // for output.
        final File file = new File(TrueTargetApplication.getExternalStorageDirectory(), fileName);

        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);

        PrintDocumentAdapter printDocumentAdapter = new PrintDocumentAdapter()
        {
            @Override
            public void onLayout(PrintAttributes oldAttr, PrintAttributes newAttr, CancellationSignal signal, LayoutResultCallback callback, Bundle ex) {
                if (signal.isCanceled() ) {
                    callback.onLayoutCancelled();
                    return;
                }
                // The document is named after fileName and no page count is set. Passing true
                // reports the layout as changed, so the framework asks for a write.
                PrintDocumentInfo pdi = new PrintDocumentInfo.Builder(fileName).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();

                callback.onLayoutFinished(pdi, true);

            }

            @Override
            public void onWrite(PageRange[] page, ParcelFileDescriptor destination, CancellationSignal signal, WriteResultCallback callback) {
                InputStream input = null; OutputStream output = null;
                try {
                    input = new FileInputStream(file);
                    output = new FileOutputStream(destination.getFileDescriptor());

                    // Copies the raw PDF bytes 1 KB at a time. The requested page ranges are
                    // ignored, and the whole file is reported as ALL_PAGES.
                    byte[] buf = new byte[1024];
                    int bytesRead;

                    // FileInputStream.read returns -1 at end of file, which stops the loop.
                    while ((bytesRead = input.read(buf)) > 0) {
                        output.write(buf, 0, bytesRead);
                    }
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

                } catch (FileNotFoundException ee){
                    // The exception's message is passed to the print framework as the failure
                    // reason, which may be null.
                    callback.onWriteFailed(ee.getMessage());
                } catch (Exception e) {
                    callback.onWriteFailed(e.getMessage());
                } finally {
                    // Both streams are closed whether the copy worked or not. A failure while
                    // closing is only printed.
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The job is named after the app's name plus " Document". Null attributes leave the print
        // options to the system dialog.
        printManager.print(getString(R.string.app_name) + " Document", printDocumentAdapter, null);
    }
}
