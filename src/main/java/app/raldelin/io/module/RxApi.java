/*
 * Turns two blocking ResearchInfo calls, post detail and post deletion, into cold Observables.
 * Nothing is requested until something subscribes. Each subscription repeats the request on the
 * subscribing thread, so the caller picks the scheduler.
 */
package app.raldelin.io.module;

import app.raldelin.io.entity.FriendsLoopItem;
import app.raldelin.io.entity.ResearchJiaState;
import app.raldelin.io.global.ResearchCommon;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * ResearchInfo 接口的 Observable 形式, 失败时 onError 收到 ResearchException
 */
public class RxApi {

    /**
     * 动态详情
     */
    public static Observable<FriendsLoopItem> getShareDetail(final String fsid) {
        return Observable.create(new ObservableOnSubscribe<FriendsLoopItem>() {
            @Override
            public void subscribe(ObservableEmitter<FriendsLoopItem> emitter) throws Exception {
                // Runs synchronously inside subscribe. A ResearchException thrown here is caught
                // by Observable.create and delivered through onError. Both ResearchInfo methods
                // used here always return a new object, so onNext never receives null.
                emitter.onNext(ResearchCommon.getResearchInfo().getShareDetail(fsid));
                emitter.onComplete();
            }
        });
    }

    /**
     * 删除动态
     */
    public static Observable<ResearchJiaState> delShareItem(final String fsid) {
        return Observable.create(new ObservableOnSubscribe<ResearchJiaState>() {
            @Override
            public void subscribe(ObservableEmitter<ResearchJiaState> emitter) throws Exception {
                emitter.onNext(ResearchCommon.getResearchInfo().deleteShare(fsid));
                emitter.onComplete();
            }
        });
    }
}
