/*
 * Sends feedback, the friend-verification setting and the push switches through AppApi. Every call
 * is subscribed with BaseModule.subscribeBindLife, and the AppApi is looked up from RetrofitHelp
 * per call.
 */
package app.raldelin.io.module;

import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.httpapi.AppApi;

import com.app.base.mvp.BaseModule;

import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;

/**
 * 设置相关接口 (AppApi)
 */
public class SettingModel extends BaseModule {

    private AppApi getAppApi() {
        return RetrofitHelp.getIns().getAppApi();
    }

    public void feedBack(String content, Observer observer, ObservableTransformer transformer) {
        subscribeBindLife(getAppApi().feedBack(content), observer, transformer);
    }

    /**
     * 好友验证: 1 需要验证, 0 不需要
     */
    public void setVerify(int verify, Observer observer, ObservableTransformer transformer) {
        subscribeBindLife(getAppApi().setVerify(verify), observer, transformer);
    }

    /**
     * 推送开关: isCall 为 true 时是语音视频通话的推送, 否则是消息推送
     */
    public void setMegPush(boolean open, boolean isCall, Observer observer, ObservableTransformer transformer) {
        // Converts the flag to the 1 or 0 the endpoints take. For example, open = true with isCall
        // = false calls setMsgPush(1), while open = false with isCall = true calls setCallPush(0).
        int value = open ? 1 : 0;
        subscribeBindLife(isCall ? getAppApi().setCallPush(value) : getAppApi().setMsgPush(value), observer, transformer);
    }
}
