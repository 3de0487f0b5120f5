/*
 * Fetches announcement data and caches announcement images. getAnnouncementInfo fills a request
 * from app state and passes it to NetRequestUtil.sendRequest, which reports through a
 * ResultCallback. loadImage derives a file name with getImgName. If that PNG is not yet in the
 * external files directory, it submits an ImageDownloadTask that writes it. Either way the
 * callback receives the name, not a path.
 */
package app.announcement.net;

import android.app.Activity;
import android.content.Context;

import com.common.common.AppType;
import com.common.common.announcement.net.AnnouncementGetInfoRequest;
import com.common.common.announcement.net.AnnouncementGetInfoResponse;
import com.common.common.utils.LocaleUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;

import app.channel.AppInfo;
import app.channel.AppLogger;
import app.channel.ChannelUtil;
import app.channel.UnionIdUtils;
import app.core.ActivityTracker;
import app.core.FeatureFlags;
import app.crypto.XorCodec;
import app.task.TaskExecutor;

/**
 * announcement
 */
public class AnnouncementApi {
    private static String logTag = "AnnouncementNetUtil";
    /**
     * Prepended to the url in loadImage before the file name is derived and the download starts.
     */
    private static final String cipherKey = XorCodec.xorDecode(new byte[]{}, new byte[]{});

    private static void logDebug(String logStr) {
        AppLogger.log(logTag, logTag + "---" + logStr);
    }

    /**
     * Get the file name in url and change it to initialName when the file name is not found
     *
     * @param url         url
     * @param initialName initialName
     * @return fileName
     */
    public static String getImgName(String url, String initialName) {
        logDebug("getImgName---path:" + url);
        String result = initialName;
        // The name is the last "/" segment with .jpg/.png removed, or else cut at its first dot:
        // ".../a/banner.jpg" gives "banner" and ".../pic.v2.webp" gives "pic". A url without "/"
        // keeps initialName, and a null url throws here.
        if (url.contains("/")) {
            // split drops trailing empty strings, so "a/b/" names "b", and "/" alone gives an
            // empty array that keeps initialName.
            String[] arr = url.split("/");
            if (arr != null && arr.length > 0) {
                result = arr[arr.length - 1];
                if (result.contains(".jpg") || result.contains(".png")) {
                    // replace removes every occurrence, so "x.jpg.png" becomes "x".
                    result = result.replace(".jpg", "").replace(".png", "");
                } else if (result.contains(".")) {
                    int dot = result.indexOf(".");
                    // A leading dot leaves the segment whole, so ".hidden" stays ".hidden".
                    if (dot > 0) {
                        result = result.substring(0, dot);
                    }
                }

            }
        }
        logDebug("getImgName---result:" + result);
        return result;
    }

    /**
     * Get announcement
     *
     * @param context  context
     * @param callback callback
     */
    public static void getAnnouncementInfo(final Context context, ResultCallback<AnnouncementGetInfoResponse> callback) {
        AnnouncementGetInfoRequest request = new AnnouncementGetInfoRequest();
        // Test builds ask for announcement state 1, all others for state 2; the flag defaults to
        // false.
        if (FeatureFlags.getBoolean("IsBuildTest", false)) {
            request.setAnnouncementState(1);
        } else {
            request.setAnnouncementState(2);
        }
        request.setChannelCode(ChannelUtil.getInstance().getCachedChannel());
        request.setCtime(System.currentTimeMillis());
        // SDK apps identify themselves by their UnionIdUtils app key instead of the tracker's aid.
        if (AppType.SDK.equals(ActivityTracker.getAppType())) {
            request.setAid(UnionIdUtils.getAppKey(ActivityTracker.getContext()));
        } else {
            request.setAid(ActivityTracker.getAid());
        }
        request.setLanguageCode(LocaleUtils.getInstance().getLanguageCode(ActivityTracker.getContext()));
        request.setVersionNo(AppInfo.getInstance().getVersionNo(context));
        // The anonymous TypeToken subclass keeps the generic type so Gson can build an
        // AnnouncementGetInfoResponse from the decrypted reply.
        Type type = new TypeToken<AnnouncementGetInfoResponse>() {
        }.getType();
        // Empty jsonStr and jsonName mean buildEncodedParams sends only ENCODE_DATA.
        NetRequestUtil.sendRequest(request, "https://announcement.example:8629", "/AnnouncementServ/announcement/getInfo", type, "", "", callback);
    }


    /**
     * Load picture
     *
     * @param context  context
     * @param url      url
     * @param dftName  dftName
     * @param callback callback
     */
    public static void loadImage(final Context context, String url, String dftName, ResultCallback<String> callback) {
        url = cipherKey + url;
        long start = System.currentTimeMillis();
        final String imgName = getImgName(url, dftName);
        File file = context.getExternalFilesDir(null);
        File imgFile = new File(file, imgName + ".png");
        // context must be an Activity, because results are posted with runOnUiThread; this path
        // must match the one ImageDownloadTask writes.
        if (imgFile.exists()) {
            AppLogger.log("COM-AnnouncementProvider", "gap:" + (System.currentTimeMillis() - start));
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(imgName);
                    }
                }
            });
        } else {
            // dftName doubles as the task's failMessage, so a failed download reports it as the
            // error text with code -1.
            TaskExecutor.submit(new ImageDownloadTask("announcement-" + logTag, url, context, imgName, start, callback, dftName));
        }


    }


}
