/*
 * Declares the friend-feed endpoints as a Retrofit interface whose methods return cold RxJava
 * Observables and send form-encoded POST bodies when subscribed. searchLoop, shareReply and
 * deleteReply repeat paths and field names that AppApi also declares.
 */
package app.raldelin.io.httpapi;

import app.raldelin.io.entity.FriendsLoopItem;

import com.app.base.utils.rxnet.HttpResultBean;
import com.google.gson.JsonElement;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * shareReply here takes frid before fuid, the reverse of AppApi.shareReply, and returns a
 * JsonElement payload. The form keys come from the annotations, so swapping positional arguments
 * would send swapped values.
 */
public interface FirendLoopApi {
    @FormUrlEncoded
    @POST("friend/api/search")
    Observable<HttpResultBean<JsonElement>> searchLoop(@Field("page") int page,
                                          @Field("content") String content);
    /**
     * Sends page together with both uid and fuid and parses the reply into a list of
     * FriendsLoopItem.
     */
    @FormUrlEncoded
    @POST("friend/api/shareList")
    Observable<HttpResultBean<List<FriendsLoopItem>>> shareList(@Field("page") int page,
                                                           @Field("uid") String uid,
                                                           @Field("fuid") String fuid);

    /**
     * 好友分享说说的回复
     */
    @FormUrlEncoded
    @POST("Friend/Api/shareReply")
    Observable<HttpResultBean<JsonElement>> shareReply(@Field("fsid") String fsid, @Field("frid") String frid,
                                            @Field("fuid") String fuid, @Field("content") String content,
                                            @Field("rflag") int rflag);
    /**
     * 删除回复
     */
    @FormUrlEncoded
    @POST("friend/api/deleteReply")
    Observable<HttpResultBean> deleteReply(@Field("fsid") String fsid, @Field("replyid") String replyid);
    @FormUrlEncoded
    @POST("friend/api/delete")
    Observable<HttpResultBean> deleteShare(@Field("fsid") String fsid);
    /**
     * Only fsid is sent, with no like or unlike flag.
     */
    @FormUrlEncoded
    @POST("friend/api/sharePraise")
    Observable<HttpResultBean> sharePraise(@Field("fsid") String fsid);
}
