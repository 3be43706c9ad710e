/*
 * Retrofit interface: post sends a string body to /s/api and returns the raw reply;
 * downloadPicFromNet fetches a full URL.
 */
package cn.lorlemex.xwatch.netapi.base;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

public interface BaseService {
    @POST("/s/api")
    Observable<String> post(@Body String params);

    @GET
    Observable<ResponseBody> downloadPicFromNet(@Url String fileUrl);
}
