/*
 * Renders the list of FoundEntity rows in one of two layouts chosen by row type. NOR rows show a
 * right-hand avatar and a small or large red dot, and other rows show a near icon with a count
 * badge. getView inflates a layout only when it gets no recycled view and caches its child views
 * in a ViewHolder stored as the view's tag. On every call, fresh or recycled, it then rebinds the
 * icon, title, type-specific right side, theme colours, background, shadow and text size.
 * getItemViewType and getViewTypeCount make the list hand back only recycled views of the same
 * layout, so the tagged holder always has the fields that type needs.
 */
package app.raldelin.io.ui.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.raldelin.io.R;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.main.entity.FoundEntity;
import app.raldelin.io.ui.main.entity.FoundType;
import app.raldelin.io.widget.ShadowLayout;
import app.raldelin.io.widget.image.CircleImageView;

import com.app.base.image.ImgLoadUtils;

import java.util.ArrayList;

import q.rorbin.badgeview.QBadgeView;

public class FoundAdapter extends BaseAdapter {

	private String TAG = "FoundAdapter";
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<FoundEntity> foundEntityList;
	/**
	 * Shared by all rows and reassigned each time a non-NOR row view is created, so it only points
	 * at the most recent badge; each holder keeps its own reference in nearBadge.
	 */
	private QBadgeView nearQBview;
	
	/**
	 * Theme lookup taken once in the constructor and used for the title colour in getView.
	 */
	private ThemeResourceHelper helper;
	
	public FoundAdapter(Context ctx,ArrayList<FoundEntity> foundEntityList){
		mContext = ctx;
		this.foundEntityList = foundEntityList;
		mInflater = LayoutInflater.from(ctx);
		helper = ThemeResourceHelper.getInstance(mContext);
	}
	
	
	@Override
	public int getCount() {
		// A null list reports zero rows, so getItem and getView are not reached for it even though
		// they do not check for null.
		return foundEntityList == null ? 0 : foundEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return foundEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids are not stable when the list is reordered.
		return position;
	}
	

	  @Override
	  public int getItemViewType(int position) {
		  // NOR maps to 0 and every other value, including a null type, maps to 1, the same split
		  // that createView and getView use.
		  return foundEntityList.get(position).getType() == FoundType.NOR ? 0 : 1;
	  }

