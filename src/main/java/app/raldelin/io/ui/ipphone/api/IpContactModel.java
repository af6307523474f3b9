/*
 * Wraps IpContactOptionApi calls for contacts and call history. Most methods read the login app
 * key and user id from ResearchCommon through the application context. Each method maps the fields
 * of an IPCallMoudle or CallHistoryMoudle onto the API's parameters. The resulting Observable goes
 * to subscribeBindLife with the caller's observer and transformer. The API instance is created on
 * the first call and reused afterwards.
 */
package app.raldelin.io.ui.ipphone.api;

import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.ui.ipphone.entity.CallHistoryMoudle;
import app.raldelin.io.ui.ipphone.entity.HistoryEnitity;
import app.raldelin.io.ui.ipphone.entity.IPCallMoudle;
import app.raldelin.io.ui.ipphone.entity.IpContactEntity;
import app.raldelin.io.ui.ipphone.entity.OpraContactEnity;
import app.raldelin.io.ui.ipphone.enumtype.ContactType;
import app.raldelin.io.ui.ipphone.utils.RetrofitUtils;

import com.app.base.mvp.BaseModule;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;

public class IpContactModel extends BaseModule {
    IpContactOptionApi api;

    /**
     * Created lazily from RetrofitUtils and then reused.
     */
    private IpContactOptionApi getApi() {
        if (api == null) {
            api = RetrofitUtils.getIns().getContactOptionApi();
        }
        return api;
    }

    /**
     * The method value comes from the caller. Unlike editContact, no id is sent.
     */
    public void addContact(String method, IPCallMoudle user, Observer o, ObservableTransformer tfm) {
        // getName fills the "name" field, which the API calls lastName. getRemarks fills "comment"
        // and getLatesTime fills "lastTime".
        Observable<OpraContactEnity> observable = getApi().addContact(ResearchCommon.getLoginAppkey(BMapApiApp.getContext()), ResearchCommon.getUserId(BMapApiApp.getContext()), method, user.getFirst_name(), user.getName()
                , user.getPhone(), user.getMail(), user.getBirthday(), user.getRemarks(), user.getLatesTime(), user.getSort());
        subscribeBindLife(observable, o, tfm);
    }

    public void editContact(String method, IPCallMoudle user, Observer o, ObservableTransformer tfm) {
        // Same field mapping as addContact, plus user.getUid() as the trailing id.
        Observable<OpraContactEnity> observable = getApi().editContact(ResearchCommon.getLoginAppkey(BMapApiApp.getContext()), ResearchCommon.getUserId(BMapApiApp.getContext())
                , method, user.getFirst_name(), user.getName()
                , user.getPhone(), user.getMail(), user.getBirthday(), user.getRemarks(), user.getLatesTime(), user.getSort(), user.getUid());
        subscribeBindLife(observable, o, tfm);
    }

    public void deletContact(IPCallMoudle user, Observer o, ObservableTransformer tfm) {
        // The method is fixed to the DEL text from ContactType. The argument order follows
        // deleteContacts, where id comes before method.
        Observable<OpraContactEnity> observable = getApi().deleteContacts(ResearchCommon.getLoginAppkey(BMapApiApp.getContext()), ResearchCommon.getUserId(BMapApiApp.getContext()),
                user.getUid(), ContactType.getTextByType(ContactType.DEL), user.getFirst_name(), user.getName(), user.getPhone(), user.getMail(), user.getBirthday(),
                user.getRemarks(), user.getLatesTime(), user.getSort());
        subscribeBindLife(observable, o, tfm);
    }

    public void getContacts(Observer o, ObservableTransformer tfm) {
        // Only the credentials are sent; the list comes back as an IpContactEntity.
        Observable<IpContactEntity> observable = getApi().getContacts(ResearchCommon.getLoginAppkey(BMapApiApp.getContext()), ResearchCommon.getUserId(BMapApiApp.getContext()));
        subscribeBindLife(observable, o, tfm);
    }

    public void getHistory(int page, Observer o, ObservableTransformer tfm) {
        // The page number passes through unchanged as a query parameter.
        Observable<HistoryEnitity> observable = getApi().getHistory(ResearchCommon.getLoginAppkey(BMapApiApp.getContext()), ResearchCommon.getUserId(BMapApiApp.getContext()), page);
        subscribeBindLife(observable, o, tfm);
    }

    public void addHistory(String method, CallHistoryMoudle moudle, Observer o, ObservableTransformer tfm) {
        // No app key or user id is sent, and duration is always the string "0" whatever the call
        // lasted.
        Observable<OpraContactEnity> opraContactEnityObservable = getApi().addHistory(method, moudle.getPhone(), "0", moudle.getTime(), moudle.getName(),
                moudle.getEnd_time(), moudle.twilio_account, moudle.tel_id);
        subscribeBindLife(opraContactEnityObservable, o, tfm);
    }

    public void deleteHistory(String method, CallHistoryMoudle moudle, Observer o, ObservableTransformer tfm) {
        // The duration is turned into text by concatenation, so 42 is sent as "42". The history
        // entry's id goes last.
        Observable<OpraContactEnity> opraContactEnityObservable = getApi().deleteHistory(ResearchCommon.getLoginAppkey(BMapApiApp.getContext()), ResearchCommon.getUserId(BMapApiApp.getContext()), method, moudle.getPhone(), moudle.getDuration() + "",
                moudle.getTime(), moudle.getName(),
                moudle.getEnd_time(), moudle.twilio_account, moudle.tel_id, moudle.getId());
        subscribeBindLife(opraContactEnityObservable, o, tfm);
    }
}
