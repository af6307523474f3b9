/*
 * A static information screen for the team service account, with a back button and a title. Its
 * bottom menu button hides the soft keyboard and closes the screen.
 */
package app.raldelin.io.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;

public class EdgelessServiceNumberActivity extends BaseActivity implements  View.OnClickListener{
    private Context mContext;
    private LinearLayout mLeftBtn;
    private Button mBottonMenu;
    private TextView mFunctionContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edgeless_service);
        mContext = this;
        String themeName = getThemeInfo();
        initTitle();
        initComponent();
    }

    private void initTitle(){
        showBack(true);
        setTitleText(R.string.edgeless_team);
    }

    private void initComponent(){
        mBottonMenu = (Button) findViewById(R.id.bottom_menu);
        mBottonMenu.setOnClickListener(this);
        mFunctionContent = (TextView) findViewById(R.id.tv_function_content);

    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bottom_menu:
                // The keyboard is hidden through the currently focused view before the screen
                // closes.
                hideSoftKeyboard();
                finish();
                break;

        }

    }



    public void hideSoftKeyboard() {
        hideSoftKeyboard(getCurrentFocus());
    }


    /**
     * A null view, meaning nothing has focus, leaves the keyboard as it is.
     */
    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void notifyByThemeChanged() {

    }
}
