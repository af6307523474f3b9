/*
 * Shows AddImage entries as cells of an image and a name, and registers each image as a clickable
 * child view.
 */
package app.raldelin.io.adapter.chat;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.ui.chat.AddImage;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ChatAddAdapter extends BaseQuickAdapter<AddImage, BaseViewHolder> {

    public ChatAddAdapter(@Nullable List<AddImage> data) {
        super(R.layout.chat_add_item, data);
    }
    @Override
    public int getItemCount() {
        // Always reports at least five rows: with two items the count is 5, so positions 2 to 4
        // have no backing entry.
        return super.getItemCount() < 5 ? 5 : super.getItemCount();
    }

    @Nullable
    @Override
    public AddImage getItem(int position) {
        return super.getItem(position);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddImage item) {
        // Positions without a backing entry arrive here with a null item and are left unbound.
        if (item == null) {
            return;
        }
        helper.setImageDrawable(R.id.chat_add_image, item.imageUrl);
        helper.setText(R.id.chat_add_text, item.addname);
        helper.addOnClickListener(R.id.chat_add_image);
    }
}
