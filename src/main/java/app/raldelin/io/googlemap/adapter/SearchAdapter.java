/*
 * Draws TargetEntity autocomplete results as two-line rows: the primary text on top and the full
 * address below. The list is kept by reference, so the owner changes its contents and then calls
 * notifyDataSetChanged to redraw. `mTag` is set through setPriTag and used only in a log line.
 */
package app.raldelin.io.googlemap.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.googlemap.entity.TargetEntity;

import java.util.List;

public class SearchAdapter extends BaseAdapter
{
    private Context mContext;
    private List<TargetEntity> targetEntityList;
    /**
     * Starts as an empty string, so the log in getView never prints null before setPriTag is
     * called.
     */
    private String mTag="";

    public SearchAdapter(Context c, List<TargetEntity> targetEntityList)
    {
        mContext = c;
        this.targetEntityList=targetEntityList;
    }
    public void setPriTag(String tag){
        this.mTag=tag;
    }
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, which keeps getItem and getView from being called on it.
        return targetEntityList==null?0:targetEntityList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return targetEntityList.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup view)
    {
        View v = convertView;
        MyHolder holder;
        // New rows are inflated without a parent and their two text views cached in a holder tag;
        // recycled rows reuse that holder.
        if (convertView == null) {
            holder=new MyHolder();
            v = LayoutInflater.from(mContext).inflate(R.layout.adapter_google_search,null,false);
            holder.item_google_search_pri=(TextView) v.findViewById(R.id.item_google_search_pri);
            holder.item_google_search_address=(TextView) v.findViewById(R.id.item_google_search_address);
            v.setTag(holder);
        }
        else {
            holder = (MyHolder) v.getTag();
        }

        // The primary text from the prediction becomes the bold-line title; the full text goes
        // into the address line.
        String laleName=targetEntityList.get(position).getPrimary();
        Log.e("适配器", "getView: "+mTag );
        holder.item_google_search_pri.setText(laleName);
        holder.item_google_search_address.setText(targetEntityList.get(position).getAddress());
        return v;
    }

    class MyHolder{
        TextView item_google_search_pri;
        TextView item_google_search_address;
    }
}
