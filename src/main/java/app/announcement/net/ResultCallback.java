package app.announcement.net;

public interface ResultCallback<T> {

    /**
     * 成功结果回调
     *
     * @param t 返回参数
     */
    void onSuccess(T t);

    /**
     * 失败回调
     *
     * @param errorCode 这里的错误码不包括 200（成功结果）
     * @param errorMsg  文案
     */
    void onFailed(String errorCode, String errorMsg);
}
