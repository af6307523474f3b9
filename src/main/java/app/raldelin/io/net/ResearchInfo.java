/*
 * Performs blocking POST requests for messages, groups, users, favourites and moments, each
 * building a ResearchParameters form and sending it through one shared OkHttpClient. Relative
 * paths go through request, which adds SERVER_PREFIX and parses the JSON. Full URLs go through
 * requestString, which returns the raw body for entity constructors or Gson. Both turn HTTP
 * failures, IO errors and unparseable JSON into a ResearchException carrying
 * R.string.network_error. The server and file addresses are static state, read from preferences
 * when the class loads and replaced at runtime by changeUrl and changeFileUrl.
 */
package app.raldelin.io.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.raldelin.io.R;
import app.raldelin.io.base.retrofit.HttpConfig;
import app.raldelin.io.base.retrofit.LoggingInterceptor;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.entity.CheckFriends;
import app.raldelin.io.entity.FriendsLoopItem;
import app.raldelin.io.entity.HttpResultEntry;
import app.raldelin.io.entity.LoginResult;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.MessageResult;
import app.raldelin.io.entity.MorePicture;
import app.raldelin.io.entity.ResearchJiaState;
import app.raldelin.io.entity.Room;
import app.raldelin.io.entity.RoomList;
import app.raldelin.io.entity.UserList;
import app.raldelin.io.entity.timeline.TimeLineBean;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.greendao.NewFriendItem;
import app.raldelin.io.map.BMapApiApp;

import com.app.base.utils.rxnet.bean.HttpStateBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步的 HTTP 接口 (在子线程调用)。服务器地址取自 "config_dev_app" 配置, 公共参数由 LoggingInterceptor 添加。
 * 返回格式: {"state":{"code":0,"msg":"","errorMsg":""},"data":...}
 */
public class ResearchInfo {

    /** 是否允许在登录页切换测试/正式服 */
    public static boolean baseDebug = false;
    /**
     * Static fields initialise in declaration order, and both address keys start with this
     * boolean, so this field must stay above them. With app_mode missing, the keys are
     * "falseapi_url_curent" and "false_api_fileurl_curent". fileUrl falls back to SERVER_PREFIX,
     * so it must come after that field. CODE_URL copies SERVER_PREFIX only once, at load, and
     * changeUrl does not update it.
     */
    public static boolean debug = config().getBoolean("app_mode", false);
    /** 接口地址, 结尾不带 "/" */
    public static String SERVER_PREFIX = trim(config().getString(debug + "api_url_curent", "http://localhost:8080"));
    /** 本应用二维码的地址 */
    public static String CODE_URL = SERVER_PREFIX;
    public static String APPKEY = "";
    public static String version = versionName();
    /** 文件服务器地址 */
    private static String fileUrl = trim(config().getString(debug + "_api_fileurl_curent", SERVER_PREFIX));

    private static final Gson gson = new Gson();
    /**
     * One client is shared by every request so OkHttp can reuse connections. It allows 30 seconds
     * to connect and 60 seconds each to read and to write, which bounds how long a stalled call
     * blocks its thread in each phase.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new LoggingInterceptor())
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Opens the preferences anew on each call. It is called only during static initialisation, so
     * preference changes made after the class loads do not move the addresses.
     */
    private static SharedPreferences config() {
        return BMapApiApp.getInstance().getSharedPreferences("config_dev_app", Context.MODE_PRIVATE);
    }

    private static String trim(String url) {
        // Strips a single trailing slash: "abc/" gives "abc", "abc//" gives "abc/", and "abc" is
        // unchanged. A null url throws, so callers must pass a string.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static String versionName() {
        try {
            Context context = BMapApiApp.getInstance();
            // Reads the installed package's versionName through the application context; any
            // failure yields "1.0".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "1.0";
        }
    }

