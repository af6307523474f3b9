/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method names a path relative to
 * the Retrofit base URL, and each form-encoded method turns every @Field argument into one
 * key/value pair of the POST body. Most methods return an RxJava Observable, so nothing is sent
 * until a caller subscribes; the three that return a Call send only when execute or enqueue runs.
 * Replies are parsed either into the shared HttpResultBean wrapper, with a typed or raw JSON
 * payload, or straight into entity classes such as LoginListEntity, UserInfoEntity and RoomList.
 * The interface holds no state, and several paths are reached by more than one method with
 * different field sets.
 */
package app.raldelin.io.httpapi;

import app.raldelin.io.adapter.near.bean.NearGroupBean;
import app.raldelin.io.entity.ApiUrlBean;
import app.raldelin.io.entity.BalanceEntity;
import app.raldelin.io.entity.BsvEntity;
import app.raldelin.io.entity.GifFavorite;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.RateBaan;
import app.raldelin.io.entity.RedPacketBean;
import app.raldelin.io.entity.Room;
import app.raldelin.io.entity.RoomList;
import app.raldelin.io.entity.SetRobotEntity;
import app.raldelin.io.entity.VersionInfo;
import app.raldelin.io.entity.loign.VerifyLoginBean;
import app.raldelin.io.entity.mine.CountryBean;
import app.raldelin.io.entity.mine.LoginListEntity;
import app.raldelin.io.entity.mine.UserInfoEntity;
import app.raldelin.io.greendao.bean.DbRingBean;
import app.raldelin.io.module.BlackFreeListMoudle;
import app.raldelin.io.nearperson.entity.NearPerson;
import app.raldelin.io.nearperson.entity.ResultEntity;
import app.raldelin.io.ui.money.BsvHistory;

import com.app.base.utils.rxnet.HttpResultBean;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

public interface AppApi {


    /**
     * bsv创世块请求
     */
    @FormUrlEncoded
    @POST("Coin/Api/sync_coin")
    retrofit2.Call<com.google.gson.JsonObject> asynBsvBalance(@Field("str") String str);


    /**
     * Unlike most methods here, this returns a Call, so the caller chooses a blocking execute or a
     * callback through enqueue. The reply is a list of RateBaan inside HttpResultBean.
     */
    @POST("Coin/Api/get_role")
    retrofit2.Call<HttpResultBean<List<RateBaan>>> getRate();


    @POST()
    Observable<HttpResultBean<BsvEntity>> getBsvBlance(@Url String url);


    /**
     * 通过uid获取bsv信息
     *
     * @param uid
     * @return
     */
    @FormUrlEncoded
    @POST("Coin/api/get_coin")
    Observable<HttpResultBean<BsvEntity>> getCoin(@Field("uid") String uid);

  /**
   * 获取余额
   */
  @POST("Iptel/api/balance")
  Observable<BalanceEntity> getBalance();
    /**
     * 获取扫码登录淘语音账号
     *
     * @param country
     * @return
     */
    @FormUrlEncoded
    @POST("user/api/verifylogon")
    Observable<HttpResultBean<VerifyLoginBean>> verifyLogin(@Field("country") String country);


    /**
     * 判断是否注册过
     *
     * @param phone
     * @param country_code
     * @return
     */
    @FormUrlEncoded
    @POST("User/Apiother/check_regist")
    Observable<HttpResultBean> isRegister(@Field("phone") String phone, @Field("country_code") String country_code);

    /**
     * 获取国家区号列表
     *
     * @return
     */
    @GET("user/apiarea/nationList")
    Observable<HttpResultBean<List<CountryBean>>> nationList();


    /**
     * 注册
     *
     * @return
     */
    @FormUrlEncoded
    @POST("User/Api/regist")
    Observable<HttpResultBean<Login>> register(@Field("phone") String phone, @Field("country_code") String country_code, @Field("code") String code, @Field("password") String password
            , @Field("device") String device);


    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("User/Api/login")
    Observable<HttpResultBean<Login>> login(@Field("phone") String phone, @Field("password") String password, @Field("makema") String makema, @Field("position") String position
            , @Field("country_code") String country_code, @Field("regid") String regd);

    /**
     * 登出
     */
    @FormUrlEncoded
    @POST("User/Api/logout")
    Observable<HttpResultBean> loginOut(@Field("uid") String uid);

    /**
     * 更新用户信息
     *
     * @param parts
     * @return
     */
    @Multipart
    @POST("user/api/edit")
    Observable<HttpResultBean<Login>> completeUserInfo(@PartMap Map<String, RequestBody> parts);


