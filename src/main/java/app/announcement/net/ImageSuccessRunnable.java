/*
 * Delivers a finished download's image name to the task's callback; ImageDownloadTask posts it to
 * the UI thread after writing the file.
 */
package app.announcement.net;

public class ImageSuccessRunnable implements Runnable {
    public final ImageDownloadTask task;

    public ImageSuccessRunnable(ImageDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.callback != null) {
            task.callback.onSuccess(task.imageName);
        }
    }
}