	  @Override
	  public int getViewTypeCount() {
	    // Must equal the number of distinct values from getItemViewType, or the list could pass a
	    // NOR view to a near row and the holder would have null fields for that type.
	    return 2;
	  }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View ret = convertView;
        if (convertView == null) {
        	 holder = new ViewHolder();
            ret = createView(position);
            holder.found_item_ll = (LinearLayout) ret.findViewById(R.id.found_item_ll);
            holder.img_IV = (ImageView) ret.findViewById(R.id.found_item_iv);
            holder.title_TV = (TextView) ret.findViewById(R.id.found_item_tv);
            holder.shadowLayout = (ShadowLayout) ret.findViewById(R.id.shadow_layout);
            // The holder fields are filled only for the row's own layout, so NOR holders have no
            // badge and near holders have no avatar views.
            if (foundEntityList.get(position).getType() == FoundType.NOR) {
                holder.circleImageView = (CircleImageView) ret.findViewById(R.id.found_item_right_cv);
                holder.img_Red = (ImageView) ret.findViewById(R.id.found_item_right_new_msg);
                holder.img_big_red = (ImageView) ret.findViewById(R.id.friends_loop_found_icon2);
                holder.right_framelayout = (FrameLayout) ret.findViewById(R.id.right_frame);
            } else {
                holder.img_near_tv_bg = (ImageView) ret.findViewById(R.id.found_item_near_icon);
                holder.img_foot = (ImageView) ret.findViewById(R.id.foot_icon);
                // The badge is kept in the holder and is bound to this row's
                // near icon.
                nearQBview =  new QBadgeView(mContext);
                nearQBview.bindTarget(holder.img_near_tv_bg);
                nearQBview.setBadgeTextSize(8,true);
                holder.nearBadge = nearQBview;
            }
            ret.setTag(holder);
        } else {
        	holder = (ViewHolder) ret.getTag();
        }
        // This binding runs for recycled views too, so every branch below sets each view it
        // touches to avoid showing a previous row's state.
        FoundEntity foundEntity = foundEntityList.get(position);
        holder.img_IV.setImageDrawable(foundEntity.getImgSrc());
        holder.title_TV.setText(foundEntity.getTitile());
        if (foundEntity.getType() == FoundType.NOR) {
            holder.right_framelayout.setVisibility(foundEntity.isShowRightImg() ? View.VISIBLE :View.GONE);
            // Only-red mode hides the avatar and small dot and shows the large dot instead.
            if (foundEntity.isOnlyShowRed()){
                holder.circleImageView.setVisibility(View.GONE);//隐藏右侧的朋友头像
                holder.img_Red.setVisibility(View.GONE);//隐藏小红点
                holder.img_big_red.setVisibility(View.VISIBLE);//显示大红点
            }else {
                // The avatar URL is loaded only when the right frame is visible and the URL is
                // non-empty; otherwise the default header is set explicitly, so a recycled view
                // does not keep an earlier avatar.
                if (holder.right_framelayout.getVisibility()== View.VISIBLE && (foundEntity.getRightImgSrc()!=null && !foundEntity.getRightImgSrc().equals("")))
                    ImgLoadUtils.loadDefaleId(mContext, holder.circleImageView,
                            foundEntity.getRightImgSrc(), R.drawable.contact_default_header);
                else holder.circleImageView.setImageResource(R.drawable.contact_default_header);

                holder.circleImageView.setVisibility(View.VISIBLE);
                holder.img_Red.setVisibility(View.VISIBLE);
                holder.img_big_red.setVisibility(View.GONE);
            }
        } else {
            // When the count is hidden, the badge is set to 0 rather than left alone, so a
            // recycled near row does not keep an older number.
            holder.img_near_tv_bg.setVisibility(foundEntity.isShowCount() ? View.VISIBLE : View.GONE);
            if (foundEntity.isShowCount())
                holder.nearBadge.setBadgeNumber(foundEntity.getCount());
            else holder.nearBadge.setBadgeNumber(0);

        }
        // The text colour comes from the theme attribute, with the theme_text_color resource as
        // the fallback value.
        holder.title_TV.setTextColor(helper.getColorByAttr(R.attr.theme_text_color,mContext.getResources().getColor(R.color.theme_text_color)));
        holder.found_item_ll.setBackground(ContextCompat.getDrawable(mContext,R.drawable.radius_item));
        holder.shadowLayout.setShadowColor(ThemeResourceHelper.getInstance(mContext).getColorByAttr(R.attr.shadow_circle));

        // The stored font setting maps 0, 1, 2 and 3 to 14, 16, 18 and 20 sp; for example, setting
        // 2 gives 18. Any other value leaves the size unchanged, which on a recycled view is
        // whatever size it had before.
        switch (getFontSize()){
            case 0:
                holder.title_TV.setTextSize(14);
                break;
            case 1:
                holder.title_TV.setTextSize(16);
                break;
            case 2:
                holder.title_TV.setTextSize(18);
                break;
            case 3:
                holder.title_TV.setTextSize(20);
                break;
            default:
                break;
        }
        return ret;
	}
	
    /**
     * Picks the same layout split as getItemViewType and inflates it without a parent.
     */
    private View createView(int position) {
    	return foundEntityList.get(position).getType() == FoundType.NOR ? mInflater.inflate(R.layout.frament_found_lv_item, null)
    	 : mInflater.inflate(R.layout.frament_found_lv_near_item, null);
    }
    
	/**
	 * Public entry point that refreshes every visible row through notifyDataSetChanged.
	 */
	public void notifyUI() {
		notifyDataSetChanged();
	}

	/**
	 * Cached child views of one row view; near_count is never assigned in getView.
	 */
	class ViewHolder {
		private LinearLayout found_item_ll;
		private ImageView img_IV;
         private TextView title_TV;
         private ImageView img_Red;
         private ImageView  img_big_red;//大红点
         private CircleImageView circleImageView;
         private TextView near_count;
         private ImageView img_near_tv_bg;//人的轮廓及记录的数量
         private ImageView img_foot;
         private FrameLayout right_framelayout;
         private ShadowLayout shadowLayout;
         private QBadgeView nearBadge;
    }

    /*
     * 获取本地字体设置
     */
    private int getFontSize(){
        // Read from the app-wide device settings on every getView call, so a changed font setting
        // applies on the next redraw.
        return BMapApiApp.getInstance().getDeviceSpInfo().getFontSize();
    }

}
