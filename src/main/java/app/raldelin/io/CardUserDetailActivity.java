/*
 * Shows a confirmation screen for sending a contact card: the receiving session comes from the
 * "user" extra and the person on the card from the "toLogin" extra. Tapping send builds a card
 * message and puts it, with its one recipient, into a local broadcast for a background sender to
 * deliver. It then shows a success toast, asks the picker screens to close through RxBus, and
 * finishes itself.
 */
package app.raldelin.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Card;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.Session;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;

import com.app.base.image.ImgLoadUtils;
import com.app.base.rxbus2.RxBus;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;

import java.util.ArrayList;

/**
 * 发送名片前的确认：显示接收的会话（user）和名片上的人（toLogin），确认后把名片发到该会话
 */
public class CardUserDetailActivity extends BaseActivity {

    private Session mSession;
    private Login mCardLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_user_detail);
        showBack(true);
        setTitleText(R.string.send_the_business_card);
        // The caller must set both extras; neither is null-checked before the code below reads its
        // fields.
        mSession = (Session) getIntent().getSerializableExtra("user");
        mCardLogin = (Login) getIntent().getSerializableExtra("toLogin");

        // A type 300 session's heading can hold several comma-separated image URLs, and only the
        // first is loaded here. For example, "a.jpg,b.jpg" gives "a.jpg".
        String head = mSession.heading;
        if (mSession.type == 300 && head != null && head.contains(",")) {
            head = head.split(",")[0];
        }
        ImgLoadUtils.loadDefaleId(this, (ImageView) findViewById(R.id.card_to_head), head,
                mSession.type == 300 ? R.mipmap.default_group : R.mipmap.default_user);
        ((TextView) findViewById(R.id.card_to_name)).setText(mSession.name);
        ImgLoadUtils.loadDefaleId(this, (ImageView) findViewById(R.id.card_head), mCardLogin.headsmall, R.mipmap.default_user);
        ((TextView) findViewById(R.id.card_name)).setText(mCardLogin.nickname);
        ((TextView) findViewById(R.id.card_sign)).setText(mCardLogin.sign);
        // The activity is its own click listener, and onClick filters by view id.
        findViewById(R.id.card_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.card_send) {
            return;
        }
        Card card = new Card(mCardLogin.uid, mCardLogin.headsmall, mCardLogin.nickname, mCardLogin.sign);
        // The content is overwritten next with the serialized card, and the card owner's nickname
        // is stored separately on the message.
        MessageInfo msg = MessageInfo.createSendMessage(BMapApiApp.getInstance(), ResearchCommon.getLoginResult(this), 5);
        msg.content = Card.getInfo(card);
        msg.cardOwerName = mCardLogin.nickname;
        // 由MainActivity的后台发送逻辑发给选中的会话
        ArrayList<String> uids = new ArrayList<String>();
        // The four lists are parallel: index i in each describes the same recipient, and here each
        // holds one entry. The heads list gets the unsplit heading, not the first URL shown above.
        ArrayList<String> types = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> heads = new ArrayList<String>();
        uids.add(mSession.getFromId());
        types.add(String.valueOf(mSession.type));
        names.add(mSession.name);
        heads.add(mSession.heading);
        // The action string and the extra keys must match what the receiver reads.
        Intent intent = new Intent("edgelsschat.sendmsg.background");
        intent.putStringArrayListExtra("uids", uids);
        intent.putStringArrayListExtra("chattypes", types);
        intent.putStringArrayListExtra("names", names);
        intent.putStringArrayListExtra("headurls", heads);
        intent.putExtra("message", msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // The toast follows the broadcast at once, before any delivery result is known.
        ToastUtils.showShort(this, getString(R.string.send_success));
        // The comma-separated names say which picker activities should close, so they do not stay
        // on the back stack after this screen finishes.
        RxBus.getDefault().send(Config.Rx_NOTIFY_ACT_TO_FINISH, "ChooseSessionActivity,ChooseGroupActivity");
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
    }
}
