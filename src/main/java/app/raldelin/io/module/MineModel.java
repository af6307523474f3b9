/*
 * Forwards the favourite-list, favourite-search and favourite-delete calls to MineApi and
 * subscribes each returned Observable through BaseModule.subscribeBindLife. Unlike LoginModel,
 * there is no branch for a null transformer: every call takes the lifecycle-bound path. The
 * MineApi is looked up from RetrofitHelp on each call.
 */
package app.raldelin.io.module;

import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.httpapi.MineApi;

import com.app.base.mvp.BaseModule;

import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;

/**
 * 我的收藏接口 (MineApi)
 */
public class MineModel extends BaseModule {

    private MineApi getMineApi() {
        return RetrofitHelp.getIns().getMineApi();
    }

    public void getFavoriteLists(int page, Observer observer, ObservableTransformer transformer) {
        subscribeBindLife(getMineApi().getFavoriteDatas(page), observer, transformer);
    }

    public void searchFavorite(int classType, String content, int page, Observer observer, ObservableTransformer transformer) {
        subscribeBindLife(getMineApi().searchFavorite(classType, content, page), observer, transformer);
    }

    public void delFavorite(String favoriteid, Observer observer, ObservableTransformer transformer) {
        subscribeBindLife(getMineApi().delFavorite(favoriteid), observer, transformer);
    }
}
