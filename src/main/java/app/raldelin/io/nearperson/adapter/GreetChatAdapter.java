/*
 * Binds a list of chat entries to list rows, each row showing the entry's name followed by a colon
 * and then its content text. getCount treats a null list as empty, while getItem and getView index
 * the list directly, so they are only reached when the list is non-null. Rows are recycled through
 * a ViewHolder stored in the view tag.
 */
package app.raldelin.io.nearperson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.nearperson.entity.ContentEntitiy;

import java.util.ArrayList;

public class GreetChatAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ContentEntitiy> contentEntitiys;

    public GreetChatAdapter(Context context, ArrayList<ContentEntitiy> arrayList) {
        this.mContext = context;
        this.contentEntitiys = arrayList;
    }

    @Override
    public int getCount() {
        return contentEntitiys == null ? 0 : contentEntitiys.size();
    }

    @Override
    public Object getItem(int position) {
        return contentEntitiys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the layout_* attributes on the root of lv_item_greet_chat are
            // ignored, and the list view supplies layout params when it adds the row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_item_greet_chat, null, false);
            holder = new ViewHolder();
            holder.tv_obj = (TextView) convertView.findViewById(R.id.tv_obj);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A name "x" shows as "x:", so the content in the second view reads as what x said.
        holder.tv_obj.setText(contentEntitiys.get(position).name + ":");
        holder.tv_content.setText(contentEntitiys.get(position).content);
        return convertView;
    }

    class ViewHolder {
        TextView tv_obj, tv_content;
    }
}
