/*
 * Lets the user pick the app language from five fixed options and applies it on save. The pending
 * choice lives in currentType, which starts from the value stored by DeviceSpInfo. Tapping a row
 * only changes currentType and redraws the list, so the check image moves. Saving compares
 * currentType with the stored value. On a change it stores the new value, switches the app locale,
 * and after a short delay restarts from the welcome screen in a fresh task and kills the process;
 * with no change it shows a toast and closes.
 */
package app.raldelin.io.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.setting.OptionBean;
import app.raldelin.io.storage.sp.DeviceSpInfo;
import app.raldelin.io.ui.launcher.WelcomeActivity;

import com.app.base.utils.local.MultiLanguageUtil;
import com.aries.ui.view.title.TitleBarView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 语言设置页面
 */
public class LanguageSettingAct extends BaseActivity {
    private TitleBarView mTitleBar;
    private RecyclerView recyclerView;
    ItemAdapter itemAdapter;

    /**
     * Pending selection, holding one of the cmd_ codes below; each row compares its type against
     * it to decide whether to show the check image.
     */
    private int currentType = 0;

    /**
     * Codes kept in each OptionBean's type and saved through DeviceSpInfo, so they must stay
     * matched with the cases in changeLocal's switch.
     */
    final int cmd_system = 1;
    final int cmd_zh_cn = 2;
    final int cmd_zh_tw = 3;
    final int cmd_en = 4;
    final int cmd_ja = 5;
    List<OptionBean> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting_language);
        // initTitle must run before initRightView, which uses mTitleBar, and initView before
        // initData, because initAdapter attaches to recyclerView.
        initTitle();
        initRightView();
        initView();
        initData();
    }

    private void initData() {
        // Clearing first keeps the list at exactly five rows if this method runs again.
        if (datas.size() > 0) {
            datas.clear();
        }
        datas.add(new OptionBean(getString(R.string.setting_language_system), "", false, cmd_system));
        datas.add(new OptionBean(getString(R.string.setting_language_zh_Cn), "", false, cmd_zh_cn));
        datas.add(new OptionBean(getString(R.string.setting_language_zh_tw), "", false, cmd_zh_tw));
        datas.add(new OptionBean(getString(R.string.setting_language_en), "", false, cmd_en));
        datas.add(new OptionBean(getString(R.string.setting_language_ja), "", false, cmd_ja));
        initAdapter();
    }

    private void initAdapter() {
        // The first call creates the adapter and its click listener; later calls only hand the
        // rebuilt list to the existing adapter.
        if (itemAdapter == null) {
            itemAdapter = new ItemAdapter(datas);
            recyclerView.setAdapter(itemAdapter);
            itemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    OptionBean optionBean = itemAdapter.getItem(position);
                    // Tapping the already selected row does nothing; otherwise the whole list is
                    // redrawn so convert moves the check image, e.g. tapping the English row sets
                    // currentType to 4.
                    if (currentType == optionBean.getType()) {
                        return;
                    }
                    currentType = optionBean.getType();
                    itemAdapter.notifyDataSetChanged();
                }
            });
        } else {
            itemAdapter.setNewData(datas);
        }
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Loads the stored selection before initData builds the adapter, so the first bind already
        // marks the saved language.
        currentType = DeviceSpInfo.getInstance().getLanguage();
    }

    private void initRightView() {
        mTitleBar.setRightVisible(true);
        mTitleBar.setRightText(R.string.save);
        mTitleBar.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLocal(v);
            }
        });
    }

    private void changeLocal(View view) {
        // Disabling the Save view stops repeated taps from queuing several restarts during the
        // delay.
        view.setEnabled(false);
        if (currentType != DeviceSpInfo.getInstance().getLanguage()) {
            showProgressDialog("");
            // The choice is stored before the locale switch and restart, so the new process reads
            // it back in initView. A value outside 1 to 5 matches no case below, so only the
            // stored value changes before the restart.
            DeviceSpInfo.getInstance().setLanguage(currentType);
            // 本地化更新
            switch (currentType) {
                case cmd_system:
                    // 设置为空的语言，则为系统语言
                    MultiLanguageUtil.changeAppLanguage(this, new Locale("", ""), true);
                    break;
                case cmd_zh_cn:
                    MultiLanguageUtil.changeAppLanguage(this, Locale.CHINA, true);
                    break;
                case cmd_zh_tw:
                    MultiLanguageUtil.changeAppLanguage(this, Locale.TAIWAN, true);
                    break;
                case cmd_en:
                    MultiLanguageUtil.changeAppLanguage(this, Locale.ENGLISH, true);
                    break;
                case cmd_ja:
                    MultiLanguageUtil.changeAppLanguage(this, Locale.JAPAN, true);
                    break;
            }
            // After 1500 ms the welcome activity is started with NEW_TASK and CLEAR_TASK, dropping
            // the current back stack, and then the process is killed so the app starts again under
            // the new locale.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getApplication(), WelcomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    Process.killProcess(Process.myPid());
                }
            }, 1500);
        } else {
            // Nothing changed, so the screen just confirms and closes without a restart.
            Toast.makeText(this, getString(R.string.set_map_success), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initTitle() {
        mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
        showBack(true);
        setTitleText(R.string.setting_language);
    }

    @Override
    public void notifyByThemeChanged() {
    }

    class ItemAdapter extends BaseQuickAdapter<OptionBean, BaseViewHolder> {

        public ItemAdapter(@Nullable List<OptionBean> data) {
            super(R.layout.item_option_check, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, OptionBean item) {
            // setGone gets true only for the row whose type equals currentType, so only that row
            // shows its img view and the others hide it.
            helper.setText(R.id.tv, item.getName())
                    .setGone(R.id.img, currentType == item.getType());
        }
    }
}
