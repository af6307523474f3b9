/*
 * Recharge screen that sets its layout and gives the title a back button and the recharge title
 * text. It declares an amount input field and a next button, which MoneyActivity_ViewBinding fills
 * by view id.
 */
package app.raldelin.io.ui.money;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;

import butterknife.BindView;

public class MoneyActivity extends BaseActivity {

    /**
     * Assigned by MoneyActivity_ViewBinding from the view with this id and set back to null by its
     * unbind.
     */
    @BindView(R.id.input_money_number)
    EditText input_money_number;

    @BindView(R.id.next)
    Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        initTitle();
    }

    private void initTitle() {
        showBack(true);
        setTitleText(R.string.recharge);
    }

    private void init() {}
    @Override
    public void notifyByThemeChanged() {
    }
}
