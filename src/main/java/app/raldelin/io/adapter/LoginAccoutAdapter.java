/*
 * Shows saved login accounts in a list. Each row has the account text and an avatar, and reports
 * taps on the delete icon and the account text as child clicks to the list's listener.
 */
package app.raldelin.io.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.entity.LoginAccount;

import com.app.base.image.ImgLoadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class LoginAccoutAdapter extends BaseQuickAdapter<LoginAccount, BaseViewHolder> {

    public LoginAccoutAdapter(@Nullable List<LoginAccount> data) {
        super(R.layout.item_loginaccount, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LoginAccount item) {
        if (item == null) {
            return;
        }
        // When getLoginState() is true the area number is prefixed, giving "areaNum-account". A
        // null account shows empty text in both cases.
        if (item.getLoginState()) {
            helper.setText(R.id.tv_account, item.getAccount() ==
                    null ? "" : item.getAreaNum() + "-" + item.getAccount());
        }else{
            helper.setText(R.id.tv_account, item.getAccount() ==
                    null ? "" : item.getAccount());
        }

        Log.d("dsvdfvdfvdfvdfv", "listhistory: "+item.getAccount());
        // Both ids are registered as child clicks, so taps arrive through BaseQuickAdapter's
        // item-child click listener, with the view id telling them apart.
        helper.addOnClickListener(R.id.img_del);
        helper.addOnClickListener(R.id.tv_account);
        // An empty or null URL shows the default avatar directly, without calling the loader.
        if (TextUtils.isEmpty(item.getSmallHeadUrl())) {
            helper.setImageResource(R.id.img_header, R.mipmap.default_user);
        } else {
            ImgLoadUtils.loadDefaleId(mContext, (ImageView) helper.getView(R.id.img_header),
                    item.getSmallHeadUrl(), R.mipmap.default_user);
        }
    }
}
