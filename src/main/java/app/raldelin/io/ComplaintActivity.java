/*
 * Lets the user file a complaint against the user whose id arrives as the toid extra, by tapping
 * one of six preset reasons. A tap sends that view's text to LoginModel.complaint. The response
 * callback posts a Message to mHandler, which shows a toast and closes the screen. The request is
 * bound to the activity lifecycle.
 */
package app.raldelin.io;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.module.LoginModel;

import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.toast.ToastUtils;

public class ComplaintActivity extends BaseActivity implements View.OnClickListener {
    private String toid;
    private Context mContext;
    private TextView textview1, textview2, textview3, textview4, textview5, textview6;
    /**
     * Message codes shared by Complaint and mHandler; they only tag which branch produced the
     * toast text.
     */
    public static final int COMPUTER_LOGIN_SUCCESS = 142;
    public static final int COMPUTER_LOGIN_FAIL = 143;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // toid is read once and reused for every tap; it is passed through as is, so it is null if
        // the extra is missing.
        toid = getIntent().getStringExtra("toid");
        setContentView(R.layout.activity_complaint);
        initTitle();
        initComponent();
    }

    private void initTitle() {
        showBack(true);
        setTitleText(R.string.complaint);
    }

    private void initComponent() {
        textview1 = (TextView) findViewById(R.id.textview1);
        textview2 = (TextView) findViewById(R.id.textview2);
        textview3 = (TextView) findViewById(R.id.textview3);
        textview4 = (TextView) findViewById(R.id.textview4);
        textview5 = (TextView) findViewById(R.id.textview5);
        textview6 = (TextView) findViewById(R.id.textview6);
        textview1.setOnClickListener(this);
        textview2.setOnClickListener(this);
        textview3.setOnClickListener(this);
        textview4.setOnClickListener(this);
        textview5.setOnClickListener(this);
        textview6.setOnClickListener(this);
    }

    /**
     * 发起请求 投诉
     */
    private void Complaint(String toId, String content) {
        LoginModel.getLoginModel().complaint(toId,content, new MyObserve<HttpResultBean>() {
            @Override
            public void onResult(HttpResultBean response) {
                super.onResult(response);

                // Only a response whose state code is 0 and whose msg is not null reaches
                // mHandler; a non-zero code, a null state or a null msg shows nothing and leaves
                // the screen open.
                if (response != null && response.getState() != null) {
                    int code = response.getState().getCode();
                    String msg = response.getState().getMsg();

                    response.getState().getErrorMsg();
                    if (code == 0) {
                        Message message = Message.obtain();
                        if (msg != null) {
                            // A non-empty server msg is replaced by the local thank-you string; an
                            // empty msg goes to the fail branch, which toasts that msg itself.
                            if (!"".equals(msg)) {
                                message.what = COMPUTER_LOGIN_SUCCESS;
                                message.obj = mContext.getResources().getString(R.string.thank_your_report);
                                mHandler.sendMessage(message);
                            } else {
                                message.what = COMPUTER_LOGIN_FAIL;
                                message.obj = msg;
                                mHandler.sendMessage(message);
                            }
                        }
                    }
                }
            }
        }, this.bindToLifecycle());
    }

    /**
     * The Handler is built with no Looper argument during field setup on the UI thread, so
     * handleMessage runs there and may show toasts and finish the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Both codes end the same way: the String in obj is toasted and the activity finishes;
            // any other what value is ignored.
            switch (msg.what) {
                case COMPUTER_LOGIN_SUCCESS:
                    String msg1 = (String) msg.obj;
                    ToastUtils.showShort(mContext, msg1);
                    ComplaintActivity.this.finish();
                    break;
                case COMPUTER_LOGIN_FAIL:
                    String msg2 = (String) msg.obj;
                    ToastUtils.showShort(mContext, msg2);
                    ComplaintActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Each of the six views submits its own displayed text as the complaint content; a repeat
        // tap before the activity finishes sends another request.
        if (v.getId() == R.id.textview1) {
            String content = textview1.getText().toString();
            Complaint(toid, content);
        } else if (v.getId() == R.id.textview2) {
            String content = textview2.getText().toString();
            Complaint(toid, content);
        } else if (v.getId() == R.id.textview3) {
            String content = textview3.getText().toString();
            Complaint(toid, content);
        } else if (v.getId() == R.id.textview4) {
            String content = textview4.getText().toString();
            Complaint(toid, content);
        } else if (v.getId() == R.id.textview5) {
            String content = textview5.getText().toString();
            Complaint(toid, content);
        } else if (v.getId() == R.id.textview6) {
            String content = textview6.getText().toString();
            Complaint(toid, content);
        }
    }

    @Override
    public void notifyByThemeChanged() {

    }
}