    /**
     * 切换接口服务器, Retrofit 随之用新地址重建
     */
    public static void changeUrl(String url) {
        // SERVER_PREFIX is kept without the slash so that paths can be joined as SERVER_PREFIX +
        // "/" + path. HttpConfig.baseUrl gets the slash back: "abc/" becomes "abc" here and "abc/"
        // there. The base URL is assigned before RetrofitHelp.reset runs.
        SERVER_PREFIX = trim(url);
        HttpConfig.baseUrl = SERVER_PREFIX + "/";
        RetrofitHelp.reset();
    }

    public static void changeFileUrl(String url) {
        // Only sendMessageForData reads fileUrl, so this redirects uploads and nothing else.
        fileUrl = trim(url);
    }

    /******************** 消息 ********************/

    /**
     * 离线消息: {"list":[消息]}
     */
    public JSONObject getMessageReceived2(String uid, boolean isAll, String type) throws ResearchException {
        ResearchParameters params = new ResearchParameters();
        params.add("type", type);
        // The result is never null. A reply without a data object yields an empty JSONObject, and
        // a reply that is not JSON throws ResearchException.
        return data(request("message/api/getMessageReceived", params));
    }

    /**
     * 离线通知: {"list":[通知]}
     */
    public JSONObject getNotifyReceived(String uid) throws ResearchException {
        return data(request("message/api/getNotifyReceived", new ResearchParameters()));
    }

    /**
     * 回执 ids = "1#id#id..."; 成功返回服务器的应答, 失败返回 null
     */
    public String submitMessageReceivedEx(String ids) {
        ResearchParameters params = new ResearchParameters();
        params.add("ids", ids);
        try {
            // Both a nonzero state code and a thrown ResearchException give null. Success returns
            // the whole reply as text, not just its data.
            JSONObject json = request("message/api/submitMessageReceived", params);
            return state(json).code == 0 ? json.toString() : null;
        } catch (ResearchException e) {
            e.printStackTrace();
            return null;
        }
    }

    public MessageResult sendMessage(MessageInfo msg, boolean isForward) throws ResearchException {
        // The URL is already full, so requestString is used and MessageResult parses the raw body
        // itself. messageResult then supplies the sent message when the reply carries none.
        return messageResult(msg, requestString(SERVER_PREFIX + "/Message/api/sendMessage", messageParams(msg)));
    }

    /**
     * 红包: voiceUrl 为金额, voicetime 为个数
     */
    public MessageResult sendRedPacketMessage(MessageInfo msg, String type) throws ResearchException {
        ResearchParameters params = messageParams(msg);
        params.add("money", msg.voiceUrl);
        params.add("count", String.valueOf(msg.voicetime));
        params.add("type", type);
        // Starts from the common message form, so every sendMessage field is sent too. voicetime
        // travels as decimal text, for example 5 becomes "5".
        return messageResult(msg, requestString(SERVER_PREFIX + "/Redpacket/Api/send_packet", params));
    }

    /**
     * 转账: voiceUrl 为金额
     */
    public MessageResult redpacketTransfer(MessageInfo msg, String currency) throws ResearchException {
        ResearchParameters params = messageParams(msg);
        params.add("money", msg.voiceUrl);
        params.add("currency", currency);
        // Uses the same common form as sendMessage, plus the money and currency fields.
        return messageResult(msg, requestString(SERVER_PREFIX + "/Redpacket/Api/transfer_message", params));
    }