    /**
     * 修改密码
     *
     * @param oldpassword
     * @param newpassword
     * @param uid
     * @return
     */
    @FormUrlEncoded
    @POST("user/api/editPassword")
    Observable<HttpResultBean<Login>> modifyPassword(@Field("oldpassword") String oldpassword, @Field("newpassword") String newpassword,
                                                     @Field("uid") String uid);

  /**
   * Takes no arguments and sends an empty POST body; the reply payload is an ApiUrlBean inside
   * HttpResultBean.
   */
  @POST("User/Api/getdomain")
  Observable<HttpResultBean<ApiUrlBean>> getDomin();

  /**
   * 绑定第三方账号
   *
   * @return
   */
  @FormUrlEncoded
  @POST("User/Api/three_bind")
  Observable<HttpResultBean> bindAccount(
          @Field("threetoken") String threetoken,
          @Field("nickname") String nickname,
          @Field("account") String account,
          @Field("type") int type
  );

  /**
   * Sends country_code, phone, password and code to User/Api/otherLogin and expects a Login
   * payload, the same payload type that login, register and otherLogin return.
   */
  @FormUrlEncoded
  @POST("User/Api/otherLogin")
  Observable<HttpResultBean<Login>> bindEdgeless(
          @Field("country_code") String country_code,
          @Field("phone") String phone,
          @Field("password") String password,
          @Field("code") String code
  );

  /**
   * 解绑第三方账号
   *
   * @return
   */
  @FormUrlEncoded
  @POST("User/Api/three_unbind")
  Observable<HttpResultBean> unbindAccount(@Field("type") int type);

  /**
   * 第三方登陆
   *
   * @param type      第三方登录类型
   * @param threetoken 被授权access_token，第三方登录令牌
   * @param nickname  昵称
   * @param headsmall 头像
   * @param sex       性别
   * @param regid  推送码
   * @param makema   机器码
   * @param position 位置
   * @param device   设备型号
   */
  @FormUrlEncoded
  @POST("User/Api/three_login_v3")
  Observable<HttpResultBean<Login>> otherLogin(@Field("threetoken") String threetoken,
                                               @Field("type") int type,
                                               @Field("nickname") String nickname,
                                               @Field("headsmall") String headsmall,
                                               @Field("sex") int sex,
                                               @Field("regid") String regid,
                                               @Field("makema") String makema,
                                               @Field("position") String position,
                                               @Field("device") String device);

    /**
     * 忘记密码
     */

    @FormUrlEncoded
    @POST("user/api/editPassword2")
    Observable<HttpResultBean> forgetPasswd2(@Field("country_code") String country_code, @Field("phone") String phone,
                                             @Field("newpassword") String newpassword, @Field("code") String code);

    /**
     * Takes the same four fields as forgetPasswd2 but posts to User/Api/editpassword, which
     * differs from modifyPassword's user/api/editPassword only in letter case. Pick the method by
     * the path the server expects, because the field names alone do not tell them apart.
     */
    @FormUrlEncoded
    @POST("User/Api/editpassword")
    Observable<HttpResultBean> editPasswd2(@Field("country_code") String country_code, @Field("phone") String phone,
                                           @Field("newpassword") String newpassword, @Field("code") String code);

    /**
     * 获取验证码
     *
     * @param phone
     * @param type  1-注册，2- 忘记密码 ，3-更换手机号
     * @return
     */


    @FormUrlEncoded
    @POST("user/apiother/getCode")
    Observable<HttpResultBean> getVerCode(@Field("phone") String phone, @Field("type") String type);

    /**
     * 验证验证码是否正确
     *
     * @param code
     * @return
     */
    @FormUrlEncoded
    @POST("user/apiother/check_code_time")
    Observable<HttpResultBean> checkVerCode(@Field("code") String code, @Field("vercode") String vercode);

    /**
     * Same endpoint as getUserListResultCall below. This one is a cold Observable for Rx chains,
     * and both parse the body directly into LoginListEntity rather than into HttpResultBean.
     */
    @POST("user/api/friendList")
    Observable<LoginListEntity> getUserList();

    /**
     * Returns a Call for the same friendList request, for code that needs execute to block until
     * the reply arrives or a callback through enqueue. A Retrofit Call can run only once, so clone
     * it before retrying.
     */
    @POST("user/api/friendList")
    Call<LoginListEntity> getUserListResultCall();

