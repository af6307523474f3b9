/*
 * Lists friend requests from NewFriendItem records, each with an avatar, a name, a contact-name
 * line and an action button whose look depends on the request type. Type 1 shows a gray has-added
 * label and type 3 shows a green accept button. Taps on the button go to a ButtonClickListener set
 * through setClickListener, and only for type 3 items. The callback carries the row position so
 * the caller can find the item in its own list.
 */
package app.raldelin.io.nearperson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.greendao.NewFriendItem;

import com.app.base.image.ImgLoadUtils;

import java.util.List;

public class NearPersonMessageAdapter extends BaseAdapter {
    private Context context;
    private List<NewFriendItem> arrayList;

    public void setClickListener(ButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Null until setClickListener is called; the click handler reads it at click time, so a
     * listener set after rows are bound still takes effect.
     */
    private ButtonClickListener clickListener;

    /**
     * Callback for the accept button, where position is the adapter index of the row that was
     * tapped.
     */
    public interface ButtonClickListener{
        void onButtonClick(int position);
    }

    public NearPersonMessageAdapter(Context context, List<NewFriendItem> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_near_msg, null);
            holder = new ViewHolder();
            holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            // The contact-name line goes into the view with id distance in adapter_near_msg.
            holder.msg = (TextView) convertView.findViewById(R.id.distance);
            holder.accept = (TextView) convertView.findViewById(R.id.text_accept);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImgLoadUtils.loadDefaleId(context, holder.head_img, arrayList.get(position).headsmall, R.drawable.contact_default_header);
        final NewFriendItem newFriendItem = arrayList.get(position);
        holder.name.setText(arrayList.get(position).name);
        // Strips "amp;" so an escaped "A&amp;B" shows as "A&B". contactName must be non-null.
        holder.msg.setText(arrayList.get(position).contactName.replace("amp;", ""));

        switch (newFriendItem.type) {
            case 1:
                holder.accept.setText(R.string.has_added);
                holder.accept.setBackgroundResource(R.drawable.btn_gray_shape);
                break;
            case 3:
                holder.accept.setText(R.string.accept);
                holder.accept.setBackgroundResource(R.drawable.btn_green_shape);
                break;
        }

        // A new listener is set on every bind, so a recycled button reports the current position
        // and item rather than the ones it was first built for.
        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on type 1 items do nothing, even though the button still receives clicks.
                if (clickListener != null && newFriendItem.type == 3) {
                    clickListener.onButtonClick(position);
                }
            }
        });
        return convertView;
    }

    static final class ViewHolder {
        ImageView head_img;
        TextView name;
        TextView msg;
        TextView accept;
    }
}
