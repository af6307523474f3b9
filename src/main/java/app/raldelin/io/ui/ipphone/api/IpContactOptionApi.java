/*
 * Retrofit declarations for the contact and call-history endpoints. Adding, editing and deleting a
 * contact all POST to Iptel/api/ipTel; they differ in the method field and in whether an id is
 * sent. Listing contacts uses GET with query parameters on the same path. History works the same
 * way on Iptel/api/ipHistory, and its GET listing takes a page number. Every POST is form-encoded,
 * so each field is sent as a name=value pair.
 */
package app.raldelin.io.ui.ipphone.api;

import app.raldelin.io.ui.ipphone.entity.HistoryEnitity;
import app.raldelin.io.ui.ipphone.entity.IpContactEntity;
import app.raldelin.io.ui.ipphone.entity.OpraContactEnity;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Contact writes send first_name, name, phone, email, birthday, comment, lastTime and sort, and
 * only edit and delete add an id. History writes send phone, duration, time, name, end_time, an
 * account value and tel_id. Every history write except addHistory also sends appkey and uid, and
 * only delete adds an id.
 */
public interface IpContactOptionApi {

    //编辑联系人
    @FormUrlEncoded
    @POST("Iptel/api/ipTel")
    Observable<OpraContactEnity> editContact(@Field("appkey") String appkey, @Field("uid") String uid, @Field("method") String method,
                                             @Field("first_name") String firstName, @Field("name") String lastName, @Field("phone") String phone,
                                             @Field("email") String email, @Field("birthday") String birthday, @Field("comment") String comment,
                                             @Field("lastTime") String lastTime, @Field("sort") String sort,
                                             @Field("id") String id);

    //添加联系人
    @FormUrlEncoded
    @POST("Iptel/api/ipTel")
    Observable<OpraContactEnity> addContact(@Field("appkey") String appkey, @Field("uid") String uid, @Field("method") String method,
                                            @Field("first_name") String firstName, @Field("name") String lastName, @Field("phone") String phone,
                                            @Field("email") String email, @Field("birthday") String birthday, @Field("comment") String remarks,
                                            @Field("lastTime") String lastTime, @Field("sort") String sort);

    //获取联系人列表
    @GET("Iptel/api/ipTel")
    Observable<IpContactEntity> getContacts(@Query("appkey") String appkey, @Query("uid") String uid);

    //获取历史记录列表
    @GET("Iptel/api/ipHistory")
    Observable<HistoryEnitity> getHistory(@Query("appkey") String appkey, @Query("uid") String uid, @Query("page") int page);

    //添加历史记录
    @FormUrlEncoded
    @POST("Iptel/api/ipHistory")
    Observable<OpraContactEnity> addHistory(@Field("method") String method,
                                            @Field("phone") String phone, @Field("duration") String duration, @Field("time") String time,
                                            @Field("name") String name, @Field("end_time") String end_time, @Field("twilio_account") String twilio_account,
                                            @Field("tel_id") String tel_id);

    //删除联系人
    @FormUrlEncoded
    @POST("Iptel/api/ipTel")
    Observable<OpraContactEnity> deleteContacts(@Field("appkey") String appkey, @Field("uid") String uid, @Field("id") String id, @Field("method") String method,
                                                @Field("first_name") String firstName, @Field("name") String lastName, @Field("phone") String phone,
                                                @Field("email") String email, @Field("birthday") String birthday, @Field("comment") String comment,
                                                @Field("lastTime") String lastTime, @Field("sort") String sort);

    //删除历史记录
    @FormUrlEncoded
    @POST("Iptel/api/ipHistory")
    Observable<OpraContactEnity> deleteHistory(@Field("appkey") String appkey, @Field("uid") String uid, @Field("method") String method,
                                               @Field("phone") String phone, @Field("duration") String duration, @Field("time") String time,
                                               @Field("name") String name, @Field("end_time") String end_time, @Field("twilio_account") String twilio_account,
                                               @Field("tel_id") String tel_id, @Field("id") String id);

}
