/*
 * ListView adapter for the same SubPubMsgBean rows and item_msg_public_sub layout as SubPubMsgAda.
 * It keeps a view holder in each row's tag, so recycled rows skip findViewById.
 */
package app.raldelin.io.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.adapter.chat.msgbean.SubPubMsgBean;

import com.app.base.image.ImgLoadUtils;

import java.util.List;

public class SubPubMsgListAda extends BaseAdapter{
    private Context context;
    private List<SubPubMsgBean> data;
    public SubPubMsgListAda(Context context,List<SubPubMsgBean> data){
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return data==null?0:data.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end, and any position when data is null, yield null instead of
        // throwing; a negative position still reaches data.get.
        return data==null?null:position<data.size()?data.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when the list view offers no recycled one. The holder is
        // stored as the view's tag so that the else branch can reuse the views already looked up.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_msg_public_sub, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Unlike getItem, this reads data directly, so it relies on position being below getCount.
        SubPubMsgBean item = data.get(position);
        viewHolder.title.setText(item.getTitle() == null ? "" : item.getTitle());
        ImgLoadUtils.load(context, viewHolder.img, item.getImg_url(), R.drawable.image_progresstext_error_chat);

        return convertView;
    }

    class ViewHolder {
        TextView title;
        ImageView img;
    }
}
