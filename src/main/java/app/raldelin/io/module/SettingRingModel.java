/*
 * Loads ring entries from three sources for a settings screen: a server list that is written into
 * the local database, cached database rows, and audio files found in a folder; it can also delete
 * a path. Every method wraps its work in an Observable and hands it, with the caller's observer
 * and transformer, to subscribeBindLife from BaseModule. The server and database loaders store the
 * 1-based position of the entry whose getLoaclPath equals the given path in netPos. The folder
 * scan stores a 0-based index in localPos. getSelectPos reads one of them, so call it after the
 * matching load has emitted.
 */
package app.raldelin.io.module;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.greendao.DbManager;
import app.raldelin.io.greendao.bean.DbRingBean;
import app.raldelin.io.httpapi.AppApi;

import com.app.base.mvp.BaseModule;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.SimpleObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingRingModel extends BaseModule {

    AppApi appApi;

    /**
     * Fetches the API from RetrofitHelp on first use and reuses the cached instance afterwards.
     */
    private AppApi getAppApi() {
        if (appApi == null) {
            appApi = RetrofitHelp.getIns().getAppApi();
        }
        return appApi;
    }


    /**
     * Requests the bell list for type. On a state code of 0 with a non-empty list, each bean is
     * marked type 0, given an id from type and checked against path. The whole list is then saved
     * to the database under type, and the response is passed on to observer.
     */
    public void getBellList(int type, String path, MyObserve observer, ObservableTransformer transformer) {
        subscribeBindLife(getAppApi().getBellList(type).concatMap(new Function<HttpResultBean<List<DbRingBean>>, Observable<HttpResultBean<List<DbRingBean>>>>() {
            @Override
            public Observable<HttpResultBean<List<DbRingBean>>> apply(HttpResultBean<List<DbRingBean>> resultBean) throws Exception {
                if (resultBean.getData() != null && resultBean.getData().size() > 0) {
                    Log.d("cdcdscsdcdscsdc", "resultBean； " + resultBean.getData().get(0).getName());
                }
                // Only a response whose state code is 0 is stored; any other response, or one
                // without a state, is still forwarded below unchanged.
                if (resultBean.getState() != null && resultBean.getState().getCode() == 0) {
                    if (resultBean.getData() != null && resultBean.getData().size() > 0) {
                        int pos = 0;
                        for (DbRingBean bean : resultBean.getData()) {
                            Log.d("cdcdscsdcdscsdc", "bean； " + bean.getName());
                            bean.setType(0);
                            bean.initId(type);
                            // pos is incremented before the comparison, so netPos is 1-based: a
                            // path matching the third bean gives netPos 3. The loop does not stop
                            // on a match, so if several beans match, the last one wins.
                            pos ++;
                            if (bean.getLoaclPath().equals(path)){
                                netPos = pos;

                            }
                        }

                        DbManager.getInstance().saveRings(resultBean.getData(),type,0);
                    }

                }
                // Re-emits the same response object, now holding the edited beans, as the inner
                // Observable for concatMap.
                return Observable.create(new ObservableOnSubscribe<HttpResultBean<List<DbRingBean>>>() {
                    @Override
                    public void subscribe(ObservableEmitter<HttpResultBean<List<DbRingBean>>> e) throws Exception {
                        e.onNext(resultBean);
                    }
                });
            }
        }), observer, transformer);
    }

    /**
     * Reads cached rows for type and times from DbManager, emits them once and completes. netPos
     * is set to the 1-based position of the first row whose local path equals path.
     */
    public void getCacheFromDb(int type,int times,String path, SimpleObserver observer, ObservableTransformer transformer) {
        subscribeBindLife(Observable.create(new ObservableOnSubscribe<List<DbRingBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DbRingBean>> e) throws Exception {

                List<DbRingBean> ringBeans = DbManager.getInstance().getRingBeans(type,times);
                if (ringBeans != null){
                    for (int x = 0;x<ringBeans.size();x++){
                        Log.d("ccwuhuuyyugbuyg", "ringBeans: "+ringBeans.get(x).getName());
                        if (ringBeans.get(x).getLoaclPath().equals(path)){
                            // x + 1 keeps netPos 1-based like getBellList, so a match at index 2
                            // gives 3; break keeps the first match.
                            int pos = x+1;
                            netPos = pos;
                            break;
                        }
                    }
                }


                e.onNext(ringBeans);
                e.onComplete();
            }
        }),observer,transformer);
    }

    /**
     * Selection positions shared between the loaders and getSelectPos. netPos is 1-based, with 0
     * left when nothing matched; localPos is a 0-based list index, with -1 left when nothing
     * matched.
     */
    int netPos = 0;
    int localPos = -1;
    /**
     * Returns localPos for the folder list and netPos for the server or database list; the two use
     * different bases, as the fields describe.
     */
    public int getSelectPos(boolean islocal){
        if (islocal){
            return localPos;
        }else {
            return netPos;
        }
    }

    /**
     * Creates dir if it is missing before subscribing, then emits the accepted clips found
     * directly inside it and completes; localPos is updated during the scan.
     */
    public void getRingDirFiles(String dir,String path,SimpleObserver observer,ObservableTransformer transformer){
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }

        subscribeBindLife(Observable.create(new ObservableOnSubscribe<List<DbRingBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DbRingBean>> e) throws Exception {
                e.onNext(getRingsFiles(file.getAbsolutePath(),path));
                e.onComplete();
            }
        }),observer,transformer);
    }

    /**
     * Creates dir if it is missing, then emits whether deleting that path succeeded.
     */
    public void removeRing(String dir,SimpleObserver observer,ObservableTransformer transformer){
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }

        subscribeBindLife(Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                e.onNext(removeRingsFiles(file.getAbsolutePath()));
                e.onComplete();
            }
        }),observer,transformer);
    }

    private Boolean removeRingsFiles(String dir){
        File file = new File(dir);
        Log.d("cdscewcfdcdscsd", "file: "+file.getAbsolutePath());
        if (!file.exists()) {
            return false;
        }
        // File.delete removes a file or an empty directory and returns false when it cannot.
        return file.delete();

    }

    /**
     * Returns null for an empty filePath, for a folder that is empty or cannot be listed, and for
     * a folder that does not exist, since rings is only created after listing. Otherwise it
     * returns a list of the accepted clips, which may be empty.
     */
    private  List<DbRingBean> getRingsFiles(String filePath,String path){
        List<DbRingBean> rings = null;
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null || files.length < 1) {
                return null;
            }
            rings = new ArrayList<>();
            for (int i = 0; i < files.length; i ++){
                File child = files[i];
                String name = child.getName();
                // Keeps the text after the last dot, so "ring.mp3" gives "mp3". For a name with no
                // dot, lastIndexOf gives -1, the whole name is kept, and it matches no case.
                name = name.substring(name.lastIndexOf(".")+1);
                // Only exact lowercase "mp3" and "ram" are read; every other extension, including
                // "MP3", is skipped.
                switch (name){
                    case "mp3":
                    case "ram":
                        // The player is used only to read the clip length in milliseconds and is
                        // released right after.
                        MediaPlayer player = new MediaPlayer();
                        try {
                            player.setDataSource(child.getPath());
                            player.prepare();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int duration = player.getDuration();
                        player.release();
                        // skip clips shorter than one second
                        if (duration >= 1000) {
                            if (child.getPath().equals(path)){
                                // rings.size() is read before the add, so localPos is the 0-based
                                // index this clip gets: with two clips already kept, it becomes 2.
                                localPos = rings.size();
                            }
                                rings.add(new DbRingBean(child));
                        }

                        break;
                }
            }
        }
        return rings;
    }





}
