/*
 * Requests people near a location through a lazily created Retrofit API, adding the logged-in app
 * key and user id read from the application context.
 */
package app.raldelin.io.nearperson.model;

import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.nearperson.api.AskPerInfoApi;

import com.app.base.mvp.BaseModule;

import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;

public class AskPersonModel extends BaseModule {
    AskPerInfoApi api;

    private AskPerInfoApi getPerInfoApi() {
        if (api == null) {
            api = RetrofitHelp.getIns().getAskPerInfoApi();
        }
        return api;
    }


    public void askPerInfo(double longitude,double latitude,String fuzzy,String tags,Observer observer, ObservableTransformer transformer) {
        // Longitude and latitude are sent as strings via String.valueOf, after fuzzy and tags, and
        // the call is handed to subscribeBindLife with the caller's observer and transformer.
        subscribeBindLife(getPerInfoApi().askPersonInfo(ResearchCommon.getLoginAppkey(BMapApiApp.getContext()), ResearchCommon.getUserId(BMapApiApp.getContext()),
                fuzzy,tags,String.valueOf(longitude),String.valueOf(latitude)), observer, transformer);
    }

}
