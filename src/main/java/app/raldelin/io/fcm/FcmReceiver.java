/*
 * Handles Firebase Cloud Messaging callbacks for the app. A new token is kept in memory through
 * ResearchCommon and saved in the "config_dev_app" preferences. It is sent to the server only when
 * a login result exists. An incoming message is first checked against the app-wide msgNotify map,
 * so that one id is alerted only once even when it also arrives another way. Unseen ids are then
 * shown either in FcmScreenMsgAct or as a system notification that opens MainActivity.
 */
package app.raldelin.io.fcm;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.NonNull;

import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.manager.NotifyMannager;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.ui.main.MainActivity;

import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * FCM 推送服务: 新 token 保存并上传; 锁屏时新消息弹出 FcmScreenMsgAct, 否则发通知栏 (raldelin_fcm_msg)
 */
public class FcmReceiver extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        Log.e("FcmReceiver", "onNewToken:" + token);
        ResearchCommon.setFcmToken(token);
        getSharedPreferences("config_dev_app", Context.MODE_PRIVATE).edit().putString("kentofmc", token).apply();
        // Without a stored login the upload is skipped, but the token stays saved in
        // ResearchCommon and in preferences.
        if (ResearchCommon.getLoginResult(this) != null) {
            RxUtils.netWork(RetrofitHelp.getIns().getAppApi().setFcmToken(token), new SimpleObserver());
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String id = data.get("id");
        // msgNotify 与 socket 共用: socket 已处理过的消息这里不再提醒
        Boolean bb = BMapApiApp.getInstance().getMsgNotify().get(id);
        if (bb != null && bb) {
            BMapApiApp.getInstance().getMsgNotify().remove(id);
            Log.e("FcmReceiver", "socket 已做处理,Fcm此处忽略lastid:" + id);
            return;
        }
        // Marking the id here means a later delivery of the same id through a path that checks
        // this map is dropped, and the entry is removed at that point.
        BMapApiApp.getInstance().getMsgNotify().put(id, true);
        Log.e("FcmReceiver", "Fcm dealing lastid:" + id);

        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The full-screen activity is chosen when the screen is off, when the keyguard blocks
        // input, or when FcmScreenMsgAct.isExsit() returns true; in each of these cases no
        // notification is posted.
        if (!pm.isScreenOn() || km.inKeyguardRestrictedInputMode() || FcmScreenMsgAct.isExsit()) {
            // The content is queued before startActivity, so it is already in FcmScreenData.msg
            // when the intent is delivered.
            FcmScreenData.msg.add(data.get("content"));
            Intent intent = new Intent(this, FcmScreenMsgAct.class);
            // NEW_TASK is required because a Service is not an activity context; SINGLE_TOP lets
            // an instance already on top receive the intent instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every message;
            // FLAG_IMMUTABLE is required when targeting Android 12 or later.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotifyMannager.notifyMsg(this, pendingIntent, id);
        }
    }
}
