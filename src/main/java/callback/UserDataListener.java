package callback;

/**
 * Receives the results of cloud user-data uploads and downloads.
 */
public interface UserDataListener {

    void onUploadSuccess(String key);

    void onUploadFail(String key);

    void onDownloadSuccess(String key, String value);

    void onDownloadFail(String key);
}
