/*
 * Emoji and GIF picker panel. A ViewPager shows the pages of every category in the Animation list
 * one after another, and each category adds getPagerConut() pages. A bottom strip has one icon per
 * category, and a row of dots marks the page within the current category. Paging, strip taps and
 * dots are kept in step through mSelectedPoint (category index) and viewPagerSelected (global page
 * index). Pages are inflated up front but filled only once their grid has been laid out. A
 * background timer thread detects long presses and posts SHOW_POP to the handler, which shows a
 * popup preview that later touch moves keep updating. setAnimationList must be called before the
 * panel is used.
 */
package app.raldelin.io.chatui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.raldelin.io.R;
import app.raldelin.io.animation.Animation;
import app.raldelin.io.animation.AnimationCallbalk;
import app.raldelin.io.animation.AnimationEmoji;
import app.raldelin.io.entity.MovingPic;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.mine.EmotionStoreActivity;

import com.app.base.image.ImgLoadUtils;
import com.app.base.utils.toast.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EmojiLayout extends LinearLayout implements ViewPager.OnPageChangeListener {
	private Context mContext;
	private ViewPager viewPager;
	private MyTypePagerAdapter adapter;
	private EmojiGridAdapter viewPagerSelectedAdapter;
	private ArrayList<View> pageList;
	private List<Animation> animationList;
	private AnimationCallbalk animationCallbalk;
	private LayoutInflater inflater;
	private HorizontalScrollView scrollview;
	private LinearLayout.LayoutParams imageParms;
	private LinearLayout.LayoutParams circleParams;
	private LinearLayout scroll_linearLayou;
	private LinearLayout circle_layout;
	public LinearLayout emojiLayout_down_layout;
	private View vBline;
	private ImageView image_add;
	private int grideWidthPixels;
	private int grideHeightPixels;
	private int imageWidth;
	private int imageHeight;
	private int imagePaddingRight;
	private int circleMargin;
	private int circleWidth;
	private int mLastMotionX;
	private int mLastMotionY;
	/**
	 * viewPagerSelected is the global ViewPager page, mSelectedPoint is the category index in the
	 * bottom strip, and mSelectedTypePoint is the page index inside that category.
	 */
	private int viewPagerSelected = 0;
	private int mSelectedPoint = 0;
	private int mSelectedTypePoint = 0;
	/**
	 * Milliseconds the timer thread sleeps before a touch counts as a long press.
	 */
	private int longTouchTime = 800;
	private boolean isChangeImageView = false;
	/**
	 * Distance in raw screen pixels, measured from the ACTION_DOWN point, beyond which a move
	 * either cancels the long-press timer or drives the preview.
	 */
	private static final int TOUCH_SLOP = 20;
	private Thread longTouchThread;
	private MyGifWindow gifWindow;
	public static final int SHOW_POP = 100;
	/**
	 * Set to true by the timer thread once longTouchTime has passed, and cleared on each
	 * ACTION_DOWN and on ACTION_UP after a long press.
	 */
	private boolean isLongTouch = false;
	private int imagePaddingTop;
	ThemeResourceHelper helper;
	/**
	 * Built without a Looper argument, so it runs on the thread that creates the view; it receives
	 * SHOW_POP from the long-touch thread and moves the preview work onto that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SHOW_POP) {
				GridView gridView = null;
				if (null != adapter) {
					// instantiateItem stores each page's GridView as the page's tag; before the
					// page is instantiated the tag is null, so no preview is shown.
					gridView = (GridView) adapter.getView(viewPagerSelected).getTag();
				}
				if (gridView != null) {
					// Kept in a field so that later ACTION_MOVE events during the same long press
					// can call showPop again with the same grid's lists.
					viewPagerSelectedAdapter = (EmojiGridAdapter) gridView.getAdapter();
					showPop(mLastMotionX, mLastMotionY, viewPagerSelectedAdapter.getImageViewList(),
							viewPagerSelectedAdapter.getImageUrlList());
				}
			}
		}
	};

	/**
	 * Only this constructor stores mContext and calls init, so the layout and sizes exist only for
	 * views inflated from XML.
	 */
	public EmojiLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	/**
	 * Leaves mContext and every view field null because init is not called.
	 */
	public EmojiLayout(Context context) {
		super(context);
	}

	private void init() {
		helper = ThemeResourceHelper.getInstance(mContext);
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.emoji_new_layout, this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.addOnPageChangeListener(this);
		emojiLayout_down_layout = (LinearLayout) findViewById(R.id.emojiLayout_down_layout);
		vBline = findViewById(R.id.VBline);
		scroll_linearLayou = (LinearLayout) findViewById(R.id.scroll_linearLayou);
		scrollview = (HorizontalScrollView) findViewById(R.id.scrollview);
		circle_layout = (LinearLayout) findViewById(R.id.circle_layout);
		image_add = (ImageView) findViewById(R.id.image_one);
		// Full screen width in pixels; every size below is derived from it.
		grideWidthPixels = mContext.getResources().getDisplayMetrics().widthPixels;

		// Six icons fit across the strip. For 1080 px: imageWidth = 179, imageHeight = 107,
		// imagePaddingRight = 89 − 53 = 36, so the drawable area is 179 − 72 = 107 wide, the same
		// as its height.
		imageWidth = grideWidthPixels / 6 - 1;
		imageHeight = imageWidth * 3 / 5;
		imagePaddingTop = 0;
		imagePaddingRight = imageWidth / 2 - imageHeight / 2;

		imageParms = new LinearLayout.LayoutParams(imageWidth, imageHeight);
		// The 1 px right margin leaves a thin gap between strip icons.
		imageParms.setMargins(0, 0, 1, 0);

		// For 1080 px: circleWidth = 1080/20/3 = 18 and circleMargin = 13.
		circleWidth = grideWidthPixels / 20 / 3;
		circleMargin = circleWidth * 3 / 4;
		circleParams = new LinearLayout.LayoutParams(circleWidth, circleWidth);
		circleParams.setMargins(circleMargin, 0, circleMargin, 0);

		image_add.setLayoutParams(imageParms);
		image_add.setPadding(imagePaddingRight, imagePaddingTop, imagePaddingRight, imagePaddingTop);
		image_add.setScaleType(ImageView.ScaleType.FIT_XY);
		image_add.setBackgroundResource(R.drawable.item_bg);
		// The fixed add tile opens EmotionStoreActivity.
		image_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(mContext, EmotionStoreActivity.class);
				mContext.startActivity(in);
			}
		});
	}

	/**
	 * Returns 0 only on API 23 and above when write-storage permission is not granted, and 1
	 * otherwise.
	 */
	private int checkPermission() {
		if (Build.VERSION.SDK_INT >= 23) {
			String[] storagePersimmions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
			if (ContextCompat.checkSelfPermission(mContext, storagePersimmions[0]) !=
					PackageManager.PERMISSION_GRANTED) {
				return 0;
			}
		}
		return 1;
	}

	/**
	 * 权限检测
	 *
	 * @param context
	 * @param permissions
	 * @return true 有权限，false 无权限
	 */
	public static boolean hasPermission(@NonNull Context context, @NonNull List<String> permissions) {
		// Below API 23, permissions are granted at install time. An empty list also returns true.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		for (String permission : permissions) {
			// Permissions that map to no app op are skipped. A permission fails if its op is
			// MODE_IGNORED or if the runtime check is not granted.
			String op = AppOpsManagerCompat.permissionToOp(permission);
			if (op == null || op.equals("")) {
				continue;
			}
			if (AppOpsManagerCompat.noteProxyOp(context, op, context.getPackageName()) ==
					AppOpsManagerCompat.MODE_IGNORED) {
				return false;
			}
			if (ContextCompat.checkSelfPermission(context, permission) !=
					PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	// 设置下面滚动图片
	private void makeScrollImage(int point) {
		// Rebuilds the strip with one icon per category and highlights the icon at index point.
		scroll_linearLayou.removeAllViews();
		for (int i = 0; i < animationList.size(); i++) {
			final int setSelector = i;

			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(imageParms);
			imageView.setPadding(imagePaddingRight, imagePaddingTop, imagePaddingRight, imagePaddingTop);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			if (i == point) {
				imageView.setBackgroundColor(helper.getColorByAttr(R.attr.item_bg_pressed, getResources().getColor(R.color.item_bg_pressed)));
			} else {
				imageView.setBackgroundColor(helper.getColorByAttr(R.attr.item_bg_normal, getResources().getColor(R.color.item_bg_normal)));
			}
			// The "emoji" and "favorite" categories use built-in drawables; every other category
			// loads its gif_cover image.
			if ((animationList.get(i).id != null) && (animationList.get(i).id.equals("emoji"))) {
				imageView.setImageResource(R.drawable.emoji_type_smail);
			} else if ((animationList.get(i).id != null) && (animationList.get(i).id.equals("favorite"))) {
				imageView.setImageResource(R.drawable.emoji_type_favorite);
			} else {
				ImgLoadUtils.loadGifId(mContext, imageView, animationList.get(i).gif_cover, R.drawable.gif_waiting);
			}

			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					List<String> permission = new ArrayList<>();
					permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					// Switching category requires storage permission; without it a toast is shown
					// and nothing changes.
					if (checkPermission() == 0 || !hasPermission(mContext, permission)) {
						ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.permission_storage_check_fial));
						return;
					}
					// Tapping the category that is already selected does nothing.
					if (setSelector == mSelectedPoint) {
						return;
					}
					int nowPoint = mSelectedPoint;
					mSelectedPoint = setSelector;
					notifyScrollImage(nowPoint, mSelectedPoint);

					// Sums the page counts of earlier categories to find the first page of the
					// tapped one. With counts [3,2,4], tapping index 2 gives page 5.
					int pageNum = 0;
					for (int j = 0; j < animationList.size(); j++) {
						if (setSelector != j) {
							pageNum = pageNum + animationList.get(j).getPagerConut();
						} else {
							break;
						}
					}

					// Jumps without animation; any exception from the pager is swallowed.
					try {
						viewPager.setCurrentItem(pageNum, false);
					} catch (Exception e) {
					}
				}
			});

			scroll_linearLayou.addView(imageView);
		}
	}

	// 改变图片背景
	private void notifyScrollImage(int prePoint, int nowPoint) {
		// Callers always pass mSelectedPoint as nowPoint, so the icon highlighted here is the one
		// brought into view below.
		scroll_linearLayou.getChildAt(prePoint).setBackgroundColor(helper.getColorByAttr(R.attr.item_bg_normal,
				mContext.getResources().getColor(R.color.item_bg_normal)));
		scroll_linearLayou.getChildAt(nowPoint).setBackgroundColor(helper.getColorByAttr(R.attr.item_bg_pressed,
				mContext.getResources().getColor(R.color.item_bg_pressed)));

		ImageView imageView = (ImageView) scroll_linearLayou.getChildAt(mSelectedPoint);
		int[] selectLocation = new int[2];
		imageView.getLocationOnScreen(selectLocation);
		int selectLeft = selectLocation[0]; // 选中项左边框位置
		int selectRight = selectLeft + imageView.getWidth(); // 选中项右边框位置

		int[] scrollview_location = new int[2];
		scrollview.getLocationOnScreen(scrollview_location);
		int scrollview_left = scrollview_location[0]; // 滚动视图左边框位置
		int scrollview_right = scrollview_left + scrollview.getWidth(); // 滚动视图右边框位置

		// Screen coordinates decide whether the icon sticks out past the right edge. The scroll
		// target is the icon's right edge in the strip, plus one icon width, minus the scroll
		// view's right coordinate.
		if (selectRight > scrollview_right) {
			int count = selectRight - selectLeft;
			int position = imageView.getRight() + count - scrollview.getRight();
			scrollview.smoothScrollTo(position, 0);
		}

		// If the icon is cut off on the left, scroll so its left edge sits at the start of the
		// visible area.
		if (selectLeft < scrollview_left) {
			int position = imageView.getLeft();
			scrollview.smoothScrollTo(position, 0);
		}

	}

	// 设置表情数据
	private void makePageList() {

		// Reuses the existing list object and inflates one empty page view per page of every
		// category. Content is filled later in setPagerData.
		if (null != pageList) {
			pageList.clear();
		} else {
			pageList = new ArrayList<View>();
		}
		for (int i = 0; i < animationList.size(); i++) {
			for (int j = 0; j < animationList.get(i).getPagerConut(); j++) {
				View view = inflater.inflate(R.layout.emoji_new_page_item, null);
				pageList.add(view);
			}
		}

		// Draws the dots and updates the strip highlight for page 0.
		showCircleView(0);
	}

	// 设置圆点滚动
	private void showCircleView(int pager) {

		// Finds the category that holds global page pager with a running total of page counts.
		// With counts [3,2,4] and pager 4, the totals are 3 and then 5, so i = 1 and the filled
		// dot is j = 2 − (5 − 4) = 1. A page past the end changes nothing.
		int nowPoint = mSelectedPoint;

		int count = 0;
		for (int i = 0; i < animationList.size(); i++) {
			count = count + animationList.get(i).getPagerConut();
			if (pager < count) {
				mSelectedPoint = i;
				if (nowPoint != mSelectedPoint) {
					notifyScrollImage(nowPoint, mSelectedPoint);
				}

				circle_layout.removeAllViews();

				// INVISIBLE rather than GONE keeps the dot row's space for categories with a
				// single page.
				if (animationList.get(i).getPagerConut() == 1) {
					circle_layout.setVisibility(View.INVISIBLE);
				} else {
					circle_layout.setVisibility(View.VISIBLE);
				}
				for (int j = 0; j < animationList.get(i).getPagerConut(); j++) {
					ImageView imageView = new ImageView(mContext);
					imageView.setLayoutParams(circleParams);

					if (animationList.get(i).getPagerConut() - (count - pager) == j) {
						imageView.setImageResource(R.drawable.circle_new_d);
						mSelectedTypePoint = j;
					} else {
						imageView.setImageResource(R.drawable.circle_new_n);
					}

					circle_layout.addView(imageView);
				}

				break;

			}
		}

	}

	/**
	 * Shows or hides the bottom strip together with the line above it.
	 */
	public void showBottomMore(boolean more) {
		emojiLayout_down_layout.setVisibility(more ? VISIBLE : GONE);
		vBline.setVisibility(more ? VISIBLE : GONE);
	}

	// 设置表情GIF点击回调
	public void setAnimationClickCallBalk(AnimationCallbalk animationCallbalk) {
		this.animationCallbalk = animationCallbalk;
	}

	// 自定义表情类型PagerAdapter
	public class MyTypePagerAdapter extends PagerAdapter {
		/**
		 * Serves the pre-inflated page views. destroyItem only detaches a page, so when it is
		 * instantiated again the same view object is reattached and refilled.
		 */
		public MyTypePagerAdapter(ArrayList<View> list, Context context) {
			this.list = list;
			this.mContext = context;
			this.inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		private ArrayList<View> list;
		private Context mContext;
		private LayoutInflater inflater;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final View view = list.get(position);
			final GridView gridView = (GridView) view.findViewById(R.id.gridview);
			// The tag lets the handler find this page's GridView by position.
			view.setTag(gridView);
			// The grid height is only known after layout. The listener removes itself first so
			// each instantiation fills the grid once, then stores the height in grideHeightPixels,
			// which the EmojiGridAdapter constructor reads for vertical spacing.
			gridView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// 布局完成后再获取高度，避免高度为0
							gridView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
							grideHeightPixels = gridView.getHeight();
							setPagerData(gridView, position);

						}
					});

			container.addView(view);
			return view;
		}

		/**
		 * Used by the handler to find the page, and through its tag the grid, for
		 * viewPagerSelected.
		 */
		public View getView(int position) {
			return list.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 设置表情数据
		private void setPagerData(GridView gridView, int position) {
			Animation animation = null;
			int count = 0;
			int index = 0;
			for (int j = 0; j < animationList.size(); j++) {
				count += animationList.get(j).getPagerConut();
				if (position < count) {
					index = position - (count - animationList.get(j).getPagerConut());
					animation = animationList.get(j);
					break;
				}
			}
			// 未找到对应类型时使用第一个类型的第一页
			if (animation == null) {
				// If no category is found, the first category is used with index still 0.
				animation = animationList.get(0);
			}

			ArrayList<AnimationEmoji> list = new ArrayList<AnimationEmoji>();

			// Emoji pages hold 21 items in 7 columns, and other pages hold 8 items in 4 columns.
			// The last page runs up to gif_count: with gif_count 50 on three emoji pages, page 2
			// takes items 42 to 49. emojiList must hold every index read here.
			if ((animation.id != null) && (animation.id.equals("emoji"))) {
				gridView.setNumColumns(7);
				if (index == animation.getPagerConut() - 1) {
					for (int i = index * 21; i < animation.gif_count; i++) {
						list.add(animation.emojiList.get(i));
					}
				} else {
					for (int i = index * 21; i < (index + 1) * 21; i++) {
						list.add(animation.emojiList.get(i));
					}
				}
			} else {
				gridView.setNumColumns(4);
				if (index == animation.getPagerConut() - 1) {
					for (int i = index * 8; i < animation.gif_count; i++) {
						list.add(animation.emojiList.get(i));
					}
				} else {
					for (int i = index * 8; i < (index + 1) * 8; i++) {
						list.add(animation.emojiList.get(i));
					}
				}
			}

			EmojiGridAdapter emojiGridAdapter = new EmojiGridAdapter(list,
					animation.id, mContext);
			gridView.setAdapter(emojiGridAdapter);

			gridView.getAdapter().getItem(0);
		}

	}

	// 自定义GridView,PageAdapter
	public class EmojiGridAdapter extends BaseAdapter {
		private ArrayList<AnimationEmoji> list;
		private Context mContext;
		private List<ImageView> viewList;
		private List<String> urlList;
		private LayoutInflater inflater;
		private String animationId;
		private int emojiWidth;
		private int emojiMarginRight;
		private int emojiMarginTop;
		private int gifWidth;
		private int gifMarginRight;
		private int gifMarginTop;

		/**
		 * Sizes depend on screen width and on the grid height captured at construction. For 1080
		 * px and a 500 px grid: emojiMarginRight = 15, emojiWidth = 120, and three rows take 360,
		 * so emojiMarginTop = 140/4 = 35. For GIFs, gifMarginRight = 38 and gifWidth = 190; two
		 * rows take 380, so gifMarginTop = 40. If the rows do not fit, the top margins stay 0.
		 */
		public EmojiGridAdapter(ArrayList<AnimationEmoji> list,
								String animationId, Context context) {
			this.list = list;
			this.animationId = animationId;
			this.mContext = context;
			// viewList and urlList grow in the order items are bound, and showPop reads them by
			// the same index.
			viewList = new ArrayList<ImageView>();
			urlList = new ArrayList<>();
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			int cloumnCount = 8;
			int lineCount = 3;
			emojiMarginRight = grideWidthPixels / 70;
			emojiWidth = emojiMarginRight * cloumnCount;
			if (emojiWidth * lineCount < grideHeightPixels) {
				int temp = grideHeightPixels - (emojiWidth * lineCount);
				emojiMarginTop = temp / (lineCount + 1);
			}

			gifMarginRight = grideWidthPixels / (7 * 4);
			gifWidth = gifMarginRight * 5;
			int tempLineCount = 2;
			if (gifWidth * tempLineCount < grideHeightPixels) {
				int temp = grideHeightPixels - (gifWidth * tempLineCount);
				gifMarginTop = temp / (tempLineCount + 1);
			}

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled view asked for again at position 0 is returned as is, without rebinding
			// and without adding to viewList or urlList.
			if (convertView != null && position == 0) {
				return convertView;
			}

			ViewHolder holder;
			// Reuses the holder from a recycled view; otherwise a new item is inflated and tagged.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.emoji_new_grid_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageview);
				holder.textView = (TextView) convertView
						.findViewById(R.id.textview);

				convertView.setTag(holder);
			}

			LinearLayout.LayoutParams imageviewParams = (android.widget.LinearLayout.LayoutParams) holder.imageView
					.getLayoutParams();

			// Emoji cells are squares of emojiWidth with one-sixth padding; GIF cells are squares
			// of gifWidth with one-tenth padding.
			if ((animationId != null) && (animationId.equals("emoji"))) {
				imageviewParams.height = imageviewParams.width = emojiWidth;
				imageviewParams.setMargins(emojiMarginRight, emojiMarginTop,
						emojiMarginRight, 0);
				holder.imageView.setPadding(emojiWidth / 6, emojiWidth / 6,
						emojiWidth / 6, emojiWidth / 6);
				holder.textView.setVisibility(View.GONE);
				setImageEmoji(holder, position);
			} else {
				imageviewParams.height = imageviewParams.width = gifWidth;
				imageviewParams.setMargins(gifMarginRight, gifMarginTop,
						gifMarginRight, 0);
				holder.imageView.setPadding(gifWidth / 10, gifWidth / 10,
						gifWidth / 10, gifWidth / 10);
				if ((animationId != null)
						&& (animationId.equals("favorite"))) {
					holder.textView.setVisibility(View.GONE);
					setFavoriteGif(holder, position);
				} else {
					holder.textView.setVisibility(View.GONE);
					setImageGif(holder, position);
				}
			}

			holder.imageView.setLayoutParams(imageviewParams);

			// Appended on every bind, including rebinds of the same position.
			viewList.add(holder.imageView);

			holder.imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The name passed to the callback depends on the category. For emoji it is the
					// item name. For the add tile it is "favoriteAdd". For a GIF it is
					// MovingPic.getInfo of a MovingPic built from the URL and size.
					String name;
					if ((animationId != null) && (animationId.equals("emoji"))) {
						name = list.get(position).name;
					} else if ((animationId != null) && (animationId.equals("favorite"))) {
						if ((list.get(position).name != null) && (list.get(position).name.equals("favoriteAdd"))) {
							name = list.get(position).name;
						} else {
							// A favorite with no size text gets a default size of 100 by 100.
							if ((list.get(position).emojiSize == null)
									|| (list.get(position).emojiSize.equals(""))) {
								MovingPic gif = new MovingPic("",
										list.get(position).url, 8, 100, 100);
								name = MovingPic.getInfo(gif);
							} else {
								String temp = list.get(position).emojiSize;
								// Strips the first and last characters and splits on commas, so
								// "[240,180]" gives width 240 and height 180. If parsing fails,
								// both stay 0.
								temp = temp.substring(1, temp.length() - 1);
								String[] size = temp.split(",");
								int width = 0;
								int height = 0;
								try {
									width = Integer.parseInt(size[0]);
									height = Integer.parseInt(size[1]);
								} catch (Exception e) {

								}
								MovingPic gif = new MovingPic("",
										list.get(position).url, 8, width, height);
								name = MovingPic.getInfo(gif);
							}
						}
					} else {
						String temp = list.get(position).emojiSize;
						// An empty or null size becomes "", which splits to a single empty field;
						// parseInt then throws, and width and height stay 0.
						temp = ((temp == null) || temp.equals("")) ? "" : temp.substring(1, temp.length() - 1);
						String[] size = temp.split(",");
						int width = 0;
						int height = 0;
						try {
							width = Integer.parseInt(size[0]);
							height = Integer.parseInt(size[1]);
						} catch (Exception e) {

						}
						MovingPic gif = new MovingPic("",
								list.get(position).url, 8, width, height);
						name = MovingPic.getInfo(gif);
					}

					animationCallbalk.onCallBalk(animationId,
							list.get(position).fileName, name);

				}
			});

			return convertView;
		}

		public class ViewHolder {
			ImageView imageView;
			TextView textView;
		}

		// ------------------------------------设置表情数据------------------------------

		// emoji数据
		private void setImageEmoji(ViewHolder holder, int position) {
			// Looks up a drawable by the item's fileName, with 0 meaning none. Emoji binds add
			// nothing to urlList, so showPop returns early and emoji pages get no long-press
			// preview.
			int resourceId = getResource(list.get(position).fileName);
			if (resourceId != 0) {
				holder.imageView.setImageResource(resourceId);
			} else {
				holder.imageView.setImageResource(R.drawable.gif_waiting);
			}

		}

		// 收藏gif数据
		private void setFavoriteGif(ViewHolder holder, int position) {
			// The add tile records the marker "favoriteAdd" in urlList; showPop checks for it so
			// the tile never shows a preview.
			if ((list.get(position).name != null) && (list.get(position).name.equals("favoriteAdd"))) {
				holder.imageView.setImageResource(R.drawable.add_btn_img);
				urlList.add(list.get(position).name);
			} else {
				ImgLoadUtils.loadGifId(mContext, holder.imageView, list.get(position).url,R.drawable.gif_waiting);
				urlList.add(list.get(position).url);
			}

		}

		// 其他gif数据，本地文件存在时优先读取本地文件
		private void setImageGif(ViewHolder holder, int position) {

			if ((list.get(position).name != null) && (!list.get(position).name.equals(""))) {
				holder.textView.setText(list.get(position).name);
			} else {
				holder.textView.setVisibility(View.GONE);
			}

			// A local file is preferred when it exists. urlList records the source actually
			// loaded, so the preview uses the same one.
			if ((list.get(position).path != null) && (new File(list.get(position).path).exists())) {
				ImgLoadUtils.loadGifId(mContext, holder.imageView, list.get(position).path,R.drawable.gif_waiting);
				urlList.add(list.get(position).path);
			} else {
				ImgLoadUtils.loadGifId(mContext, holder.imageView, list.get(position).url,R.drawable.gif_waiting);
				urlList.add(list.get(position).url);
			}
		}

		// --------------------------------------------------------------------

		public int getResource(String imageName) {
			// getIdentifier returns 0 when no drawable has that name.
			int resId = getResources().getIdentifier(imageName, "drawable", mContext.getPackageName());
			return resId;
		}

		public List<ImageView> getImageViewList() {
			return viewList;
		}

		public List<String> getImageUrlList() {
			return urlList;
		}

	}

	/**
	 * 监听touch事件，长按动态表情时弹出预览
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Raw screen coordinates are used, and the panel watches every touch before its children
		// get it.
		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();
		switch (ev.getAction()) {
			// Each press records its start point and starts a new long-press timer.
			case MotionEvent.ACTION_DOWN: {
				mLastMotionX = x;
				mLastMotionY = y;

				isLongTouch = false;
				setLongTouch();
				break;
			}
			case MotionEvent.ACTION_MOVE: {

				int dx = Math.abs(mLastMotionX - x);
				int dy = Math.abs(mLastMotionY - y);

				// Movement is measured from the press point, not from the last move event.
				if (dx > TOUCH_SLOP || dy > TOUCH_SLOP) {

					// During a long press, moves are consumed and move the preview to the icon
					// under the finger; before that, moving cancels the timer.
					if (isLongTouch) {
						if (viewPagerSelectedAdapter != null) {
							showPop(x, y, viewPagerSelectedAdapter.getImageViewList(),
									viewPagerSelectedAdapter.getImageUrlList());
						}
						return true;
					} else {
						killThread(longTouchThread);
						isLongTouch = false;
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				// Ending a long press closes the preview and consumes ACTION_UP, so the item under
				// the finger gets no click. Otherwise the timer is cancelled and the tap passes
				// through.
				if (isLongTouch) {
					isLongTouch = false;
					isChangeImageView = false;
					if (gifWindow != null) {
						if (gifWindow.isShowing()) {
							gifWindow.dismiss();
						}
					}

					return true;
				} else {
					killThread(longTouchThread);
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// 显示GIF弹窗
	private void showPop(int x, int y, List<ImageView> viewList, List<String> urlList) {
		// An empty urlList, as on emoji pages, shows nothing.
		if ((urlList == null) || (urlList.size() == 0)) {
			return;
		}

		// Checks every icon's bounds in window coordinates against (x, y), using the same index i
		// for viewList and urlList.
		for (int i = 0; i < viewList.size(); i++) {
			int[] location = new int[2];
			viewList.get(i).getLocationInWindow(location);
			int left = location[0];
			int topY = location[1];
			int rightX = left + viewList.get(i).getWidth();
			int bottomY = topY + viewList.get(i).getHeight();

			// 点击到外面
			if ((x < left) || (x > rightX)) {
				// isChangeImageView turns true only after a full pass with no hit. From then on
				// any miss closes the open preview, and a hit clears the flag again.
				if (isChangeImageView) {
					if (gifWindow != null) {
						if (gifWindow.isShowing()) {
							gifWindow.dismiss();
						}
					}
				}
				if (i == viewList.size() - 1) {
					isChangeImageView = true;
				}
				// 点击到外面
			} else if ((y < topY) || (y > bottomY)) {
				if (isChangeImageView) {
					if (gifWindow != null) {
						if (gifWindow.isShowing()) {
							gifWindow.dismiss();
						}
					}
				}
				if (i == viewList.size() - 1) {
					isChangeImageView = true;
				}
			} else {
				// 添加收藏按钮不消费事件
				if (urlList.get(i).equals("favoriteAdd")) {
					return;
				}

				isChangeImageView = false;
				// The popup is created lazily once and then reused; new content is loaded only
				// when it is not already showing.
				if (null == gifWindow) {
					gifWindow = new MyGifWindow(mContext);
				}
				if (!gifWindow.isShowing()) {
					gifWindow.setGifData(urlList.get(i));
					gifWindow.showPopupWindow(viewList.get(i));
				}
				return;
			}
		}
	}

	public class MyGifWindow extends PopupWindow {
		private Context mContext;
		private ImageView pop_img;

		/**
		 * A fixed 200 by 200 pixel popup holding a single image.
		 */
		public MyGifWindow(Context context) {
			this.mContext = context;
			initPopupWindow();
			View view = View.inflate(context, R.layout.pop_window_gif, null);
			pop_img = (ImageView) view.findViewById(R.id.pop_img);

			setContentView(view);
			setHeight(200);
			setWidth(200);
		}

		private void initPopupWindow() {
			// Focusable and outside-touchable, with a transparent background drawable so a touch
			// outside the popup closes it.
			setFocusable(true);
			setOutsideTouchable(true);
			setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		public void setGifData(String url) {
			ImgLoadUtils.loadGifId(mContext, pop_img, url,R.drawable.gif_waiting);
		}

		public void showPopupWindow(View parent) {
			if (!this.isShowing()) {
				int[] location = new int[2];
				parent.getLocationInWindow(location);
				int left = location[0];
				int topY = location[1];
				// The x offset is the icon centre minus half the screen width. For an icon at left
				// 100 with width 190 on 1080 px, that is 100 + 95 − 540 = −345. The y position is
				// one icon height plus 10 px above the icon's top.
				showAtLocation(parent, Gravity.TOP,
						left + parent.getLayoutParams().width / 2 - grideWidthPixels
								/ 2, topY - parent.getLayoutParams().height - 10);
			} else {
				// Calling this while the popup is showing closes it.
				dismiss();
			}
		}

	}

	/**
	 * Interrupting the sleeping timer sends it to its catch block, so isLongTouch stays false and
	 * SHOW_POP is never posted. A timer that has already finished is left alone.
	 */
	private void killThread(Thread thread) {
		if (thread.isAlive()) {
			thread.interrupt();
		}
	}

	// 长按检测
	private void setLongTouch() {
		// Each ACTION_DOWN starts a new thread. After longTouchTime ms it marks the long press and
		// posts SHOW_POP to the handler's thread.
		longTouchThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(longTouchTime);
					isLongTouch = true;
					handler.sendEmptyMessage(SHOW_POP);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		longTouchThread.start();
	}

	public void setAnimationList(List<Animation> animationList) {
		// The steps run in order: pages are built from the list, the adapter is attached, the page
		// index is reset, and the strip is drawn with the current category highlighted. Any
		// RuntimeException along the way is swallowed, which can leave the panel partly built.
		this.animationList = animationList;
		try {
			makePageList();
			adapter = new MyTypePagerAdapter(pageList, mContext);
			viewPager.setAdapter(adapter);
			viewPagerSelected = 0;
			makeScrollImage(mSelectedPoint);
		} catch (java.lang.RuntimeException e) {

		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Redraws the dots and the strip highlight for the new page, then records it for the
		// long-press handler.
		showCircleView(arg0);
		viewPagerSelected = arg0;
	}

}
