/*
 * Lets the user re-enter the stored password before going on to SetGestureActivity. In onCreate it
 * reads an encrypted value from the "remenber_shared" preferences and decrypts it once. A text
 * watcher enables the confirm button only while the field holds text. The click handler compares
 * the typed text with the decrypted value. On a match it moves the stored gesture into
 * DeviceSpInfo's old-password slot, clears the gesture, and opens SetGestureActivity with
 * activityNum 3 before finishing.
 */
package app.raldelin.io.lock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.storage.sp.DeviceSpInfo;

import com.app.base.utils.md5.AESUtils;
import com.app.base.utils.toast.ToastUtils;

public class CheckPasswordActivity extends BaseActivity {

    private EditText editPassword;
    private Button buttonConfirm;
    private String password;
    private SharedPreferences gestureSp;
    private SharedPreferences passwordSp;
    private DeviceSpInfo deviceSpInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_password);
        gestureSp = PreferenceManager.getDefaultSharedPreferences(this);
        passwordSp = getSharedPreferences("remenber_shared", MODE_PRIVATE);
        // Decrypted only once, so a password saved elsewhere while this screen is open is not seen
        // here; a missing entry passes an empty string to decrypt.
        password = AESUtils.decrypt(passwordSp.getString("password", ""), "password");
        deviceSpInfo = new DeviceSpInfo();
        initTitle();
        initView();
    }

    private void initView() {
        editPassword = (EditText) findViewById(R.id.edit_password);
        buttonConfirm = (Button) findViewById(R.id.button_confirm);
        editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, even a single space, enables the button, and clearing the
                // field disables it again.
                if (s.length() > 0) {
                    buttonConfirm.setEnabled(true);
                } else {
                    buttonConfirm.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPassword()){
                    Intent i = new Intent(CheckPasswordActivity.this , SetGestureActivity.class);
                    SharedPreferences.Editor edit = gestureSp.edit();
                    // The current gesture must be copied to the old-password slot before it is
                    // cleared; in the reverse order the empty string would be stored as the old
                    // value.
                    deviceSpInfo.setOldPassword(deviceSpInfo.getGesture());
                    deviceSpInfo.setGesture("");
                    i.putExtra("activityNum", 3);
                    startActivity(i);
                    // Finishing removes this screen from the back stack, so pressing back in
                    // SetGestureActivity does not return here.
                    finish();
                }
            }
        });
    }

    private boolean checkPassword() {
        // This is an exact, case-sensitive match against the decrypted value; on a mismatch a
        // short toast is shown and the user stays here to retry.
        if (editPassword.getText().toString().equals(password)){
            return true;
        }else{
            ToastUtils.showShort(this , getString(R.string.password_error));
            return false;
        }
    }

    private void initTitle() {
        showBack(true);
        getTitleBar().setDividerVisible(false);
    }

    @Override
    public void notifyByThemeChanged() {
    }
}
