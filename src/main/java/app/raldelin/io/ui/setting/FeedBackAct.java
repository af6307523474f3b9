/*
 * Collects feedback text and sends it through SettingModel.feedBack, reporting progress and
 * results through a Handler keyed by integer message codes. A TextWatcher enables the submit
 * button only while the field has text and caps input at maxCount characters. Submitting trims the
 * text, posts the loading message and then checks the network. A code-0 reply closes the screen
 * with a thanks toast; other codes show the server message or a default failure text, and a
 * missing network posts the no-network code.
 */
package app.raldelin.io.ui.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.module.SettingModel;

import com.app.base.utils.MyTextWatcher;
import com.app.base.utils.SlidingLayout;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.toast.ToastUtils;

public class FeedBackAct extends BaseActivity implements View.OnClickListener {

    private EditText mContentText;
    private TextView textCount;
    /**
     * Upper bound on input length, used both to trim the text and to build the counter text.
     */
    private int maxCount = 200;
    private Button buttonSubmit;

    private TextWatcher watcher = new MyTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            String content = mContentText.getText().toString();
            // The check uses the untrimmed text, so whitespace alone enables the button.
            // onSubmitClick then trims it and rejects it with a toast.
            if (TextUtils.isEmpty(content)) {
                buttonSubmit.setEnabled(false);
            } else {
                buttonSubmit.setEnabled(true);
            }
            int length = s.length();
            // Over the limit, the tail is deleted. That edit fires afterTextChanged again with a
            // length equal to maxCount, and that call updates the counter. For example, pasting
            // 205 characters leaves 200 and shows 200/200.
            if (length <= maxCount) {
                textCount.setText(length + "/" + maxCount);
            } else {
                s.delete(maxCount, s.length());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.feedback_page);
        initTitle();
        initComponent();
        new SlidingLayout(this).bindActivity(this);
    }

    @Override
    public void notifyByThemeChanged() {

    }


    private void initTitle() {
        showBack(true);
        setTitleText(R.string.feedback);
    }

    private void initComponent() {
        mContentText = (EditText) findViewById(R.id.content);
        mContentText.addTextChangedListener(watcher);
        textCount = (TextView) findViewById(R.id.text_count);
        textCount.setText("0/" + maxCount);
        buttonSubmit = (Button) findViewById(R.id.button_submit);
        buttonSubmit.setEnabled(false);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClick();
            }
        });
    }

    private void onSubmitClick() {
        String content = mContentText.getText().toString().trim();
        if (content.equals("")) {
            ToastUtils.showShort(mContext, BMapApiApp.getInstance().getResources().getString(R.string.input_feedback_content));
            return;
        }
        // Loading is shown through the handler before the request starts, so each later outcome
        // has to send a code that hides the dialog.
        Message msg = new Message();
        msg.what = 11112;
        msg.obj = BMapApiApp.getInstance().getResources().getString(R.string.add_more_loading);
        mHandler.sendMessage(msg);
        feedback(content);
    }


    private void feedback(String content){
        if (ResearchCommon.verifyNetwork(mContext)) {
            // The model is created on the first submission and reused by later ones.
            if (model == null){
                model = new SettingModel();
            }
            model.feedBack(content, new MyObserve<HttpResultBean>(){
                @Override
                public void onResult(HttpResultBean result) {
                    // A state code of 0 counts as success. Any other code posts 11818 with the
                    // server message, or with feedback_fail when that message is empty.
                    if (result != null && result.getState() != null){
                        if (result.getState().getCode() == 0){
                            mHandler.sendEmptyMessage(11113);
                        } else {
                            Message msg = new Message();
                            msg.what = 11818;

                            if (!TextUtils.isEmpty(result.getState().getMsg())){
                                msg.obj = result.getState().getMsg();
                            } else {
                                msg.obj = BMapApiApp.getInstance().getResources().getString(R.string.feedback_fail);
                            }
                            mHandler.sendMessage(msg);
                        }

                    }
                }
            }, bindToLifecycle());
        } else {
            // Without a network no request is made; 11306 hides the loading dialog and shows
            // network_error.
            mHandler.sendEmptyMessage(11306);
        }

    }

    SettingModel model;

    /**
     * Created as a field with the no-argument constructor, the Handler binds to the Looper of the
     * thread that constructs the activity, normally the main thread. That is why the dialogs and
     * toasts below can run on the UI thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11112: // show loading
                    String content = (String) msg.obj;
                    showProgressDialog(content);
                    break;
                case 11113: // feedback sent
                    hideProgressDialog();
                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.thanks_feedback));
                    // finish is reached only after a code-0 reply.
                    finish();
                    break;
                case 11307: // timeout
                    hideProgressDialog();
                    String reason = (String) msg.obj;
                    if (reason == null || reason.equals("")) {
                        reason = BMapApiApp.getInstance().getResources().getString(R.string.timeout);
                    }
                    ToastUtils.showShort(mContext, reason);
                    break;
                case 11306: // no network
                    hideProgressDialog();
                    Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                    break;
                case 11818: // feedback failed
                    hideProgressDialog();
                    String msgs = (String) msg.obj;
                    // Repeats the default fallback, so a message sent with a null or empty obj
                    // still shows feedback_fail.
                    if (msgs != null && !msgs.equals("")) {
                        ToastUtils.showShort(mContext, msgs);
                    } else {
                        ToastUtils.showShort(mContext, BMapApiApp.getInstance().getResources().getString(R.string.feedback_fail));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
