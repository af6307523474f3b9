/*
 * Feeds a list of greetings into rows that show a round avatar, the sender's name and the text of
 * the sender's most recent message. Each GreetEntity carries its own contentList of messages, and
 * the row takes the last element as the latest one. Views are cached in a ViewHolder kept in the
 * row's tag, so recycled rows skip the findViewById lookups.
 */
package app.raldelin.io.nearperson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.nearperson.entity.GreetEntity;
import app.raldelin.io.widget.image.CircleImageView;

import com.app.base.image.ImgLoadUtils;

import java.util.ArrayList;

public class NearGreetAdapter extends BaseAdapter{

    private Context               mContext;
    private ArrayList<GreetEntity> greetList;

    public NearGreetAdapter(Context context, ArrayList<GreetEntity> arrayList) {
        this.mContext = context;
        this.greetList = arrayList;
    }

    @Override
    public int getCount() {
        return greetList == null ? 0 : greetList.size();
    }

    @Override
    public Object getItem(int position) {
        return greetList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating against parent without attaching keeps the layout params declared on the
            // root and leaves adding the row to the list itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_near_greet, parent, false);
            holder.circleImageView = (CircleImageView) convertView.findViewById(R.id.head_img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // contact_default_header is passed to the loader as the default drawable for the avatar.
        ImgLoadUtils.loadDefaleId(mContext, holder.circleImageView,greetList.get(position).headsmall, R.drawable.contact_default_header);
        holder.name.setText(greetList.get(position).name);
        // Uses index size() - 1, so a list of three messages shows the third one; contentList must
        // be non-empty, since an empty list makes get(-1) throw.
        holder.content.setText(greetList.get(position).contentList.get(greetList.get(position).contentList.size() - 1).content);
        return convertView;
    }

    class ViewHolder {
        private CircleImageView circleImageView;
        private TextView name;
        private TextView content;
    }
}
