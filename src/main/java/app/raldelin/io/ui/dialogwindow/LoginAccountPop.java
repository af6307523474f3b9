/*
 * Shows a list of saved login accounts in a dropdown popup under the anchor view given to the
 * constructor. The constructor stores the context, anchor and account list, then init inflates the
 * layout, sets touch and size, and binds the list to a LoginAccoutAdapter through
 * initHistoryAdapter. Tapping a row dismisses the popup and reports the row position to the
 * IPopWindiwListener set through setListener, split by which child view was tapped. Callers open
 * it with show and can drop a row with remove.
 */
package app.raldelin.io.ui.dialogwindow;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.adapter.LoginAccoutAdapter;
import app.raldelin.io.entity.LoginAccount;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class LoginAccountPop extends PopupWindow {
    /**
     * 内容视图
     */
    private View mRootView;
    private Context context;
    private View dropView;
    private RecyclerView recyclerView;
    private IPopWindiwListener listener;
    /**
     * The constructor replaces this empty list, so the adapter is built from the caller's list.
     */
    private List<LoginAccount> data1=new ArrayList<>();
    public LoginAccountPop(Context context, View dropView, List<LoginAccount> data1) {
        this.context = context;
        this.dropView=dropView;
        this.data1=data1;
        init();
    }

    private void init() {
        //填充布局
        mRootView = LayoutInflater.from(context).inflate(R.layout.pop_loginaccount,null);
        //设置弹窗可触摸
        setTouchable(true);
        //设置弹窗的背景
        setBackgroundDrawable(new BitmapDrawable());
        //点击外部时是否消失
        setOutsideTouchable(true);
        //设置popwindow内容布局
        setContentView(mRootView);
        // Spans the full width, and the height follows the list content.
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Tapping the rl container dismisses the popup.
        mRootView.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        recyclerView=mRootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // adapter is still null at this point, so this call always takes the creation branch.
        initHistoryAdapter(data1);
        mRootView.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        recyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    LoginAccoutAdapter adapter;

    private void initHistoryAdapter(List<LoginAccount> accounts) {
        if (adapter == null) {
            // accounts must be non-null, because toString is called on it before the adapter is
            // built.
            Log.d("cdcdscsdcsdcsdc", "accounts: " + accounts.toString());
            adapter = new LoginAccoutAdapter(accounts);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // Dismisses before notifying, so the listener runs while the popup is already
                    // closing.
                    dismiss();
                    if (listener != null) {
                        // A tap on tv_account goes to onClickPosition, and any other clickable
                        // child of the row goes to onClickChildPosition, both with the adapter
                        // position. With no listener set, the tap only dismisses.
                        if (view.getId() == R.id.tv_account) {
                            listener.onClickPosition(position);
                        } else {
                            listener.onClickChildPosition(position);
                        }
                    }
                }
            });
        } else {
            // Later calls only refresh the rows, and the accounts argument is not applied to the
            // existing adapter.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing before the adapter exists; otherwise removes the row at position through the
     * adapter.
     */
    public void remove(int position) {
        if (adapter != null) {
            adapter.remove(position);
        }
    }

    public void show() {
        showAsDropDown(dropView);
    }

    public void setListener(IPopWindiwListener listener) {
        this.listener = listener;
    }

    /**
     * @param anchor 相对哪个弹出显示的布局
     */
    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect=new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h=anchor.getResources().getDisplayMetrics().heightPixels-rect.bottom;
        }

        // Opens the popup directly below the anchor.
        super.showAsDropDown(anchor);
    }
}
