/*
 * Wraps each account, verification-code, friend, group-message, complaint and favourite-GIF
 * endpoint of AppApi in a one-line method. Each method builds the Retrofit Observable and hands
 * it, with the caller's Observer, to request. request then chooses between BaseModule's plain
 * subscribe and its lifecycle-bound variant, depending on whether a transformer was given. A
 * single shared instance comes from getLoginModel. Its only state is the device id that register
 * uploads, which getDeviceId has to fill first.
 */
package app.raldelin.io.module;

import android.content.Context;
import android.provider.Settings;

import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.httpapi.AppApi;
import app.raldelin.io.map.BMapApiApp;

import com.app.base.mvp.BaseModule;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;

/**
 * 登录、注册、好友等接口 (AppApi), 在 IO 线程请求, 在主线程回调
 */
public class LoginModel extends BaseModule {

    private static LoginModel loginModel;
    /** 设备号, 注册时上传 */
    private String device = "";

    public static LoginModel getLoginModel() {
        // Double-checked creation: the outer null test skips the lock once the instance exists.
        // The inner test under the class lock stops two threads that both saw null from each
        // building an instance.
        if (loginModel == null) {
            synchronized (LoginModel.class) {
                if (loginModel == null) {
                    loginModel = new LoginModel();
                }
            }
        }
        return loginModel;
    }

    /**
     * Looked up from RetrofitHelp on every call instead of being cached, so each request asks
     * RetrofitHelp afresh rather than holding an older AppApi.
     */
    private AppApi getAppApi() {
        return RetrofitHelp.getIns().getAppApi();
    }

    /**
     * transformer 为空时不绑定界面生命周期
     */
    private void request(Observable observable, Observer observer, ObservableTransformer transformer) {
        if (transformer == null) {
            subscribe(observable, observer);
        } else {
            subscribeBindLife(observable, observer, transformer);
        }
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the given context's content resolver, with no
     * caching, so every call queries the system setting again.
     */
    private static String androidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void getDeviceId(Context context) {
        // Must run before register, otherwise register uploads the field's initial empty string.
        // getLogins does not depend on this field because it reads the id itself.
        device = androidId(context);
    }

    /**
     * 登录: account 为区号+手机号或邮箱, code 为区号 (邮箱为 ""), extra 原样作为 position 上传
     */
    public void getLogins(String code, String account, String password, String extra, Observer observer, ObservableTransformer transformer) {
        BMapApiApp app = BMapApiApp.getInstance();
        // Here the id is read fresh from the application context instead of taken from device, and
        // the FCM token also comes from the application. AppApi receives its arguments in its own
        // order: account, password, device id, extra, code, token.
        request(getAppApi().login(account, password, androidId(app), extra, code, ResearchCommon.getFcmToken(app)), observer, transformer);
    }

    public void isRegister(String countryCode, String phone, Observer observer, ObservableTransformer transformer) {
        // The order is reversed on the way in: AppApi takes the phone first and then the country
        // code.
        request(getAppApi().isRegister(phone, countryCode), observer, transformer);
    }

    public void getVerCode(String type, String phone, Observer observer, ObservableTransformer transformer) {
        // AppApi takes the phone first and then the type, the reverse of this method's parameters.
        request(getAppApi().getVerCode(phone, type), observer, transformer);
    }

    public void checkVerCode(String code, String vercode, Observer observer, ObservableTransformer transformer) {
        request(getAppApi().checkVerCode(code, vercode), observer, transformer);
    }

    public void register(String countryCode, String phone, String password, String code, Observer observer, ObservableTransformer transformer) {
        // Uploads device as it currently stands. AppApi receives phone, country code, verification
        // code, password and device, in that order, which differs from this method's parameter
        // order.
        request(getAppApi().register(phone, countryCode, code, password, device), observer, transformer);
    }

    public void bindEdgeless(String countryCode, String phone, String password, String code, Observer observer, ObservableTransformer transformer) {
        // Unlike register, the arguments keep this method's order and no device id is sent.
        request(getAppApi().bindEdgeless(countryCode, phone, password, code), observer, transformer);
    }

    public void forgetPasswd2(String countryCode, String phone, String newPassword, String code, Observer observer, ObservableTransformer transformer) {
        request(getAppApi().forgetPasswd2(countryCode, phone, newPassword, code), observer, transformer);
    }

    public void modifyPassword(String oldPassword, String newPassword, String uid, Observer observer, ObservableTransformer transformer) {
        request(getAppApi().modifyPassword(oldPassword, newPassword, uid), observer, transformer);
    }

    public void applyFriends(String fuid, String content, String code, Observer observer, ObservableTransformer transformer) {
        request(getAppApi().applyFriends(fuid, content, code), observer, transformer);
    }

    /**
     * 打招呼
     */
    public void greetFriends(String header, String fuid, String content, String code, Observer observer, ObservableTransformer transformer) {
        // The fifth AppApi argument is always passed as null from this method.
        request(getAppApi().greetFriends(header, fuid, content, code, null), observer, transformer);
    }

    public void agreeFriends(String fuid, Observer observer, ObservableTransformer transformer) {
        request(getAppApi().agreeFriends(fuid), observer, transformer);
    }

    public void cancleFriends(String fuid, Observer observer, ObservableTransformer transformer) {
        request(getAppApi().cancleFriends(fuid), observer, transformer);
    }

    public void setStar(String fuid, Observer observer, ObservableTransformer transformer) {
        request(getAppApi().setStar(fuid), observer, transformer);
    }

    public void setMsg(String fuid, String msgval, Observer observer, ObservableTransformer transformer) {
        request(getAppApi().setMsg(fuid, msgval), observer, transformer);
    }

    public void isGetGroupMsg(String sessionid, String msgval, Observer observer, ObservableTransformer transformer) {
        request(getAppApi().isGetGroupMsg(sessionid, msgval), observer, transformer);
    }

    public void setRoomListIsUsed(String sessionid, String used, Observer observer, ObservableTransformer transformer) {
        request(getAppApi().setRoomListIsUsed(sessionid, used), observer, transformer);
    }

    public void complaint(String toid, String content, Observer observer, ObservableTransformer transformer) {
        request(getAppApi().complaint(toid, content), observer, transformer);
    }

    public void delFavoriteGif(String ugid, Observer observer, ObservableTransformer transformer) {
        request(getAppApi().delFavoriteGif(ugid), observer, transformer);
    }
}
