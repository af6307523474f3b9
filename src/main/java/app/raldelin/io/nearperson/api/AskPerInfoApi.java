/*
 * Retrofit service that sends a form-encoded POST to Near/api/nearListInfo, resolved against the
 * base URL, and returns an RxJava Observable of the parsed NearPerInfoEntity.
 */
package app.raldelin.io.nearperson.api;

import app.raldelin.io.nearperson.entity.NearPerInfoEntity;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AskPerInfoApi {
    @FormUrlEncoded
    @POST("Near/api/nearListInfo")
    Observable<NearPerInfoEntity> askPersonInfo(@Field("appkey") String appkey,
                                                @Field("uid") String uid,
                                                @Field("fuid") String fuid,
                                                @Field("l") String l,
                                                @Field("lat") String lat,
                                                @Field("lng") String lng);
}
