/*
 * Loads the detail item for a task id and deletes it for an attached view, turning each network
 * callback into one view callback. getDatas checks connectivity first; when offline it reports a
 * failed BaseResult with no data and makes no request. Otherwise it subscribes to
 * RxApi.getShareDetail through RxUtils.netWork. delDetail makes no connectivity check. Every
 * callback checks getView() for null, so a result that arrives after the view has detached is
 * dropped.
 */
package app.raldelin.io.presenter.find;

import app.raldelin.io.entity.FriendsLoopItem;
import app.raldelin.io.entity.ResearchJiaState;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.module.RxApi;
import app.raldelin.io.net.ResearchException;

import com.app.base.mvp.BaseMvpPresenter;
import com.app.base.mvp.BaseResult;
import com.app.base.mvp.Iview;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;

public class FriendMegsDetailPres extends BaseMvpPresenter<FriendMegsDetailPres.IView> {
    public interface IView extends Iview {
        /**
         * Gets the item on success; data is null for the offline case and for every error.
         */
        void onDataResult(BaseResult<FriendsLoopItem> result);

        /**
         * On success only the state is non-null; on error only the throwable is.
         */
        void onDeleteResult(ResearchJiaState state, Throwable throwable);
    }

    public void getDatas(String taskId, String uId) {
        if (!ResearchCommon.getNetWorkState()) {
            if (getView() != null)
                getView().onDataResult(new BaseResult(false, "", null));
            return;
        }
        // Only taskId goes into the request; uId is not read anywhere in this method.
        RxUtils.netWork(RxApi.getShareDetail(taskId), new MyObserve<FriendsLoopItem>() {
            @Override
            public void onNext(FriendsLoopItem item) {
                super.onNext(item);
                if (getView() != null)
                    getView().onDataResult(new BaseResult(true, "", item));
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Errors arrive with null data. A ResearchException arrives with the flag set to true
                // and carries error code 11115, so the view must check that code rather than the
                // flag alone. Other errors arrive with the flag set to false.
                if (getView() != null) {
                    if (e instanceof ResearchException) {
                        BaseResult result = new BaseResult(true, "", null);
                        result.setErrorCode(11115);
                        getView().onDataResult(result);
                    } else {
                        getView().onDataResult(new BaseResult(false, e.getMessage(), null));
                    }
                }
            }
        });
    }

    public void delDetail(String taskId) {
        RxUtils.netWork(RxApi.delShareItem(taskId), new MyObserve<ResearchJiaState>() {
            @Override
            public void onNext(ResearchJiaState state) {
                super.onNext(state);
                if (getView() != null)
                    getView().onDeleteResult(state, null);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (getView() != null)
                    getView().onDeleteResult(null, e);
            }
        });
    }
}
