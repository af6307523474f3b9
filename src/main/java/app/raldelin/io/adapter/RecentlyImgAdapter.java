/*
 * Shows picture thumbnails in a BaseQuickAdapter list whose row layout the caller chooses, and
 * marks video entries with an overlay icon.
 */
package app.raldelin.io.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.entity.Picture;

import com.app.base.image.ImgLoadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class RecentlyImgAdapter extends BaseQuickAdapter<Picture, BaseViewHolder> {

	private Context context;

	public RecentlyImgAdapter(int layoutResId, @Nullable List<Picture> data, Context context) {
		super(layoutResId, data);
		this.context = context;
	}

	@Override
	protected void convert(BaseViewHolder helper, Picture item) {
		// A '#' in the thumbnail url marks a video
		if (item.smallUrl.indexOf("#") != -1) {
			helper.getView(R.id.iv_video).setVisibility(View.VISIBLE);
		} else {
			// Rows are hidden explicitly because a recycled holder may still show the icon from an
			// earlier video row.
			helper.getView(R.id.iv_video).setVisibility(View.GONE);
		}
		// Loads smallUrl into iv_recently through ImgLoadUtils, using the context given at
		// construction and passing image_progresstext as the drawable id.
		ImgLoadUtils.loadDefaleId(context,(ImageView) helper.getView(R.id.iv_recently), item.smallUrl,R.drawable.image_progresstext);
	}

}
