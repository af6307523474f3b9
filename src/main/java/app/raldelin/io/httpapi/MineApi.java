/*
 * Declares the Retrofit endpoints for the user's favorites and profile. Each returns an RxJava
 * Observable that emits the server's HttpResultBean wrapper. The form-encoded calls send plain
 * fields, and the profile edit is multipart, taking a caller-built map of part names to request
 * bodies.
 */
package app.raldelin.io.httpapi;

import app.raldelin.io.entity.FavoriteItem;

import com.app.base.utils.rxnet.HttpResultBean;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public interface MineApi {
    @FormUrlEncoded
    @POST("user/api/favoriteList")
    Observable<HttpResultBean<List<FavoriteItem>>> getFavoriteDatas(@Field("page") int page);
    @Multipart
    @POST("user/api/edit")
    Observable<HttpResultBean> editUserInfo(@PartMap Map<String, RequestBody> body);
    @FormUrlEncoded
    @POST("user/api/searchFavorite")
    Observable<HttpResultBean<List<FavoriteItem>>> searchFavorite(@Field("classType")int classType, @Field("content")String content, @Field("page") int page);

    /**
     * Takes the same three form fields as searchFavorite and yields the same item list type, but
     * posts under the Animation path instead of user.
     */
    @FormUrlEncoded
    @POST("Animation/api/getlist")
    Observable<HttpResultBean<List<FavoriteItem>>> getlist(@Field("classType")int classType, @Field("content")String content, @Field("page") int page);
    @FormUrlEncoded
    @POST("user/api/deleteFavorite")
    Observable<HttpResultBean> delFavorite(@Field("favoriteid")String id);
}