    /**
     * 检查更新
     *
     * @param os
     * @param version
     * @return
     */

    @FormUrlEncoded
    @POST("version/api/update")
    Observable<HttpResultBean<VersionInfo>> checkUpdateInfo(@Field("os") String os, @Field("version") String version);

    /**
     * 获取用户详细信息
     *
     * @param fuid
     * @return
     */
    @FormUrlEncoded
    @POST("user/api/detail")
    Observable<UserInfoEntity> getUserInfo(@Field("fuid") String fuid);

    /**
     * 更改备注
     *
     * @param fuid
     * @param remark
     * @return
     */
    @FormUrlEncoded
    @POST("user/api/remark")
    Observable<HttpResultBean> remarkFriend(@Field("fuid") String fuid, @Field("remark") String remark);

    /**
     * Only fuid is sent, with no on/off flag, unlike putPraise, which passes praise as 0 or 1.
     */
    @FormUrlEncoded
    @POST("user/api/setStar")
    Observable<HttpResultBean> setStar(@Field("fuid") String fuid);

    /**
     * The path puts api before user (api/user/follow), the reverse of most paths here;
     * getUserByName uses the same order.
     */
    @FormUrlEncoded
    @POST("api/user/follow")
    Observable<HttpResultBean> addfocus(@Field("fuid") String fuid);

    /**
     * 同意好友申请
     */


    @FormUrlEncoded
    @POST("user/api/agreeAddFriend")
    Observable<HttpResultBean> agreeFriends(@Field("fuid") String fuid);

    /**
     * 忽略请求
     */

    @FormUrlEncoded
    @POST("user/api/deleteFriend")
    Observable<HttpResultBean> cancleFriends(@Field("fuid") String fuid);


    /**
     * 添加好友
     */
    @FormUrlEncoded
    @POST("user/api/applyAddFriend")
    Observable<HttpResultBean> addFriends(@Field("uid") String uid,
                                          @Field("fuid") String fuid,
                                          @Field("content") String content,
                                          @Field("appkey") String appkey,
                                          @Field("code") String code,
                                          @Field("l") String l);

    /**
     * Posts uid, fuid and msgval to User/Api/setmsg. The two-argument setMsg further down hits the
     * same path without uid, so the two differ only in whether the caller supplies uid in the
     * form.
     */
    @FormUrlEncoded
    @POST("User/Api/setmsg")
    Observable<HttpResultBean> setSingleMessage(@Field("uid") String uid, @Field("fuid") String fuid, @Field("msgval") String msgval);


    /**
     * Group counterpart of setSingleMessage, keyed by sessionid. isGetGroupMsg posts to the same
     * Session/Api/setmsg path with only sessionid and msgval.
     */
    @FormUrlEncoded
    @POST("Session/Api/setmsg")
    Observable<HttpResultBean> setGroupMessage(@Field("uid") String uid,@Field("sessionid") String sessionid,@Field("msgval") String msgval);

    @FormUrlEncoded
    @POST("user/api/applyAddFriend")
    Observable<HttpResultBean> applyFriends(@Field("fuid") String fuid,
                                            @Field("content") String content,
                                            @Field("code") String code);

    /**
     * 搜索
     */
    @FormUrlEncoded
    @POST("api/user/getUserByName")
    Observable<UserInfoEntity> getUserByName(@Field("name") String name);


    //打招呼
    @FormUrlEncoded
    @POST("user/api/applyAddFriend")
    Observable<HttpResultBean> greetFriends(@Field("header") String header,
                                            @Field("fuid") String fuid,
                                            @Field("content") String content,
                                            @Field("code") String code,
                                            @Field("type") String type);

    /**
     * 举报
     *
     */
    @FormUrlEncoded
    @POST("user/api/report")
    Observable<HttpResultBean> complaint(@Field("toid") String toid, @Field("content") String contentl);

    /**
     * 创建群
     */
    @FormUrlEncoded
    @POST("session/api/add")
    Observable<SetRobotEntity> createRoom(@Field("name") String name, @Field("uids") String uids);

    /**
     * Lists sessions from session/api/SessionList, while getRoomList uses userSessionList. Both
     * take page as a String and parse straight into RoomList, so a numeric page must be turned
     * into text by the caller, for example 2 becomes "2".
     */
    @FormUrlEncoded
    @POST("session/api/SessionList")
    Observable<RoomList> getRoomListNoUsed(@Field("page") String page);