    /**
     * 上传消息的文件 (图片、语音、视频、文件), 返回上传结果的 JSON, 失败返回 ""
     */
    public String sendMessageForData(MessageInfo msg) {
        // tag and typefile are always sent. The switch only decides which local files are attached
        // and under which field names.
        ResearchParameters params = new ResearchParameters();
        params.add("tag", msg.tag);
        params.add("typefile", String.valueOf(msg.typefile));
        List<MorePicture> files = new ArrayList<>();
        // Types 2 and 8 attach imgUrlS as image. Type 3 adds voicetime and attaches voiceUrl. Type
        // 9 adds videotime and attaches the video plus its thumbnail. Type 13 attaches fileUrl.
        // Any other typefile attaches nothing, but the form is still posted.
        switch (msg.typefile) {
            case 2:
            case 8:
                files.add(new MorePicture("image", msg.imgUrlS));
                break;
            case 3:
                params.add("voicetime", String.valueOf(msg.voicetime));
                files.add(new MorePicture("file_upload", msg.voiceUrl));
                break;
            case 9:
                params.add("videotime", String.valueOf(msg.videoTime));
                // videoUrl2 is used whenever it is non-empty; videoUrl serves only as the
                // fallback.
                files.add(new MorePicture("file_upload", TextUtils.isEmpty(msg.videoUrl2) ? msg.videoUrl : msg.videoUrl2));
                files.add(new MorePicture("thumbimage", msg.videoThumbUrl));
                break;
            case 13:
                files.add(new MorePicture("file_upload", msg.fileUrl));
                break;
        }
        params.addPicture("pic", files);
        return sendMessageForData(params);
    }

