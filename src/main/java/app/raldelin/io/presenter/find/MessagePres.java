/*
 * Serves stored notification entries to a MessageView from local storage, with no network call,
 * and can clear them. getDatas wraps whatever ResearchCommon.getMovingResult returns in a
 * successful BaseResult. clearDatas saves null through saveMoving and then pushes a
 * default-constructed BaseResult so the view can reset.
 */
package app.raldelin.io.presenter.find;

import app.raldelin.io.entity.NotifiyVo;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;

import com.app.base.mvp.BaseMvpPresenter;
import com.app.base.mvp.BaseResult;
import com.app.base.mvp.Iview;

import java.util.List;

public class MessagePres extends BaseMvpPresenter<MessagePres.MessageView> {

    public interface MessageView extends Iview {
        void onDatasResult(BaseResult<List<NotifiyVo>> result);
    }

    public void getDatas() {
        if (getView() != null) {
            getView().onDatasResult(new BaseResult<List<NotifiyVo>>(true, "", ResearchCommon.getMovingResult(BMapApiApp.getInstance().getApplicationContext())));
        }
    }

    public void clearDatas() {
        ResearchCommon.saveMoving(BMapApiApp.getInstance().getApplicationContext(), null);
        if (getView() != null) {
            getView().onDatasResult(new BaseResult<List<NotifiyVo>>());
        }
    }

}
