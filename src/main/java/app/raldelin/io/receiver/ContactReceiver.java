/*
 * Watches a content URI and, each time the change callback that carries a URI runs, posts the
 * contacts-changed code on the shared RxBus so subscribers can react. The override without a URI
 * adds nothing beyond the superclass.
 */
package app.raldelin.io.receiver;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.app.base.rxbus2.RxBus;
import com.app.base.Config;

public class ContactReceiver extends ContentObserver {
    public ContactReceiver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        //添加通讯录监听事件
        RxBus.getDefault().send(Config.CODE_System_Contacts_change);
    }
}