    public String sendMessageForData(ResearchParameters params) {
        try {
            // Posts to fileUrl, not SERVER_PREFIX. A network error, a body that is not JSON, a
            // nonzero code or a missing data object all return the empty string, so callers check
            // the result instead of catching anything.
            JSONObject json = new JSONObject(requestString(fileUrl + "/meeting/uploads/uploads", params));
            JSONObject data = json.optJSONObject("data");
            if (state(json).code == 0 && data != null) {
                return data.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 请求对方的语音通话
     */
    public void requestVoiceCall(String fuid, String requeststate) throws ResearchException {
        ResearchParameters params = new ResearchParameters();
        params.add("fuid", fuid);
        params.add("requeststate", requeststate);
        // The reply is parsed only to confirm that it is JSON and is then dropped; a failure
        // surfaces only as a ResearchException. sendInputNow and deleteBurned work the same way.
        request("message/api/requestVoiceCall", params);
    }

    /**
     * 通知对方"正在输入"
     */
    public void sendInputNow(String fuid) throws ResearchException {
        ResearchParameters params = new ResearchParameters();
        params.add("fuid", fuid);
        request("message/api/sendInputNow", params);
    }

    /**
     * 阅后即焚: 已读后删除服务器上的消息
     */
    public void deleteBurned(String fuid, String messageid) throws ResearchException {
        ResearchParameters params = new ResearchParameters();
        params.add("fuid", fuid);
        params.add("messageid", messageid);
        request("message/api/deleteBurned", params);
    }

    public void deleteBurned(String fuid, String messageid, boolean isRead) throws ResearchException {
        deleteBurned(fuid, messageid);
    }

    /******************** 群 ********************/

    public Room getRommInfoById(String sessionid) throws ResearchException {
        ResearchParameters params = new ResearchParameters();
        params.add("sessionid", sessionid);
        // Room receives the raw body, and no state check happens here; only transport failures
        // throw.
        return new Room(requestString(SERVER_PREFIX + "/session/api/detail", params));
    }

    public RoomList getRoomList(String uid, String page) throws ResearchException {
        ResearchParameters params = new ResearchParameters();
        params.add("page", page);
        // Gson maps the whole body onto RoomList, so the field names in RoomList must match the
        // reply's keys.
        return gson.fromJson(requestString(SERVER_PREFIX + "/session/api/userSessionList", params), RoomList.class);
    }

    /******************** 用户 ********************/

    public LoginResult getUserInfo(String fuid) throws ResearchException {
        ResearchParameters params = new ResearchParameters();
        params.add("fuid", fuid);
        // LoginResult parses the raw body itself; the same holds for modifyUserInfo and
        // getPaccountsDetail.
        return new LoginResult(requestString(SERVER_PREFIX + "/user/api/detail", params));
    }

    /**
     * 修改资料, 有头像时以 multipart 上传 (字段 picture)
     */
    public LoginResult modifyUserInfo(String uid, String avatarPath, String nickname, String sex, String sign,
                                      String province, String city, String interest) throws ResearchException {
        ResearchParameters params = new ResearchParameters();
        params.add("nickname", nickname);
        params.add("gender", sex);
        params.add("sign", sign);
        params.add("provinceid", province);
        params.add("cityid", city);
        params.add("interest", interest);
        // The avatar is attached only for a non-empty path. The six text fields are always added,
        // whatever their values.
        if (!TextUtils.isEmpty(avatarPath)) {
            params.addPicture("pic", Collections.singletonList(new MorePicture("picture", avatarPath)));
        }
        return new LoginResult(requestString(SERVER_PREFIX + "/user/api/edit", params));
    }

    /**
     * 公众号详情
     */
    public LoginResult getPaccountsDetail(String paid) throws ResearchException {
        ResearchParameters params = new ResearchParameters();
        params.add("fuid", paid);
        return new LoginResult(requestString(SERVER_PREFIX + "/user/api/paccountDetail", params));
    }

    /**
     * 公众号消息开关, 返回 "state" ({"code","msg"})
     */
    public JSONObject setPaccountsGetMsg(String paid, int isgetmsg) throws ResearchException {
        ResearchParameters params = new ResearchParameters();
        params.add("fuid", paid);
        params.add("isgetmsg", String.valueOf(isgetmsg));
        // Only the state object is returned. A reply without one yields an empty JSONObject
        // instead of null.
        JSONObject state = request("user/api/paccountGetmsg", params).optJSONObject("state");
        return state == null ? new JSONObject() : state;
    }

    public UserList search_number(String search, int page) throws ResearchException {
        ResearchParameters params = new ResearchParameters();
        params.add("search", search);
        params.add("page", String.valueOf(page));
        // The whole body is mapped onto UserList by Gson, with page sent as decimal text.
        return gson.fromJson(requestString(SERVER_PREFIX + "/user/api/search", params), UserList.class);
    }

    /**
     * 手机通讯录匹配, phones 以 "," 分隔
     */
    public CheckFriends getContactUserList(String phones) throws ResearchException {
        ResearchParameters params = new ResearchParameters();
        params.add("phone", phones);
        return new CheckFriends(requestString(SERVER_PREFIX + "/user/api/contactList", params));
    }

    /**
     * 通讯录里已注册的人, 放在 newFriendList
     */
    public UserList checkManInfo(String phones) throws ResearchException {
        ResearchParameters params = new ResearchParameters();
        params.add("phone", phones);
        // Parsed by hand instead of running Gson over the whole body. The state goes into mState
        // and the data array becomes NewFriendItem objects. If data is missing or is not an array,
        // newFriendList keeps whatever UserList starts with.
        JSONObject json = request("user/api/checkManInfo", params);
        UserList userList = new UserList();
        userList.mState = state(json);
        JSONArray data = json.optJSONArray("data");
        if (data != null) {
            userList.newFriendList = gson.fromJson(data.toString(), new TypeToken<List<NewFriendItem>>() {
            }.getType());
        }
        return userList;
    }

    /**
     * 清除位置, 不再出现在附近的人里
     */
    public HttpStateBean clearLocation() throws ResearchException {
        // Returns null when the reply has no state object, unlike setPaccountsGetMsg, which
        // returns an empty object.
        JSONObject state = request("Near/api/clearLocation", new ResearchParameters()).optJSONObject("state");
        return state == null ? null : gson.fromJson(state.toString(), HttpStateBean.class);
    }

    /******************** 收藏 ********************/

    public ResearchJiaState favoreiteMoving(String fuid, String groupid, String content) throws ResearchException {
        ResearchParameters params = new ResearchParameters();
        params.add("fuid", fuid);
        // groupid is sent under the key otherid.
        params.add("otherid", groupid);
        params.add("content", content);
        return state(request("user/api/favorite", params));
    }

    /**
     * 收藏本地图片
     */
    public ResearchJiaState favoreiteLocalPicture(String path) throws ResearchException {
        ResearchParameters params = new ResearchParameters();
        // fuid is the user id that ResearchCommon holds for this app, not a value passed in.
        params.add("fuid", ResearchCommon.getUserId(BMapApiApp.getInstance()));
        params.addPicture("pic", Collections.singletonList(new MorePicture("picture", path)));
        return state(request("user/api/favorite", params));
    }

    /******************** 朋友圈 ********************/

    /**
     * 发布动态: 图片字段为 MorePicture.key ("0picture"...), type "17" 为转发 fsid
     */
    public ResearchJiaState addShare(List<MorePicture> pictures, String content, String lng, String lat, String address,
                                     String visible, String type, String fsid, String forbidForward, double money)
            throws ResearchException {
        // The shared form comes first, then type, the forwarded fsid and the picture list. The
        // field name of each picture comes from its MorePicture.
        ResearchParameters params = shareParams(content, lng, lat, address, visible, forbidForward, money);
        params.add("type", type);
        params.add("fsid", fsid);
        params.addPicture("pic", pictures);
        return state(request("friend/api/add", params));
    }

    public ResearchJiaState addShareVideo(String video, String thumb, int videotime, String content, String lng,
                                          String lat, String address, String visible, String forbidForward, double money)
            throws ResearchException {
        ResearchParameters params = shareParams(content, lng, lat, address, visible, forbidForward, money);
        // type is fixed to TimeLineBean.TYPE_VIDEO. The video and its thumbnail are attached under
        // the field names video and thumbimage.
        params.add("type", String.valueOf(TimeLineBean.TYPE_VIDEO));
        params.add("videotime", String.valueOf(videotime));
        List<MorePicture> files = new ArrayList<>();
        files.add(new MorePicture("video", video));
        files.add(new MorePicture("thumbimage", thumb));
        params.addPicture("pic", files);
        return state(request("friend/api/add", params));
    }

    private ResearchParameters shareParams(String content, String lng, String lat, String address, String visible,
                                           String forbidForward, double money) {
        ResearchParameters params = new ResearchParameters();
        params.add("content", content);
        params.add("lng", lng);
        params.add("lat", lat);
        params.add("address", address);
        params.add("visible", visible);
        params.add("forbidForward", forbidForward);
        // money is sent as Java's double text: 0 becomes "0.0" and 1.5 becomes "1.5".
        params.add("money", String.valueOf(money));
        return params;
    }

    /**
     * fuid 的动态列表, 页码从 1 开始
     */
    public HttpResultEntry<TimeLineBean> shareList(String fuid, int page) throws ResearchException {
        ResearchParameters params = new ResearchParameters();
        params.add("fuid", fuid);
        params.add("page", String.valueOf(page));
        // HttpResultEntry gets the raw body together with TimeLineBean::new as the factory for
        // each item.
        return new HttpResultEntry<>(requestString(SERVER_PREFIX + "/friend/api/shareList", params), TimeLineBean::new);
    }

    /**
     * 动态详情, 没有数据时返回空的 FriendsLoopItem
     */
    public FriendsLoopItem getShareDetail(String fsid) throws ResearchException {
        ResearchParameters params = new ResearchParameters();
        params.add("fsid", fsid);
        FriendsLoopItem item = new FriendsLoopItem();
        // Only network or JSON failures throw. parseJs is skipped when the reply has no data
        // object.
        JSONObject data = request("friend/api/detail", params).optJSONObject("data");
        if (data != null) {
            item.parseJs(data);
        }
        return item;
    }

    public ResearchJiaState deleteShare(String fsid) throws ResearchException {
        ResearchParameters params = new ResearchParameters();
        params.add("fsid", fsid);
        return state(request("friend/api/delete", params));
    }

    /**
     * 测量接口服务器 url 的响应时间 (毫秒)
     */
    public long testApiDelay(String url, String type) throws ResearchException {
        ResearchParameters params = new ResearchParameters();
        params.add("type", type);
        long start = System.currentTimeMillis();
        // The time covers the whole call: connecting, sending and reading the body. Any failure
        // throws before a value is returned, so every result comes from a completed request. trim
        // keeps the join to a single slash, for example "abc/" gives "abc/User/Api/testDelay".
        requestString(trim(url) + "/User/Api/testDelay", params);
        return System.currentTimeMillis() - start;
    }

    /******************** 请求 ********************/

    private ResearchParameters messageParams(MessageInfo msg) {
        ResearchParameters params = new ResearchParameters();
        params.add("fromid", msg.fromid);
        params.add("fromname", msg.fromname);
        params.add("fromurl", msg.fromurl);
        params.add("toid", msg.toid);
        params.add("toname", msg.toname);
        params.add("tourl", msg.tourl);
        params.add("tag", msg.tag);
        params.add("typechat", String.valueOf(msg.typechat));
        params.add("typefile", String.valueOf(msg.typefile));
        params.add("burning", msg.isBurned() ? "1" : "0");
        params.add("bubble", msg.bubble);
        // 文字、名片、网页的内容发密文 (收到时用发送者的密钥解密)
        params.add("content", msg.bEncrypted ? msg.strEncrypttData : msg.content);
        params.add("at", msg.uids);
        params.add("image", msg.imageString);
        params.add("voice", msg.voiceString);
        params.add("video", msg.videoString);
        params.add("file", msg.fileString);
        // lat, lng and address are added only when mAddress is non-null; otherwise none of the
        // three keys appears in the form.
        if (msg.mAddress != null) {
            params.add("lat", String.valueOf(msg.mLat));
            params.add("lng", String.valueOf(msg.mLng));
            params.add("address", msg.mAddress);
        }
        return params;
    }

    /**
     * 服务器没有返回消息时 (失败), mMessageInfo 为发送的消息
     */
    private MessageResult messageResult(MessageInfo msg, String body) {
        MessageResult result = new MessageResult(body);
        if (result.mMessageInfo == null) {
            result.mMessageInfo = msg;
        }
        return result;
    }

    private static ResearchJiaState state(JSONObject json) {
        // Wraps the reply's state object, which is null when the reply has none; how that case is
        // handled is up to ResearchJiaState.
        return new ResearchJiaState(json.optJSONObject("state"));
    }

    private static JSONObject data(JSONObject json) {
        // An empty JSONObject stands in for a missing data object, so callers never receive null.
        JSONObject data = json.optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }

    private JSONObject request(String path, ResearchParameters params) throws ResearchException {
        try {
            // path must not start with "/" because the join already adds one. For example,
            // SERVER_PREFIX "abc" and path "user/api/favorite" give "abc/user/api/favorite". A
            // body that is not JSON becomes a ResearchException.
            return new JSONObject(requestString(SERVER_PREFIX + "/" + path, params));
        } catch (JSONException e) {
            throw new ResearchException(e.getMessage(), e, R.string.network_error);
        }
    }

    private String requestString(String url, ResearchParameters params) throws ResearchException {
        Request request = new Request.Builder().url(url).post(params.toBody()).build();
        // try-with-resources closes the response on every path, so the body has to be read to a
        // string inside the block, as it is here.
        try (Response response = client.newCall(request).execute()) {
            // A status outside 2xx becomes a ResearchException with the message "http " followed
            // by the code, for example "http 500"; the body is not read in that case.
            if (!response.isSuccessful()) {
                throw new ResearchException("http " + response.code(), R.string.network_error);
            }
            return response.body().string();
        } catch (IOException e) {
            // IO failures, timeouts included, are wrapped with the same network_error resource as
            // HTTP and JSON failures.
            throw new ResearchException(e.getMessage(), e, R.string.network_error);
        }
    }
}
