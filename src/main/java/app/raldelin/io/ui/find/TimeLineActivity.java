/*
 * Hosts a SubTimeLineFrag in flContainer, with a back button and the timeline title. The fragment
 * gets type 0, the grid flag from the DeviceSpInfo image mode setting, and the intent's "uid"
 * extra, which is null when the caller sets none.
 */
package app.raldelin.io.ui.find;

import android.os.Bundle;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.storage.sp.DeviceSpInfo;
import app.raldelin.io.ui.main.fragment.SubTimeLineFrag;

public class TimeLineActivity extends BaseActivity {
    public String toUid;
    private String strMyUid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_timeline);
        init();
    }

    private void init() {
        showBack(true);
        setTitleText(R.string.timeline);
        SubTimeLineFrag timeLineFragment = new SubTimeLineFrag();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        bundle.putBoolean("grid", DeviceSpInfo.getInstance().getImgMode());
        bundle.putString("uid", getIntent().getStringExtra("uid"));
        timeLineFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the add go through even if the activity state has already
        // been saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.flContainer, timeLineFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void notifyByThemeChanged() {

    }
}
