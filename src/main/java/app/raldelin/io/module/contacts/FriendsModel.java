/*
 * Sends a friend request through the app API, adding an app key and the language from BMapApiApp
 * to the caller's values.
 */
package app.raldelin.io.module.contacts;

import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.httpapi.AppApi;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchInfo;

import com.app.base.mvp.BaseModule;
import com.app.base.utils.rxnet.MyObserve;

import io.reactivex.ObservableTransformer;

public class FriendsModel extends BaseModule {

    AppApi appApi;

    /**
     * Fetches the API from RetrofitHelp on first use and caches it.
     */
    private AppApi getAppApi() {
        if (appApi == null) {
            appApi = RetrofitHelp.getIns().getAppApi();
        }
        return appApi;
    }

    /**
     * Passes the caller's three strings in order, then ResearchInfo.APPKEY, appname and the
     * language last. The request goes to subscribeBindLife with observer and transformer.
     */
    public void addFriends(String tonepno,String userPhone,String umsg,String appname, MyObserve observer,
                           ObservableTransformer transformer){
        subscribeBindLife(getAppApi().addFriends(tonepno,userPhone,umsg, ResearchInfo.APPKEY,appname, BMapApiApp.getInstance().getLocalLanguage()), observer,transformer);
    }


}
