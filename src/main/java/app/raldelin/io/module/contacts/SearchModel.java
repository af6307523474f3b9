/*
 * Searches the local database by nickname, either for users and rooms together as Session items or
 * for users alone as Login items. Each method opens readable UserTable or RoomTable instances
 * inside Observable.create. It then passes the result, with the observer, to BaseModule.subscribe,
 * which takes no transformer here.
 */
package app.raldelin.io.module.contacts;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.RoomTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.Session;

import com.app.base.mvp.BaseModule;
import com.app.base.utils.rxnet.SimpleObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class SearchModel extends BaseModule {


    /**
     * Users come first, then rooms. A null result from either table is skipped, so the emitted
     * list is never null and is empty when nothing matched.
     */
    public void getSearchUserOrSession(String name, String userids, SimpleObserver observer) {
        subscribe(Observable.create(new ObservableOnSubscribe<List<Session>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Session>> e) throws Exception {
                List<Session> userList = new UserTable(AbsTable.DBType.Readable).queryListByNickNameForSeesion(name, userids);
                List<Session> roomList = new RoomTable(AbsTable.DBType.Readable).queryListByNickNameForSeesion(name, userids);
                List<Session> result = new ArrayList<>();
                if (userList != null) {
                    result.addAll(userList);
                }
                if (roomList != null) {
                    result.addAll(roomList);
                }
                e.onNext(result);
                e.onComplete();
            }
        }), observer);
    }

    public void getSearchUser(String name, SimpleObserver simpleObserver) {
        subscribe(Observable.create(new ObservableOnSubscribe<List<Login>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Login>> e) throws Exception {
                // Emits the table's result exactly as returned, with no null check and no merging.
                List<Login> userList = new UserTable(AbsTable.DBType.Readable).queryListByNickNameForLogin(name);
                e.onNext(userList);
                e.onComplete();
            }
        }), simpleObserver);
    }


}
