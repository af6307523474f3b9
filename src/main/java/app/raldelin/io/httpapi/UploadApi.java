/*
 * Declares one Retrofit multipart endpoint that uploads a single prebuilt part and returns the
 * server's result with an untyped JSON payload.
 */
package app.raldelin.io.httpapi;

import com.app.base.utils.rxnet.HttpResultBean;
import com.google.gson.JsonElement;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadApi {
    @Multipart
    @POST("Api/Common/uploads")
    Observable<HttpResultBean<JsonElement>> uploadImg(@Part MultipartBody.Part file);
}
