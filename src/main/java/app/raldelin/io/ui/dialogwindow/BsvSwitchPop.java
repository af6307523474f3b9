/*
 * Pop-up menu for choosing a display unit among satoshi, BSV, USD and CNY, with the rows offered
 * set by the moneyType passed in. The constructor builds a list of MenuBean rows, shows them
 * through a BaseQuickAdapter in a RecyclerView and forwards a tapped row's cmd to
 * OnOptionsListener. Showing with showAsDropDown(View) dims the current activity's window to half
 * opacity, and dismissing restores full opacity.
 */
package app.raldelin.io.ui.dialogwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.utils.AppManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BsvSwitchPop extends PopupWindow {
    private View mMenuView;

    /**
     * 菜单项点击监听
     */
    public interface OnOptionsListener {
        /**
         * menuId is the cmd of the tapped row, one of the CMD_ constants.
         */
        void onItemClick(View v, int menuId);
    }

    /**
     * One menu row: the command sent to the listener and the label shown.
     */
    class MenuBean {
        public MenuBean(int cmd, String name) {
            this.cmd = cmd;
            this.name = name;
        }

        public int cmd;
        public String name;

        public int getCmd() {
            return cmd;
        }

        public void setCmd(int cmd) {
            this.cmd = cmd;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Command values handed to OnOptionsListener for the four possible rows.
     */
    public static final int CMD_SAOTISH = 0;
    public static final int CMD_BSV = 1;
    public static final int CMD_USD = 2;
    public static final int CMD_CNY = 3;

    private RecyclerView recyclerView;

    @SuppressLint("InflateParams")
    public BsvSwitchPop(Context context, int moneyType, OnOptionsListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_bsv_switch, null);

        recyclerView = mMenuView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        List<MenuBean> menuBeanList = new ArrayList<>();
        // moneyType 9 offers satoshi and BSV, 10 offers USD and CNY, and any other value offers
        // all four in that order.
        if (moneyType == 9)
        {
            menuBeanList.add(new MenuBean(CMD_SAOTISH, "satoshi"));
            menuBeanList.add(new MenuBean(CMD_BSV, "BSV"));
        } else if (moneyType == 10)
        {
            menuBeanList.add(new MenuBean(CMD_USD, "USD"));
            menuBeanList.add(new MenuBean(CMD_CNY, "CNY"));
        } else {
            menuBeanList.add(new MenuBean(CMD_SAOTISH, "satoshi"));
            menuBeanList.add(new MenuBean(CMD_BSV, "BSV"));
            menuBeanList.add(new MenuBean(CMD_USD, "USD"));
            menuBeanList.add(new MenuBean(CMD_CNY, "CNY"));
        }
        BaseQuickAdapter menuAda = new BaseQuickAdapter<MenuBean, BaseViewHolder>(R.layout.item_text_menu, menuBeanList) {
            @Override
            protected void convert(BaseViewHolder helper, final MenuBean item) {
                // The first row (position 0) passes false for vLine and every later row passes
                // true.
                if (helper.getLayoutPosition() == 0)
                {
                    helper.setGone(R.id.vLine, false);
                }
                else
                {
                    helper.setGone(R.id.vLine, true);
                }
                helper.setText(R.id.tvName, item.name == null ? "" : item.name);
            }
        };
        menuAda.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The pop-up is dismissed before the listener runs, so the listener sees it
                // already closed and opacity already restored.
                dismiss();
                if (listener != null)
                {
                    // The row is read back from the adapter by position to get its cmd, e.g.
                    // position 1 in the moneyType 10 menu gives CMD_CNY (3).
                    listener.onItemClick(view,((MenuBean)menuAda.getItem(position)).cmd);
                }
            }
        });
        recyclerView.setAdapter(menuAda);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Undoes the dimming applied in showAsDropDown, whatever way the pop-up is closed.
        this.setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

    }

    /**
     * Changes the alpha of the window of whichever activity AppManager reports as current, where 1
     * is fully opaque.
     */
    void backgroundAlpha(float f) {
        WindowManager.LayoutParams attributes = AppManager.getAppManager().currentActivity().getWindow().getAttributes();
        attributes.alpha = f;
        AppManager.getAppManager().currentActivity().getWindow().setAttributes(attributes);
    }

    /**
     * Only this one-argument overload dims the window; other show methods leave it unchanged.
     */
    @Override
    public void showAsDropDown(View parent) {
        super.showAsDropDown(parent);
        backgroundAlpha(0.5f);
    }

}
