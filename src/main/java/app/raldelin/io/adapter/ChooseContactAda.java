/*
 * Binds each Login contact into the search-session row layout and shows only a name and a single
 * avatar. The checkbox and the combined header image are hidden. The name carries the remark in
 * parentheses when there is one. The avatar loads from headsmall, with the default contact
 * drawable as fallback.
 */
package app.raldelin.io.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.entity.Login;

import com.app.base.image.ImgLoadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ChooseContactAda extends BaseQuickAdapter<Login, BaseViewHolder> {

    public ChooseContactAda(@Nullable List<Login> data) {
        super(R.layout.ada_search_session, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Login login) {
        // In this adapter library, setGone(id, false) makes the view GONE and true makes it
        // VISIBLE.
        helper.setGone(R.id.checkperson, false);
        helper.setGone(R.id.headerimage, false);
        helper.setGone(R.id.username, true);
        helper.setGone(R.id.singleImg, true);

        // For example, nickname "Ann" with remark "boss" shows "Ann(boss)". An empty or null
        // remark shows the nickname alone.
        if (TextUtils.isEmpty(login.remark)) {
            helper.setText(R.id.username, login.nickname);
        } else {
            helper.setText(R.id.username, login.nickname + "(" + login.remark + ")");
        }
        ImgLoadUtils.loadDefaleId(mContext, (ImageView) helper.getView(R.id.singleImg), login.headsmall, R.drawable.contact_default_header);
    }
}
