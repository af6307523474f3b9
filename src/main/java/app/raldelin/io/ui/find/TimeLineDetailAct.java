/*
 * Shows one timeline entry by hosting a SubTimeLineFrag with type 4 and the grid flag from
 * DeviceSpInfo. It copies the intent's "item" TimeLineBean, when present, and the "shareId" and
 * "shareUid" extras into the fragment arguments.
 */
package app.raldelin.io.ui.find;

import android.content.Intent;
import android.os.Bundle;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.timeline.TimeLineBean;
import app.raldelin.io.storage.sp.DeviceSpInfo;
import app.raldelin.io.ui.main.fragment.SubTimeLineFrag;

public class TimeLineDetailAct extends BaseActivity {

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
        bundle.putInt("type", 4);
        bundle.putBoolean("grid", DeviceSpInfo.getInstance().getImgMode());
        Intent intent = getIntent();
        TimeLineBean timeLineBean = (TimeLineBean) intent.getSerializableExtra("item");
        // The item key is left out of the bundle entirely when the extra is missing, while the
        // share extras are always put, possibly as null.
        if (timeLineBean != null) {
            bundle.putSerializable("item", timeLineBean);
        }
        bundle.putString("shareId", intent.getStringExtra("shareId"));
        bundle.putString("shareUid", intent.getStringExtra("shareUid"));
        timeLineFragment.setArguments(bundle);
        // When the activity is recreated, the fragment manager restores the earlier fragment into
        // flContainer. A new one is added only when the container is empty, so two copies are
        // never stacked.
        if (getSupportFragmentManager().findFragmentById(R.id.flContainer) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flContainer, timeLineFragment)
                    .commitAllowingStateLoss();
        }
    }


    @Override
    public void notifyByThemeChanged() {

    }
}
