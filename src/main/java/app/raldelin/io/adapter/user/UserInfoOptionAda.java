/*
 * Shows a list of UserInfoOption pairs in item_userinfo_option rows, with the key in tvName and
 * the value in tvContent.
 */
package app.raldelin.io.adapter.user;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.adapter.user.bean.UserInfoOption;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class UserInfoOptionAda extends BaseQuickAdapter<UserInfoOption, BaseViewHolder> {
    public UserInfoOptionAda(@Nullable List<UserInfoOption> data) {
        super(R.layout.item_userinfo_option, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, UserInfoOption item) {
        // There is no null check here, so a null item in the list throws when this row is bound.
        helper.setText(R.id.tvName, item.getKey());
        helper.setText(R.id.tvContent, item.getValue());
    }

}
