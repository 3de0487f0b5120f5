/*
 * Volley request that delivers the raw response body as bytes and records the Content-Type and a
 * file name taken from the Content-Disposition header. Both values are set during
 * parseNetworkResponse, so getFileName and getContentType return null until a response has been
 * parsed.
 */
package app.file.download;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * 文件下载器
 */
public class FileRequest extends Request<byte[]> {

    public FileRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener){
        this(Method.GET, url, listener, errorListener);
    }

    public FileRequest(int method, String url, Response.Listener<byte[]> listener,
                       Response.ErrorListener errorListener){
        super(method, url, errorListener);
        // Stored for deliverResponse; the error listener is handled by the base Request.
        mListener = listener;

    }

    private Response.Listener<byte[]> mListener;

    private String mFileName;
    private String mContentType;

    @Override
    public Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        byte[] data = response.data;
        Map<String, String> header = response.headers;
        // The header lookup is by this exact key, so a header stored under a different case reads
        // as null.
        mContentType = header.get("Content-Type");
        String contentDis = header.get("Content-Disposition");
        // Headers shorter than 23 characters leave no name after the 22-character prefix, so the
        // name is null.
        if(contentDis == null || contentDis.length() < 23){
            mFileName = null;
        }else{
            // 去掉前缀和结尾的引号，取出文件名
            String isoStrName = header.get("Content-Disposition").substring(22);
            // Example: a 30-character header gives an 8-character rest after the prefix, and
            // dropping its last character leaves a 7-character name.
            mFileName = isoStrName.substring(0, isoStrName.length() - 1);
        }

       // Cache metadata comes from the response headers, so the bytes may be cached like any other
       // Volley response.
       return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public void deliverResponse(byte[] data) {
        mListener.onResponse(data);
    }
    public  String getFileName(){
        return mFileName;
    }

    public  String getContentType(){
        return mContentType;
    }

    @Override
    public String getBizName() {
        return "";
    }
}
