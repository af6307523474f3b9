/*
 * Settings screen for the gesture lock. A toggle mirrors the stored lock flag, and a reset row is
 * shown only while the lock is on. Tapping the reset row saves the current gesture as the old one,
 * clears it, and opens SetGestureActivity in mode 3. Turning the toggle on with no gesture opens
 * mode 1 to draw one. Any change while a gesture exists opens mode 4 with isOpenLock and closes
 * this screen. onRestart rereads the flag because SetGestureActivity may have changed it.
 */
package app.raldelin.io.lock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.storage.sp.DeviceSpInfo;

public class StartLockActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private ToggleButton mTbLock;
    private RelativeLayout mRlResetLayout;
    private DeviceSpInfo deviceSpInfo;
    /**
     * Copy of the stored lock flag, refreshed in onCreate and onRestart.
     */
    boolean isLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startlock);
        deviceSpInfo = new DeviceSpInfo();
        isLock = deviceSpInfo.getLock();
        initTitle();

        mTbLock = (ToggleButton) findViewById(R.id.tb_lock);
        mRlResetLayout = (RelativeLayout) findViewById(R.id.reset_layout);

        // Checked before the listener is attached, so restoring the saved state does not run
        // onCheckedChanged.
        mTbLock.setChecked(isLock);
        mRlResetLayout.setOnClickListener(this);
        mTbLock.setOnCheckedChangeListener(this);
        if (isLock) {
            mRlResetLayout.setVisibility(View.VISIBLE);
        } else {
            mRlResetLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // SetGestureActivity may have switched the lock off meanwhile, for example when mode 1
        // closed without a gesture. The listener is already attached, so a changed value here also
        // runs onCheckedChanged.
        isLock = deviceSpInfo.getLock();
        Log.d("cdsuicbudsbch", "isLock: " + isLock);
        mTbLock.setChecked(isLock);
        if (isLock) {
            mRlResetLayout.setVisibility(View.VISIBLE);
        } else {
            mRlResetLayout.setVisibility(View.GONE);
        }
    }

    private void initTitle() {
        showBack(true);
        setTitleText(R.string.gesture_cipher);
    }

    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reset_layout) {
            Intent intent;
            intent = new Intent(this, SetGestureActivity.class);
            // The gesture is emptied before mode 3 opens; SetGestureActivity restores it from the
            // old-password slot if no new one is stored when it pauses or closes.
            deviceSpInfo.setOldPassword(deviceSpInfo.getGesture());
            deviceSpInfo.setGesture("");
            intent.putExtra("activityNum",3);
            startActivity(intent);
        }
        super.onClick(v);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.getId() == R.id.tb_lock) {
            if (isChecked) {
                // The flag is set before any gesture exists; SetGestureActivity in mode 1 clears
                // it again if it is left while the stored gesture is still empty.
                deviceSpInfo.setIsLock(true);
                if (TextUtils.isEmpty(deviceSpInfo.getGesture())) {
                    Log.d("vfdvewfrevfdvfd", "1");
                    Intent intent1;
                    intent1 = new Intent(this, SetGestureActivity.class);
                    intent1.putExtra("activityNum", 1);
                    intent1.putExtra("isOpenLock", true);
                    startActivity(intent1);
                } else {
                    Log.d("vfdvewfrevfdvfd", "2");
                    Intent intent1;
                    intent1 = new Intent(this, SetGestureActivity.class);
                    // A gesture already exists, so it must be verified first; with isOpenLock a
                    // successful check clears the lock and gesture, then reopens this screen.
                    intent1.putExtra("activityNum", 4);
                    intent1.putExtra("isOpenLock", true);
                    startActivity(intent1);
                    this.finish();
                }
                mRlResetLayout.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(deviceSpInfo.getGesture())) {
                // Switching off with no gesture needs no verification and takes effect at once.
                deviceSpInfo.setIsLock(false);
                deviceSpInfo.setGesture("");
                mRlResetLayout.setVisibility(View.GONE);
            } else {
                // The listener is detached while the toggle is forced back on, so the programmatic
                // change does not re-enter this method; the lock stays on until mode 4 verifies
                // the gesture.
                mTbLock.setOnCheckedChangeListener(null);
                mTbLock.setChecked(true);
                mTbLock.setOnCheckedChangeListener(this);
                Intent intent1;
                intent1 = new Intent(this, SetGestureActivity.class);
                intent1.putExtra("activityNum", 4);
                intent1.putExtra("isOpenLock", true);
                startActivity(intent1);
                this.finish();
            }
        }
    }
}
