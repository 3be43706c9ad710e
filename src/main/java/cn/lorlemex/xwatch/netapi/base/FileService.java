/*
 * Retrofit interface for file transfer: upload sends named text parts plus one file part as
 * multipart to s/api, and downloadFile fetches a body from a full URL.
 */
package cn.lorlemex.xwatch.netapi.base;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface FileService {

    /**
     * With no leading slash this path resolves against the base URL's path, while BaseService's
     * /s/api resolves from the host root.
     */
    @POST("s/api")
    @Multipart
    Observable<String> upload(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);
}
