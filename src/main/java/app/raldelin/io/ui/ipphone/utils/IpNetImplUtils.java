/*
 * Routes contact and call-history operations to a single IpContactModel, turning each ContactType
 * into its text form where the model takes one. Each call passes the caller's Observer and
 * ObservableTransformer straight through, so thread scheduling and result handling stay with the
 * caller.
 */
package app.raldelin.io.ui.ipphone.utils;

import app.raldelin.io.ui.ipphone.api.IpContactModel;
import app.raldelin.io.ui.ipphone.entity.CallHistoryMoudle;
import app.raldelin.io.ui.ipphone.entity.IPCallMoudle;
import app.raldelin.io.ui.ipphone.enumtype.ContactType;

import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;

/**
 * 联系人操作封装类 ，集中使用的地方
 */
public class IpNetImplUtils {
    private static volatile IpNetImplUtils oprUtils;

    /**
     * Static, and replaced whenever the public constructor runs, so every instance shares the most
     * recently created model.
     */
    private static IpContactModel ipContactModel;

    public static IpNetImplUtils getInstence() {
        if (oprUtils == null) {
            synchronized (IpNetImplUtils.class) {
                oprUtils = new IpNetImplUtils();
            }
        }
        return oprUtils;
    }

    public IpNetImplUtils() {
        ipContactModel = new IpContactModel();
    }

    public void deleteHistory(CallHistoryMoudle moudle, Observer subscriber, ObservableTransformer tran) {
        ipContactModel.deleteHistory(ContactType.getTextByType(ContactType.DEL),moudle,subscriber,tran);
    }

    public void addHistory(CallHistoryMoudle callHistoryMoudle, Observer observer, ObservableTransformer transformer) {
        ipContactModel.addHistory(ContactType.getTextByType(ContactType.ADD),callHistoryMoudle,observer,transformer);
    }

    /**
     * Only ADD and EDIT are forwarded; any other type returns without calling the model or the
     * observer.
     */
    public void oprContact(ContactType type, IPCallMoudle moudle, Observer subscriber, ObservableTransformer tran) {
        if (type == ContactType.ADD) {
            ipContactModel.addContact(ContactType.getTextByType(ContactType.ADD), moudle, subscriber,tran);
        } else if (type == ContactType.EDIT) {
            ipContactModel.editContact(ContactType.getTextByType(ContactType.EDIT),moudle,subscriber,tran);
        }
    }

    /**
     * Unlike the other calls, no type text is passed to the model here.
     */
    public void deleteContact(IPCallMoudle moudle, Observer subscriber, ObservableTransformer tran){
        ipContactModel.deletContact(moudle,subscriber,tran);
    }

    public void getContact(Observer subscriber,  ObservableTransformer tran) {
        ipContactModel.getContacts(subscriber, tran);
    }

    public void getHistroy(int page, Observer subscriber, ObservableTransformer tran) {
        ipContactModel.getHistory(page,subscriber, tran);
    }
}