    /**
     * 获取房间列表
     */
    @FormUrlEncoded
    @POST("session/api/userSessionList")
    Observable<RoomList> getRoomList(@Field("page") String page);

    /**
     * 群删除,根据群id删除群
     */
    @FormUrlEncoded
    @POST("session/api/delete")
    Observable<HttpResultBean> deleteRoom(@Field("sessionid") String sessionid);

    /**
     * 退群
     */
    @FormUrlEncoded
    @POST("session/api/quit")
    Observable<HttpResultBean> exitRoom(@Field("sessionid") String sessionid);

    /**
     * 群邀请用户
     */
    @FormUrlEncoded
    @POST("session/api/addUserToSession")
    Observable<HttpResultBean> inviteUsers(@Field("sessionid") String sessionid, @Field("uids") String uids);

    /**
     * 启用机器人
     */
    @FormUrlEncoded
    @POST("session/api/robot")
    Observable<SetRobotEntity> setOpenRobot(@Field("sessionid") String sessionid);

    /**
     * 通过群id获取群信息
     */
    @FormUrlEncoded
    @POST("session/api/detail")
    Observable<HttpResultBean> getRommInfoById(@Field("uid") String uid,@Field("sessionid") String sessionid);

    /**
     * 修改自己的群昵称
     */
    @FormUrlEncoded
    @POST("session/api/setNickname")
    Observable<HttpResultBean> modifyMyNickName(@Field("sessionid") String sessionid, @Field("mynickname") String mynickname);
    /**
     * 修改群名字
     */
    @FormUrlEncoded
    @POST("session/api/edit")
    Observable<HttpResultBean> modifyGroupNickName(@Field("sessionid") String sessionid, @Field("name") String name);

    /**
     * 踢人
     */
    @FormUrlEncoded
    @POST("session/api/remove")
    Observable<HttpResultBean> kickParticipant(@Field("sessionid") String sessionid,@Field("fuid") String fuid);

    /**
     * 群免打扰
     */
    @FormUrlEncoded
    @POST("Session/Api/setmsg")
    Observable<HttpResultBean> isGetGroupMsg(@Field("sessionid") String sessionid,@Field("msgval") String msgval);

    /**
     * 使用群会话列表
     */
    @FormUrlEncoded
    @POST("session/api/commonsession")
    Observable<HttpResultBean> setRoomListIsUsed(@Field("sessionid") String sessionid,@Field("used") String used);

    /**
     * 喜欢的用户列表
     */
    @POST("User/Api/get_praise_uid_list")
    Observable<HttpResultBean> getPraiseedMeUsers();

    /**
     * 喜欢我的用户列表
     */
    @POST("User/Api/get_uid_praise_list")
    Observable<HttpResultBean> getPraiseedUsers();

    /**
     * 首页添加用户喜欢的用户
     * @param puid
     * @param praise  0:取消，1:喜欢
     * @return
     */
    @FormUrlEncoded
    @POST("User/Api/praise")
    Observable<HttpResultBean> putPraise(@Field("puid") String puid,@Field("praise") int praise);

    /**
     * 首页用户匹配列表
     */
    @POST("User/Api/get_matched_list")
    Observable<HttpResultBean<List<NearPerson>>> getMatchedUsers();

    /**
     * 通过地址获取用户信息
     *
     * @param address
     * @return
     */
    @FormUrlEncoded
      @POST("User/Api/getInfoByAddress")
      Observable<HttpResultBean<Login>> getUserInfoByAddr(@Field("address") String address);

    /**
     * 上传fcm推送token
     * @param regid fcm的token
     * @return
     */
    @FormUrlEncoded
    @POST("User/Api/set_regid")
    Observable<HttpResultBean> setFcmToken(@Field("regid") String regid);

    /**
     * 是否开启语音视频
     *
     * @param voicevideopush 0:不接受语音视频邀请，1:接受
     * @return
     */
    @FormUrlEncoded
    @POST("Message/Api/setvoicevideopush")
    Observable<HttpResultBean> setCallPush(@Field("voice_video_push") int voicevideopush);

    /**
     * 是否开启消息通知
     *
     * @param voicevideopush
     * @return
     */
    @FormUrlEncoded
    @POST("Message/Api/setmsgpush")
    Observable<HttpResultBean> setMsgPush(@Field("msg_push") int voicevideopush);

    /**
     * 支付记录
     */
    @FormUrlEncoded
    @POST("Redpacket/api/pay_history")
    Observable<HttpResultBean<List<BsvHistory>>> getPayHistory(@Field("page") int page, @Field("pay_type") int pay_type,
                                                               @Field("type") int type);

