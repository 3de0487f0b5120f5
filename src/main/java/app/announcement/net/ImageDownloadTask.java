/*
 * Downloads one image with an HTTP GET on a TaskExecutor worker and stores it as imageName plus
 * ".png" in the external files directory, which is the path loadImage checks before submitting. On
 * success it posts an ImageSuccessRunnable, and on any IOException it posts an onFailed call. Both
 * go to the context's UI thread, so context must be an Activity.
 */
package app.announcement.net;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.channel.AppLogger;
import app.task.Task2;

public class ImageDownloadTask extends Task2 {
    public final String imageUrl;
    public final Context context;
    public final String imageName;
    public final long startTime;
    /**
     * Raw type: onSuccess receives imageName, and onFailed receives "-1" with failMessage.
     */
    public final ResultCallback callback;
    public final String failMessage;

    /**
     * startTime is when loadImage began, so the logged gap covers the cache lookup plus the
     * download.
     */
    public ImageDownloadTask(String name, String imageUrl, Context activity, String imageName, long startTime, ResultCallback callback, String failMessage) {
        super(name);
        this.imageUrl = imageUrl;
        this.context = activity;
        this.imageName = imageName;
        this.startTime = startTime;
        this.callback = callback;
        this.failMessage = failMessage;
    }



    @Override
    public void execute() {
        HttpURLConnection connection;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            // Only the connect phase is bounded, at 5 seconds; no read timeout is set here.
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            is = connection.getInputStream();

            // Any code other than 200 becomes an IOException so it takes the same failure path as
            // network errors.
            if (connection.getResponseCode() == 200) {
                File file = context.getExternalFilesDir(null);
                File imgFile = new File(file, imageName + ".png");
                fos = new FileOutputStream(imgFile);
                int len;
                byte[] buffer = new byte[1024];
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                String msg = "gap:" + (System.currentTimeMillis() - startTime);
                AppLogger.log("COM-AnnouncementProvider", msg);
                ((Activity) context).runOnUiThread(new ImageSuccessRunnable(this));
            } else {
                throw new IOException("response code " + connection.getResponseCode());
            }

        } catch (IOException e) {
            e.printStackTrace();
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        // The "" + turns a null failMessage into the text "null".
                        callback.onFailed("-1", "" + failMessage);
                    }
                }
            });
        } finally {
            // Both streams are closed whether or not the download failed; close errors are only
            // printed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
