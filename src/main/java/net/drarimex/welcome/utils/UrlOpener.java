/*
 * Downloads a URL through the system DownloadManager into the app's external Downloads folder, and
 * can open the file when the download completes. downloadFile takes the file name from the last
 * path segment and records the download id. When isSystemBrowser is true, a receiver opens the
 * file with ACTION_VIEW once the completion broadcast for that id arrives. The receiver stays
 * registered on the application context until unregisterReceiver is called or the next
 * registration replaces it.
 */
package net.drarimex.welcome.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

public class UrlOpener {

    /**
     * Holds only the latest enqueued id, so the receiver ignores an earlier download that finishes
     * after a new one starts.
     */
    private long downloadId;
    private BroadcastReceiver downloadReceiver;

    private final Activity activity;
    private final Context appContext;

    public UrlOpener(Activity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
    }

    private void registerCompletionReceiver(DownloadManager downloadManager) {
        // Drops any receiver left from an earlier download, so at most one is registered at a
        // time.
        unregisterReceiver();
        this.downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long downloadIdNew = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId == downloadIdNew) {
                    try {
                        Uri downloadedFile = downloadManager.getUriForDownloadedFile(downloadId);
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, downloadedFile));

                    } catch (Exception ignored) {

                    }
                }
            }
        };
        appContext.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void downloadFile(String url, boolean isSystemBrowser) {
        String[] split = url.split("/");
        // A URL ending in /docs/guide.pdf?v=2 gives guide.pdf?v=2 at this point.
        String fileName = split.length > 0 ? split[split.length - 1] : "default.pdf";

        // Replacing ? with / and keeping the first piece cuts off the query string, so
        // guide.pdf?v=2 becomes guide.pdf.
        fileName = fileName.replace("?", "/").split("/")[0];

        File outputFile = new File(appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);

        DownloadManager downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setTitle(fileName)
                .setDescription("Downloading")
                .setDestinationUri(Uri.fromFile(outputFile));

        // Registered before enqueue, so a completion broadcast cannot arrive before the receiver
        // is listening.
        if (isSystemBrowser) {
            registerCompletionReceiver(downloadManager);
        }

        downloadId = downloadManager.enqueue(request);

        Toast.makeText(appContext, "Document is downloading...", Toast.LENGTH_LONG).show();
    }

    public void unregisterReceiver() {
        if (this.downloadReceiver != null) {
            appContext.unregisterReceiver(this.downloadReceiver);
            this.downloadReceiver = null;
        }
    }
}