    /**
     * 发送消息
     */
    @FormUrlEncoded
    @POST("Message/api/sendMessage")
    Observable<HttpResultBean<JsonObject>> sendChatMsg(@FieldMap Map<String, Object> map);

    /**
     * 收红包
     *
     * @param redid
     * @return
     */
    @FormUrlEncoded
    @POST("Redpacket/Api/receive_packet")
    Observable<HttpResultBean<JsonObject>> receiveRedPacketMsg(@Field("redid") String redid);

    /**
     * 红包领取记录
     */
    @FormUrlEncoded
    @POST("Redpacket/Api/get_receive_list")
    Observable<HttpResultBean<RedPacketBean>> redRacketRecord(@Field("redid") String redid, @Field("type") int type
            , @Field("page") int page);

    /**
     * 支付接口
     */
    @POST("Stripe/Api/pay")
    Observable<HttpResultBean> rechargePay();

    /**
     * 转账
     *
     * @param address 对方的BSV地址（bsv）
     * @param money   转账的BSV数量
     * @return
     */
    @FormUrlEncoded
    @POST("Redpacket/Api/transfer")
    Observable<HttpResultBean<JsonObject>> transferMoney(@Field("address") String address, @Field("money") String money);

    /**
     * 支持人数添加
     */
    @FormUrlEncoded
    @POST("friend/api/pay_free")
    Observable<HttpResultBean> payTimeLine(@Field("fsid") String fsid);

    /**
     * 保存个人圈的仅自己、仅朋友
     *
     * @param type
     * @param fuid
     * @return
     */
    @FormUrlEncoded
    @POST("friend/api/setFriendCircleAuth")
    Observable<HttpResultBean> setFriendCircleAuth(@Field("type") String type, @Field("fuid") String fuid);


    /**
     * 好友分享说说的回复
     */
    @FormUrlEncoded
    @POST("Friend/Api/shareReply")
    Observable<HttpResultBean> shareReply(@Field("fsid") String fsid, @Field("fuid") String fuid,
                                                  @Field("frid") String frid, @Field("content") String content,
                                                  @Field("rflag") int rflag);
    /**
     * 搜索
     */
    @FormUrlEncoded
    @POST("friend/api/search")
    Observable<HttpResultBean<JsonElement>> searchLoop(@Field("page") int page,
                                                       @Field("content") String content);

    /**
     * 收藏
     */
    @FormUrlEncoded
    @POST("user/api/favorite")
    Observable<HttpResultBean> collectMsg(@Field("fuid") String fuid, @Field("otherid") String otherid, @Field("content") String content);

    /**
     * 移除收藏
     */
    @FormUrlEncoded
    @POST("user/api/deleteFavorite")
    Observable<HttpResultBean> canclefavMoving(@Field("favoriteid") String favoriteid);

    /**
     * Two overloads share the name setMsg. This two-argument one posts fuid and msgval to
     * User/Api/setmsg, while the one-argument version posts only fuid to user/api/setGetmsg, so
     * the number of arguments passed chooses the endpoint.
     */
    @FormUrlEncoded
    @POST("User/Api/setmsg")
    Observable<HttpResultBean> setMsg(@Field("fuid") String fuid, @Field("msgval") String msgval);

    /**
     * 设置消息免打扰
     */
    @FormUrlEncoded
    @POST("user/api/setGetmsg")
    Observable<HttpResultBean> setMsg(@Field("fuid") String fuid);

    /**
     * 好友黑名单
     *
     * @param msgVal
     * @return
     */
    @FormUrlEncoded
    @POST("User/Api/getsetmsglist")
    Observable<BlackFreeListMoudle> getBlackOrFreeMsgList(@Field("msgval") String msgVal);

    //解除好友黑名单
    @FormUrlEncoded
    @POST("user/api/black")
    Observable<HttpResultBean> cancelBlock(@Field("fuid") String fuid);
    /**
     * 保存未读消息个数
     * uid:用户id
     * badge:未读消息个数
     * devtoken:推送的devtoken
     * appkey：
     * l:语言
     */
    @Deprecated
    @FormUrlEncoded
    @POST("message/api/savenotreadnum")
    Observable<HttpResultBean> saveRedMsgNum(@Field("uid") String uid, @Field("badge") String badge, @Field("devtoken") String devtoken
            , @Field("appkey") String appkey, @Field("l") String l);


