/*
 * Saves a bitmap passed in an intent to the app's image directory under the given file name,
 * working on the IntentService worker thread. An existing file is decoded first and deleted if it
 * cannot be read as an image, so only unreadable copies are rewritten. The output format follows
 * the extension: PNG, JPEG for .jpg or .jpeg, or WebP, each at quality 100.
 */
package mam.reader.ipusnas.download;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import mam.reader.ipusnas.app.AksaramayaApp;

public class DownloadImageService extends IntentService {

    AksaramayaApp app;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, before any onHandleIntent call, so the image directory is available.
        app = (AksaramayaApp) getApplication();
    }

    public DownloadImageService() {
        super("download-image");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The intent must carry the extras "filename" and "bitmap".
        String filename = intent.getExtras().getString("filename");
        Bitmap b = (Bitmap) intent.getExtras().getParcelable("bitmap");
        downloadImage(filename, b);
    }

    private void downloadImage(String fileName, Bitmap bitmap) {
        try {
            File file = new File(app.getImageDirectory(), fileName);
            if (file.exists()) {
                // decodeStream returns null when the bytes are not a decodable image, which marks
                // a broken earlier write.
                if (BitmapFactory.decodeStream(new FileInputStream(file)) == null) {
                    file.delete();
                }
            }

            /* If still exists because the image is actually ok. */
            if (!file.exists()) {
                FileOutputStream out = new FileOutputStream(file);
                // With any other extension the file is still created but no image data is written
                // to it.
                if (fileName.endsWith(".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }else if (fileName.endsWith(".webp")){
                    bitmap.compress(Bitmap.CompressFormat.WEBP, 100, out);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
