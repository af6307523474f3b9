/*
 * Shows the user's favorited GIFs in a grid and lets them be deleted in an edit mode. onCreate
 * builds the title bar, then initComponent reads the favorites off the UI thread and, back on the
 * UI thread, fills the grid and wires the listeners. The title-bar right button toggles edit mode,
 * grid taps build the selection in gifArrayDelList, and the delete button sends the selected ids
 * to the server. The server reply reaches mHandler, which on success trims the list, updates the
 * count in the title and removes the rows locally. Leaving the screen then reports RESULT_OK if
 * anything was deleted.
 */
package app.raldelin.io;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.GifFavoriteTable;
import app.raldelin.io.adapter.GifGridViewAdapter;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.GifFavorite;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.module.LoginModel;
import app.raldelin.io.net.ResearchInfo;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.utils.ThreadExecutor;

import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.toast.ToastUtils;
import com.aries.ui.view.title.TitleBarView;

import java.util.ArrayList;

public class MyGifExpressionLibraryActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

	private TitleBarView mTitleBarView;
	private TextView mRightTextBtn;

	private Context mContext;
	private GifGridViewAdapter mAdapter;
	private ResearchInfo mresearchInfo;
	private GridView mgif_gridview;
	private TextView mdel_btn;

	private LinearLayout mlinearlayout_del;
	/**
	 * Backing list of the grid adapter; it stays null until the background query in initComponent
	 * finishes.
	 */
	private ArrayList<GifFavorite> gifArrayList;
	/**
	 * Items selected in edit mode; delGifDB receives this same list object and empties it after
	 * the local rows are removed.
	 */
	private ArrayList<GifFavorite> gifArrayDelList;

	private RelativeLayout expression_layout;

	private LinearLayout no_expression_layout;

	public static final int GIF_DEL_SUCCESS = 128;
	public static final int GIF_DEL_FAIL = 129;
	public static final int GIF_DEL_OTHER = 130;

	/**
	 * Count of items removed in the last local delete; any value above zero makes both back paths
	 * return RESULT_OK (-1).
	 */
	private int delnum = 0;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GIF_DEL_SUCCESS:
				// The selected items are removed from the shown list before delGifDB starts,
				// because that thread later clears the same list object. Example: with 5 favorites
				// and 2 selected, the title becomes the label followed by (3).
				setDeleteBtnEnabl(false);
				gifArrayList.removeAll(gifArrayDelList);
				String title = mContext.getResources().getString(
						R.string.my_expression)
						+ "("
						+ gifArrayList.size()+")";
		
				setTitleText(title);
				// An emptied list swaps to the empty-state layout; otherwise only the grid is
				// refreshed.
				if(gifArrayList.size()==0){
					no_expression_layout.setVisibility(View.VISIBLE);
					expression_layout.setVisibility(View.GONE);
				}else{
					mAdapter.notifyDataSetChanged();
				}
				//本地删除喜欢的表情
				delGifDB(gifArrayDelList);
				String content = (String) msg.obj;
				ToastUtils.showShort(mContext, content);
				break;
			case GIF_DEL_FAIL:
				// A failed delete re-enables the button so the same selection can be sent again;
				// the text shown comes from delGif.
				setDeleteBtnEnabl(true);
				String  content1 = (String) msg.obj;
				ToastUtils.showShort(mContext, content1);
				break;
			case GIF_DEL_OTHER:
				setDeleteBtnEnabl(true);
				String  content2 = (String) msg.obj;
				ToastUtils.showShort(mContext, content2);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_my_gif_expression_library);
		expression_layout = (RelativeLayout) findViewById(R.id.expression_layout);
		no_expression_layout = (LinearLayout) findViewById(R.id.no_expression_layout);
		gifArrayDelList = new ArrayList<GifFavorite>();
		mresearchInfo = new ResearchInfo();
		initTitle();
		initComponent();
	}

	/**
	 * Runs on a new thread: it removes each selected favorite by id from the writable table and
	 * sends a local broadcast so other screens reload. Only after that does it record the count
	 * and clear the selection.
	 */
	private void delGifDB(final ArrayList<GifFavorite> gifArrayDelList) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				GifFavoriteTable gifFavorite = new GifFavoriteTable(AbsTable.DBType.Writable);
				for(int i=0;i<gifArrayDelList.size();i++){
					gifFavorite.removeRoom(gifArrayDelList.get(i).getId());
				}
				sendLoaclBroad(new Intent("raldelin_gif_emotion"));
				delnum = gifArrayDelList.size();
				gifArrayDelList.clear();
			}
		}).start();
	}

	private void initTitle() {
		ThemeResourceHelper.getInstance(MyGifExpressionLibraryActivity.this);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		showBack(true);
		mTitleBarView.getTextView(Gravity.LEFT)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The left title text acts as back and mirrors onKeyDown, so both exits
						// report a deletion the same way.
						if(delnum>0){
							Intent intent = new Intent();
							setResult(-1, intent);
						}
						finish();
					}
				});
		mRightTextBtn = getTitleRightText();
		// The id is reassigned so that onClick routes this view through the right_text_btn case.
		mRightTextBtn.setId(R.id.right_text_btn);
	}

	private void initComponent() {
		// The table is queried off the UI thread, and a null result becomes an empty list so the
		// size checks below always work. All view work, including attaching the click listeners,
		// is posted back with runOnUiThread, so no click can reach onClick before mAdapter,
		// mgif_gridview and mdel_btn exist.
		ThreadExecutor.doBackground(new Runnable() {
			@Override
			public void run() {
				GifFavoriteTable gifFavorite = new GifFavoriteTable(AbsTable.DBType.Readable);
				gifArrayList = (ArrayList<GifFavorite>) gifFavorite.query(ResearchCommon.getUserId(mContext));
				if(gifArrayList==null){
					gifArrayList = new ArrayList<GifFavorite>();
				}
				Runnable update = new Runnable() {
					@Override
					public void run() {
						String title = mContext.getResources().getString(
								R.string.my_expression)
								+ "("
								+ gifArrayList.size()+")";
						setTitleText(title);
	
						mRightTextBtn.setVisibility(View.VISIBLE);
						mRightTextBtn
								.setText(mContext.getResources().getString(R.string.arrangement));
						mRightTextBtn.setOnClickListener(MyGifExpressionLibraryActivity.this);
						mgif_gridview = (GridView) findViewById(R.id.gif_gridview);
						mgif_gridview.setOnItemClickListener(MyGifExpressionLibraryActivity.this);
						
						// With no favorites the edit button is disabled and the empty-state layout
						// is shown.
						if(gifArrayList.size()==0){
							mRightTextBtn.setEnabled(false);
							expression_layout.setVisibility(View.GONE);
							no_expression_layout.setVisibility(View.VISIBLE);
						}else{
							mRightTextBtn.setEnabled(true);
							expression_layout.setVisibility(View.VISIBLE);
							no_expression_layout.setVisibility(View.GONE);
						}
						mAdapter = new GifGridViewAdapter(mContext, gifArrayList);
						mgif_gridview.setAdapter(mAdapter);
						mlinearlayout_del = (LinearLayout) findViewById(R.id.linearlayout_del);
						mdel_btn = (TextView) findViewById(R.id.del_btn);
						mdel_btn.setOnClickListener(MyGifExpressionLibraryActivity.this);
					}
					
				};
				runOnUiThread(update);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(delnum>0){
				Intent intent = new Intent();
				setResult(-1, intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void notifyByThemeChanged() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.right_text_btn:
			// Edit mode is toggled by comparing the button's current text with the arrangement
			// string. Entering shows the delete bar, gives the grid a bottom margin so it clears
			// the bar, and marks every item to show its selection state.
			if (mRightTextBtn.getText().equals(
					mContext.getResources().getString(R.string.arrangement))) {
				mRightTextBtn
						.setText(mContext.getResources().getString(R.string.complete));
				mlinearlayout_del.setVisibility(View.VISIBLE);
				ViewGroup.MarginLayoutParams tagLp1 = (ViewGroup.MarginLayoutParams) mgif_gridview
						.getLayoutParams();
				tagLp1.bottomMargin = 100;

				for (int i = 0; i < gifArrayList.size(); i++) {
					gifArrayList.get(i).setIsShow(true);
				}
			} else {
				// Leaving edit mode hides the bar, resets the margin, clears every selection flag
				// and empties the selection, so the next edit starts with nothing selected.
				mRightTextBtn.setText(mContext.getResources().getString(R.string.arrangement));
				mlinearlayout_del.setVisibility(View.GONE);
				ViewGroup.MarginLayoutParams tagLp1 = (ViewGroup.MarginLayoutParams) mgif_gridview
						.getLayoutParams();
				tagLp1.bottomMargin = 0;
				for (int i = 0; i < gifArrayList.size(); i++) {
					gifArrayList.get(i).setIsShow(false);
					gifArrayList.get(i).setIsSelect(false);
				}
				gifArrayDelList.clear();
			}
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.del_btn:
			delGif();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Taps only count in edit mode, where isShow is set on every item. Each tap moves the item
		// in or out of gifArrayDelList, and the delete button is enabled only while that list is
		// not empty. For example, selecting two items and then deselecting one leaves the button
		// enabled.
		if (gifArrayList.get(position).getIsShow()) {

			if (gifArrayList.get(position).getIsSelect()) {
				gifArrayList.get(position).setIsSelect(false);
				gifArrayDelList.remove(gifArrayList.get(position));
			} else {
				gifArrayDelList.add(gifArrayList.get(position));
				gifArrayList.get(position).setIsSelect(true);
			}
			if (gifArrayDelList.size() == 0) {
				setDeleteBtnEnabl(false);
			} else {
				setDeleteBtnEnabl(true);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Keeps the delete button's enabled state and its text color in step.
	 */
	private void setDeleteBtnEnabl(boolean flag) {
		if (flag) {
			mdel_btn.setEnabled(true);
			mdel_btn.setTextColor(0xffEA4F4F);
		} else {
			mdel_btn.setEnabled(false);
			mdel_btn.setTextColor(0xffF3C6CB);
		}
	}

	private void delGif() {
		boolean netWorkState = ResearchCommon.getNetWorkState();
		// Without a network the base handler reports the error, no request is made and the button
		// state is left as it was.
		if (!netWorkState) {
			mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
			return;
		}
		// The button is disabled before the request so a second tap cannot resend the same
		// selection while the request is pending.
		setDeleteBtnEnabl(false);
		String imgIds = "";
		// Builds one string of the selected ids, with a separator after each id except the last.
		for (int i = 0; i < gifArrayDelList.size(); i++) {
			if (i == gifArrayDelList.size() - 1) {
				imgIds = imgIds + gifArrayDelList.get(i).getId();
			} else {
				imgIds = imgIds + gifArrayDelList.get(i).getId()
						+ "'";
			}
		}
		// The reply is mapped onto one Message. A state code of 0 means success with the server
		// text, any other code uses the delete-failed string, and a null reply fails with empty
		// text. mHandler was created on the main thread, so its branches update the views there.
		final Message msg = Message.obtain();
		LoginModel.getLoginModel().delFavoriteGif(imgIds, new MyObserve<HttpResultBean>(){

			@Override
			public void onResult(HttpResultBean value) {
				super.onResult(value);
				if(null!= value){
					if(null!=value.getState()) {
						if (value.getState().getCode() == 0)
						{
							msg.what = GIF_DEL_SUCCESS;
							msg.obj = value.getState().getMsg()==null ? "" : value.getState().getMsg();
						} else {
							msg.what = GIF_DEL_FAIL;
							msg.obj = mContext.getResources().getString(R.string.delete_friend_failed);
						}
					}
				}else{
					msg.what = GIF_DEL_FAIL;
					msg.obj ="";
				}
				mHandler.sendMessage(msg);
			}
		}, bindToLifecycle());
	}
}