    /**
     * 获取所有添加的gif
     */
    @POST("user/api/gifList")
    Observable<HttpResultBean<List<GifFavorite>>> gifList();

    /**
     * 删除gif
     */
    @FormUrlEncoded
    @POST("user/api/deletegif")
    Observable<HttpResultBean> delFavoriteGif(@Field("ugid") String ugid);

    /**
     * 添加gif
     */
    @FormUrlEncoded
    @POST("user/api/addgif")
    Observable<HttpResultBean> addFavoriteGif(@Field("gifname") String gifname, @Field("url") String url);

    /**
     * 反馈
     */
    @FormUrlEncoded
    @POST("user/api/feedback")
    Observable<HttpResultBean> feedBack(@Field("content") String content);

    /**
     * 获取铃声列表
     */
    @FormUrlEncoded
    @POST("User/Bell/bell_list")
    Observable<HttpResultBean<List<DbRingBean>>> getBellList(@Field("type") int type);

    /**
     * The int verify is written into the form as decimal text, for example 1 becomes verify=1.
     */
    @FormUrlEncoded
    @POST("user/api/setVerify")
    Observable<HttpResultBean> setVerify(@Field("verify") int verify);

    /**
     * 群发逻辑
     *
     * @param fuid
     * @param content
     * @param header
     * @return
     */
    @FormUrlEncoded
    @POST("user/api/regularMsg")
    Observable<ResultEntity> regularMsg(@Field("fuid") String fuid, @Field("content") String content, @Field("header") String header, @Field("type") String type);

    /**
     *
     * 删除回复
     */
    @FormUrlEncoded
    @POST("friend/api/deleteReply")
    Observable<HttpResultBean> deleteReply(@Field("fsid") String fsid, @Field("replyid") String replyid);

    /**
     * Joins the session with the given sessionid and, unlike most session calls here, returns a
     * typed Room payload inside HttpResultBean.
     */
    @FormUrlEncoded
    @POST("session/api/join")
    Observable<HttpResultBean<Room>> join(@Field("sessionid") String sessionid);

    /**
     * uids is one String, as in createRoom and inviteUsers, so several user ids must already be
     * packed into a single value by the caller.
     */
    @FormUrlEncoded
    @POST("meeting/api/invite")
    Observable<HttpResultBean> inviteMeeting(@Field("meetingid") String meetingid,
                                             @Field("uids") String uids);

    /**
     * 获取指定区域的用户列表
     *
     * @param lat 经度
     * @param lng 维度
     * @param sort 排序
     * @return
     */
    @FormUrlEncoded
    @POST("Near/api/nearList_v1")
    Observable<HttpResultBean<List<NearPerson>>> getNearUser(@Field("latitude") String lat, @Field("longitude")String lng, @Field("sort")int sort);

    /**
     * Posts to nearSession_v1 but parses each entry as NearPerson, whereas getNearGroup below hits
     * nearSession and parses NearGroupBean. lat and lng are sent unchanged under the keys latitude
     * and longitude, while joinNear uses the keys lat and lng.
     */
    @FormUrlEncoded
    @POST("Near/api/nearSession_v1")
    Observable<HttpResultBean<List<NearPerson>>> getNearGroup2(@Field("latitude") String lat, @Field("longitude")String lng, @Field("sort")int sort);

    /**
     * Returns NearGroupBean items for the same three inputs. sort is an int sent as decimal text,
     * and, as in the other nearby calls, the coordinates travel as unparsed strings.
     */
    @FormUrlEncoded
    @POST("Near/api/nearSession")
    Observable<HttpResultBean<List<NearGroupBean>>> getNearGroup(@Field("latitude") String lat, @Field("longitude")String lng, @Field("sort")int sort);

    /**
     * 加入当前区域
     * @param lat 经度
     * @param lng 维度
     * @param sort 排序
     * @param sex 性别
     * @return
     */
    @FormUrlEncoded
    @POST("Near/api/joinNear")
    Observable<HttpResultBean<List<NearPerson>>> joinNear(@Field("lat") String lat,
                                                   @Field("lng")String lng,
                                                   @Field("sort")int sort,
                                                    @Field("sex")String sex);

    /**
     * 邻近的人消耗排名
     * @param type 排名类型
     * @return
     */
    @FormUrlEncoded
    @POST("Near/api/costTop")
    Observable<HttpResultBean<List<NearPerson>>> getCostTops(@Field("type") int type);

}
