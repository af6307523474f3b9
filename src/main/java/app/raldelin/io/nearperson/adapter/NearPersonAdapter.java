/*
 * Renders nearby people as rows with an avatar, a gender icon, a nickname, a friend badge, a
 * distance label and an optional signature. getView reads each NearPerson through its getters and
 * hands the distance to CommonUtil.conversionDis for formatting. getDistance holds its own
 * bucketing of a metre count into labels built from string resources. The list passed in must be
 * non-null, because getCount calls size() on it directly.
 */
package app.raldelin.io.nearperson.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.nearperson.entity.NearPerson;
import app.raldelin.io.utils.CommonUtil;

import com.app.base.image.ImgLoadUtils;

import java.util.ArrayList;

public class NearPersonAdapter extends BaseAdapter {
    private ArrayList<NearPerson> arrayList;
    private Context context;

    public NearPersonAdapter(Context context, ArrayList<NearPerson> arrayList) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_near_person, null);
            holder = new ViewHolder();
            holder.head_img = convertView.findViewById(R.id.head_img);
            holder.gender = convertView.findViewById(R.id.gender);
            holder.name = convertView.findViewById(R.id.name);
            holder.isfriend = convertView.findViewById(R.id.isfriend);
            holder.distance = convertView.findViewById(R.id.distance);
            holder.signature = convertView.findViewById(R.id.signature);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // default_user is passed to the loader as the default image for the avatar.
        ImgLoadUtils.loadDefaleId(context,holder.head_img,arrayList.get(position).getHeadsmall(),R.mipmap.default_user);
        // Gender "0" selects the male icon and "1" the female icon; getGender() must be non-null,
        // since equals is called on it.
        if (arrayList.get(position).getGender().equals("0")){
            holder.gender.setImageResource(R.drawable.sex_man);
        }else if(arrayList.get(position).getGender().equals("1")){
            holder.gender.setImageResource(R.drawable.sex_woman);
        }
        holder.name.setText(arrayList.get(position).getNickname());
        // Status "1" shows the friend badge and any other value hides it, which also clears a
        // badge left visible by a recycled row.
        if (arrayList.get(position).getStatus().equals("1")){
            holder.isfriend.setVisibility(View.VISIBLE);
        }else {
            holder.isfriend.setVisibility(View.GONE);
        }
        holder.distance.setText(CommonUtil.conversionDis(arrayList.get(position).getDistance()));

        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the signature
        // instead of leaving a blank line.
        if (TextUtils.isEmpty(arrayList.get(position).getSign())){
            holder.signature.setVisibility(View.GONE);
        }else {
            holder.signature.setVisibility(View.VISIBLE);
            holder.signature.setText(arrayList.get(position).getSign());
        }
        return convertView;
    }

    /**
     * Turns a metre count given as text into a label; null yields "", and text that is not numeric
     * makes Double.valueOf throw NumberFormatException.
     */
    private String getDistance(String distance) {
        if (distance != null) {
            double m = Double.valueOf(distance);
            // Exactly zero is shown as within 1 metre.
            if (0 == m) {
                return context.getResources().getString(R.string.within) + " 1 " + context.getResources().getString(R.string.meters);
            } else if (0 < m && m < 1000) {
                return m + context.getResources().getString(R.string.meters_new);
            } else if (1000.0 <= m && m < 2000.0) {
                return context.getResources().getString(R.string.within) + " 2 " + context.getResources().getString(R.string.kilometers);
            } else if (2000.0 <= m && m < 3000.0) {
                return context.getResources().getString(R.string.within) + " 3 " + context.getResources().getString(R.string.kilometers);
            } else if (3000.0 <= m && m < 4000.0) {
                return context.getResources().getString(R.string.within) + " 4 " + context.getResources().getString(R.string.kilometers);
            } else if (4000.0 <= m && m < 5000.0) {
                return context.getResources().getString(R.string.within) + " 5 " + context.getResources().getString(R.string.kilometers);
            } else if (5000.0 <= m && m < 6000.0) {
                return context.getResources().getString(R.string.within) + " 6 " + context.getResources().getString(R.string.kilometers);
            } else if (6000.0 <= m && m < 7000.0) {
                return context.getResources().getString(R.string.within) + " 7 " + context.getResources().getString(R.string.kilometers);
            } else if (7000.0 <= m && m < 8000.0) {
                return context.getResources().getString(R.string.within) + " 8 " + context.getResources().getString(R.string.kilometers);
            } else if (8000.0 <= m && m < 9000.0) {
                return context.getResources().getString(R.string.within) + " 9 " + context.getResources().getString(R.string.kilometers);
            } else if (9000.0 <= m && m < 10000.0) {
                return context.getResources().getString(R.string.within) + " 10 " + context.getResources().getString(R.string.kilometers);
            } else {
                // From 10000 on, the int cast truncates the kilometre count, so 12345 gives 12.
                return (int) (m / 1000) + " " + context.getResources().getString(R.string.kilometer);
            }
        } else {
            return "";
        }

    }

    /**
     * Static, so holders keep no reference to the adapter; each field caches one view from
     * adapter_near_person.
     */
    static final class ViewHolder {
        ImageView head_img;
        ImageView gender;
        TextView name;
        TextView isfriend;
        TextView distance;
        TextView signature;
    }
}
