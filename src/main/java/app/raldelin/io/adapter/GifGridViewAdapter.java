/*
 * Backs a grid of favourite GIFs in which each cell is a square ImageView one fifth of the screen
 * wide. Each cell also has a delete badge whose visibility follows getIsShow() and whose image
 * follows getIsSelect(). Views are recycled through a Holder stored as the view's tag. The GIF
 * itself is loaded by ImgLoadUtils from getGifpath(), with a waiting placeholder.
 */
package app.raldelin.io.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.raldelin.io.R;
import app.raldelin.io.entity.GifFavorite;

import com.app.base.image.ImgLoadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GifGridViewAdapter extends BaseAdapter{
	private Context mcontext = null;
	private  List<GifFavorite> giflist ;
	private Map<String, Bitmap> mapBitmapCache;
	private int width;
	/**
	 * The caller's list is kept by reference, so toggling isShow or isSelect on its items and then
	 * calling notifyDataSetChanged updates the badges.
	 */
	public GifGridViewAdapter(Context mcontext,List<GifFavorite> giflist) {
		this.mcontext = mcontext;
		this.giflist = giflist;
		mapBitmapCache = new HashMap<String, Bitmap>();
		Obtainwidth();
	}




	/**
	 * 获取屏幕宽，除5
	 */
	@SuppressWarnings("deprecation")
	private void Obtainwidth(){
		// Reads the display once, at construction; a 1080-pixel-wide screen, for example, gives
		// cells of 216 by 216. Integer division drops any remainder, and the value is not
		// recomputed later.
		WindowManager windowManager = (WindowManager) 
				mcontext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		width = display.getWidth()/5;
	}
	
	@Override
	public int getCount() {
		return giflist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the GifFavorite.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		
		if(convertView==null){
			convertView = LayoutInflater.from(mcontext).
					inflate(R.layout.activity_my_gif_expression_library_gridview_item, null);
			holder = new Holder();
			holder.setGif_imageview((ImageView) convertView.findViewById(R.id.gif_imageview));
			holder.setGif_isdel((ImageView)convertView.findViewById(R.id.gif_isdel));
			// The square size is only applied when a cell is first inflated; recycled cells keep
			// the size they already have.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);
			holder.getGif_imageview().setLayoutParams(lp);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// Both badge properties are reset on every bind, because a recycled cell still shows the
		// previous item's state.
		if (giflist.get(position).getIsShow()) {
			holder.getGif_isdel().setVisibility(View.VISIBLE);
		}else {
			holder.getGif_isdel().setVisibility(View.GONE);
		}
		if (giflist.get(position).getIsSelect()) {
			holder.getGif_isdel().setImageResource(R.drawable.gif_isdel_yes);
		}else {
			holder.getGif_isdel().setImageResource(R.drawable.gif_isdel_no);
		}
		ImgLoadUtils.loadGifId(mcontext,holder.getGif_imageview(),
				giflist.get(position).getGifpath(),R.drawable.gif_waiting);


		return convertView;
	}
	private class Holder{
		private ImageView gif_imageview;
		private ImageView gif_isdel;
		public ImageView getGif_imageview() {
			return gif_imageview;
		}
		public void setGif_imageview(ImageView gif_imageview) {
			this.gif_imageview = gif_imageview;
		}
		public ImageView getGif_isdel() {
			return gif_isdel;
		}
		public void setGif_isdel(ImageView gif_isdel) {
			this.gif_isdel = gif_isdel;
		}
		
	}

}
