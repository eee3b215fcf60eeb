/*
 * Downloads one book per intent from the URL in the "out" extra into the app's book directory and
 * reports the outcome through broadcasts. onHandleIntent copies the extras into fields, checks
 * that external storage is mounted, then calls downloadBook. downloadBook checks free space,
 * streams the body in 1 KB chunks, sends progress at most once a second, and finally renames the
 * file with a prefix built from the saved email. downloadSuccess and downloadFailed read title and
 * bookId from those fields. If downloadBook throws, the partial file is deleted and a failure
 * broadcast is sent.
 */
package mam.reader.ipusnas.download;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.util.Constant;

import org.apache.commons.io.FileUtils;

public class DownloadService extends IntentService {

    /**
     * Action strings for the broadcasts sent here; DownloadReceiver matches the start, success and
     * failed actions.
     */
    public static String
            ACTION_START_SERVICE = "mam.reader.ipusnas.download.start_service",
            ACTION_DOWNLOAD_PROGRESS = "mam.reader.ipusnas.download.progress",
            ACTION_DOWNLOAD_SUCCESS = "mam.reader.ipusnas.download.succeed",
            ACTION_DOWNLOAD_FAILED = "mam.reader.ipusnas.download.failed",
            ACTION_DOWNLOAD_CANNOT_START = "mam.reader.ipusnas.download.cannot_start",
            ACTION_UPDATE_BOOK_STATUS = "mam.reader.ipusnas.update_book_status";


    AksaramayaApp app;
    /**
     * Set per job in onHandleIntent; jobs run one at a time on the worker thread, so these fields
     * hold the current job's values.
     */
    String title, out;
    long bookId;

    public DownloadService() {
        super("download-book");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (AksaramayaApp) getApplication();
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // These locals shadow the fields and are used only for the log line.
        String title = intent.getStringExtra("title");
        String out = intent.getStringExtra("out");
        long bookId = intent.getLongExtra("bookId", 0L);
        app.log("DI DOWNLOAD ", title+" / "+out+" / "+bookId);
        // Rebroadcasts the incoming intent with its own action and extras before the superclass
        // queues the job.
        sendBroadcast(intent);
        return super.onStartCommand(intent, flag, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        title = intent.getStringExtra("title");
        out = intent.getStringExtra("out");
        bookId = intent.getLongExtra("bookId", 0L);
        // Stops early with a cannot-start broadcast when external storage is not mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent i = new Intent(ACTION_DOWNLOAD_CANNOT_START);
            i.putExtra("message", getResources().getString(R.string.external_storage_not_found));
            sendBroadcast(i);
            return;
        }

        downloadBook();
    }

    private void downloadBook() {
        File file = null;
        try {
            String fileName;
            if (app.isMdrmBook(out)) {
                // For an mdrm URL, the name runs from after the last slash through ".mdrm" (5
                // characters), so anything after it is dropped, and the extension then becomes
                // .zip. For example, ".../abc.mdrm?x=1" gives "abc.mdrm" and then "abc.zip".
                fileName = out.substring(out.lastIndexOf("/") + 1, out.lastIndexOf(".mdrm") + 5);
                fileName = fileName.replace(".mdrm", ".zip");
            } else {
                fileName = out.substring(out.lastIndexOf("/") + 1);
            }

            URL url = new URL(out);
            HttpURLConnection hc = (HttpURLConnection) url.openConnection();

            // The header length serves both for the space checks and as the progress denominator.
            int filesize = hc.getContentLength();

            long freeInternalSpace = app.getInternalStorageFreeSpace();
            long freeExternalSpace = app.getExternalStorageFreeSpace();

            // A value of -1 from the app is treated as external storage not being available.
            if (freeExternalSpace == -1) {
                Intent i = new Intent(ACTION_DOWNLOAD_CANNOT_START);
                i.putExtra("message", getResources().getString(R.string.cannot_download_storage_not_available));
                sendBroadcast(i);
                return;
            }

            // The size must fit in both external and internal free space; a shortfall in either
            // sends the same message.
            if (filesize > freeExternalSpace) {
                Intent i = new Intent(ACTION_DOWNLOAD_CANNOT_START);
                i.putExtra("message", getResources().getString(R.string.cannot_download_book));
                sendBroadcast(i);
                return;
            }

            if (filesize > freeInternalSpace) {
                Intent i = new Intent(ACTION_DOWNLOAD_CANNOT_START);
                i.putExtra("message", getResources().getString(R.string.cannot_download_book));
                sendBroadcast(i);
                return;
            }

            InputStream is = new BufferedInputStream(hc.getInputStream());

            byte data[] = new byte[1024];
            int readCount, total = 0;

            // The prefix is "." plus the saved email, or "." alone if none is saved. For example,
            // email "x" with "abc.zip" gives ".x_abc.zip".
            String email = "." + app.getSharedPreferences().getString(Constant.EMAIL, "");
            file = new File(app.getBookDirectory(), fileName);
            File renameFile = new File(app.getBookDirectory(), email + "_" + fileName);
            // Removes an earlier unrenamed copy under the plain name before writing.
            if (file.exists()) {
                file.delete();
            }
            long time = System.currentTimeMillis();
            FileOutputStream out = new FileOutputStream(file);
            while ((readCount = is.read(data, 0, 1024)) != -1) {
                out.write(data, 0, readCount);
                total += readCount;

                // Progress broadcasts go out at most once per second and carry the byte fraction;
                // for example, 512000 of 1024000 bytes gives 0.5.
                if (System.currentTimeMillis() - time >= 1000) {
                    Intent i = new Intent(ACTION_DOWNLOAD_PROGRESS);
                    i.putExtra("bookId", bookId);
                    i.putExtra("progress", (float) total / (float) filesize);
                    sendBroadcast(i);
                    time = System.currentTimeMillis();
                }
            }

            out.close();
            is.close();
            hc.disconnect();

            // The file is written under the plain name and takes the prefixed name only after the
            // whole body has been read.
            file.renameTo(renameFile);
            downloadSuccess();
        } catch (Exception e) {
            // file is still null if the failure came before it was assigned; deleteFileOrDirectory
            // skips null.
            e.printStackTrace();

            // delete file or directory
            deleteFileOrDirectory(file);

            // download failed
            downloadFailed(e);
        }
    }

    /**
     * Sends two broadcasts: a message for the toast receiver, and a status update keyed by bookId.
     */
    public void downloadSuccess() {
        Intent i = new Intent(ACTION_DOWNLOAD_SUCCESS);
        i.putExtra("message", title + " " + getResources().getString(R.string.successfully_download));
        sendBroadcast(i);

        i = new Intent(ACTION_UPDATE_BOOK_STATUS);
        i.putExtra("bookId", bookId);
        sendBroadcast(i);
    }

    public void downloadFailed(Exception e) {
        e.printStackTrace();
        Intent i = new Intent(ACTION_DOWNLOAD_FAILED);

        // Any IOException, including network and file errors, maps to the file-not-found text;
        // other exceptions pass their own message, which may be null.
        if (e instanceof IOException) {
            i.putExtra("message", getResources().getString(R.string.file_not_found));
        } else {
            i.putExtra("message", e.getMessage());
        }

        sendBroadcast(i);
    }

    /**
     * Does nothing for null or missing files. A directory is removed recursively through Commons
     * IO, and a plain file with delete.
     */
    private void deleteFileOrDirectory(File file) {

        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                try {
                    FileUtils.deleteDirectory(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                file.delete();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; work arrives only through start intents.
        return null;
    }

}
