/*
 * Searches the stored messages of one conversation as the user types and lists the matches.
 * onCreate reads the conversation details from the intent, builds a search field inside the title
 * bar and wires it up; each edit to that field runs SearchMessageTask, which empties the list,
 * queries MessageTable off the UI thread and then fills MyBaseAdapter and switches between the
 * empty and result panels. The adapter decrypts messages of certain types in place and colours the
 * first case-insensitive match. Tapping a row opens MessageHistoryActivity with the message id and
 * the search context.
 */
package app.raldelin.io;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.MessageTable;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.ui.chat.MessageHistoryActivity;

import com.app.base.image.ImgLoadUtils;
import com.app.base.utils.md5.ChatSecure;
import com.aries.ui.view.title.TitleBarView;

import java.util.List;

public class SearchChatMessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
private ListView mListView;
	private RelativeLayout mRlEmpty,mRlShow;
	private EditText mSearchEdit ;
	private ImageView mIvClearEdit;
	private TextView mTvCancelBack;
	/**
	 * mGroupID is the conversation id: it scopes the database query and is forwarded to the
	 * history screen as "userid".
	 */
	private String mSelfID,mGroupID;
	private int mChatType;
	private Context mcontext;
	private LinearLayout titleSearchLayout;
	private String headsmall;
	private String remark;
	private String nickname;
	/**
	 * Built at field initialisation, so the search task and the list can both use it before
	 * onCreate finishes.
	 */
	MyBaseAdapter mAdapter = new MyBaseAdapter();

	/**
	 * Holds the untrimmed field text and is forwarded to the history screen with the tapped
	 * message.
	 */
	private String searchKey;//查询关键字
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_chat_msg);

		mcontext = this;


		mGroupID = getIntent().getStringExtra("groupid");
		mSelfID = getIntent().getStringExtra("selfid");
		mChatType = getIntent().getIntExtra("typechat", 0);
		headsmall = getIntent().getStringExtra("headsmall");
		remark = getIntent().getStringExtra("remark");
		nickname = getIntent().getStringExtra("nickname");

		getThemeInfo();

		// Must run before init(), because init() finds the search field, clear icon and cancel
		// text inside titleSearchLayout.
		initSearchTitle();

		init();

		toggleSoftInput(true);
	}

	private void initSearchTitle() {
		TitleBarView simpleTitleBar=getTitleBar();
		simpleTitleBar.setOutPadding(0);
		titleSearchLayout=simpleTitleBar.getLinearLayout(Gravity.CENTER);

		// attachToRoot is true, so the inflated views become children of titleSearchLayout and can
		// be found through it.
		LayoutInflater.from(this).inflate(R.layout.layout_search_with_text_cancel,titleSearchLayout,true);
	}

	/**
	 * In the open branch the focus and show calls target mSearchEdit rather than ev; the close
	 * branch hides through ev's window token and also refreshes the list.
	 */
	public void toggleSoftInput(final EditText ev, final boolean isOpen) {
		try {
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(isOpen)
			{
				mSearchEdit.requestFocus();
				imm.showSoftInput(mSearchEdit, InputMethodManager.SHOW_FORCED);
			}
			else
			{
				imm.hideSoftInputFromWindow(ev.getApplicationWindowToken(),0);
				mAdapter.notifyDataSetChanged();
				Log.d("vdfvfdvbgfbgbr","7");
				Log.d("sdcdscdcdscsd","1");
			}
			} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		mSearchEdit = (EditText) titleSearchLayout.findViewById(R.id.searchcontent);
		mSearchEdit.addTextChangedListener(mTextWatcher);
		mSearchEdit.setFocusable(true);
		mSearchEdit.setFocusableInTouchMode(true);
		mSearchEdit.requestFocus();
		toggleSoftInput(mSearchEdit,true);
		mIvClearEdit = (ImageView) titleSearchLayout.findViewById(R.id.img_del);
		mIvClearEdit.setOnClickListener(this);
		mTvCancelBack = (TextView) titleSearchLayout.findViewById(R.id.ic_return);
		mTvCancelBack.setOnClickListener(this);
		mRlEmpty = (RelativeLayout) findViewById(R.id.rl_empty);
		mRlShow = (RelativeLayout) findViewById(R.id.rl_show);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void back(View view) {
		toggleSoftInput(false);
		finish();
	}
	/**
	 * With isopen true the manager's toggleSoftInput flips the keyboard's current visibility
	 * rather than only showing it; the hide branch needs mSearchEdit, so init() must have run.
	 */
	public void toggleSoftInput(final boolean isopen) {
		try {
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(isopen)
			{
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);

			}
			else
			{
				imm.hideSoftInputFromWindow(mSearchEdit.getApplicationWindowToken(),0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	@Override
	public void onClick(View v) {
		// The base class handles the click first; only the clear icon and cancel text are handled
		// here.
		super.onClick(v);
		switch(v.getId()){
			case R.id.img_del:
				// Clearing the text also fires the watcher's empty branch, which hides the same
				// three views.
				mSearchEdit.setText("");
				mRlEmpty.setVisibility(View.GONE);
				mRlShow.setVisibility(View.GONE);
				mIvClearEdit.setVisibility(View.GONE);
				break;
			case R.id.ic_return:
				toggleSoftInput(false);
				finish();
				break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The instanceof guard skips any row whose item is not a MessageInfo.
		Object item = mAdapter.getItem(position);

		if (item instanceof MessageInfo) {
			String msgId = ((MessageInfo) item).getId();

			Intent intent = new Intent(this, MessageHistoryActivity.class);
			intent.putExtra("msgId",msgId);
			intent.putExtra("searchKey",searchKey);
			intent.putExtra("userid",mGroupID);
			intent.putExtra("chattype",mChatType);
			intent.putExtra("nickname",nickname);
			intent.putExtra("remark",remark);
			intent.putExtra("headsmall",headsmall);

			startActivity(intent);
		}
	}

	/**
	 * Each call starts a new SearchMessageTask, independent of any task still running.
	 */
	private void findUser(String user) {
		new SearchMessageTask().execute(user);
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int orstr,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}


		@Override
		public void afterTextChanged(Editable s) {
			// Stored before the emptiness check, so an empty field leaves searchKey empty too.
			searchKey = s.toString();
			if (TextUtils.isEmpty(searchKey)) {
				mRlEmpty.setVisibility(View.GONE);
				mRlShow.setVisibility(View.GONE);
				mIvClearEdit.setVisibility(View.GONE);
			} else {
				mIvClearEdit.setVisibility(View.VISIBLE);
				// The query is trimmed, but searchKey is not: "  hi " searches for "hi".
				// Whitespace-only input such as "   " trims to an empty query, the task returns
				// null, and the empty panel is shown.
				String user = mSearchEdit.getText().toString().trim();
				findUser(user);
			}

		}
	};

	class MyBaseAdapter extends BaseAdapter {
		/**
		 * A null list means no rows, and getCount() reports 0.
		 */
		List<MessageInfo> mResult;

		public void clear() {
			mResult = null;
			notifyDataSetChanged();
		}

		public void setListMessage(List<MessageInfo> list){
			mResult = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mResult == null ? 0 : mResult.size();
		}

		@Override
		public Object getItem(int position) {
			// Callers must pass a position below getCount(); there is no null check here.
			return mResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so selection relies on position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row gets a ViewHolder stored as its tag; a recycled row reuses its tag and
			// skips the lookups.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.search_chat_message_list_item, parent, false);

				holder.mTextView = (TextView) convertView.findViewById(R.id.chat_history_msg);
				holder.fromHead = (ImageView) convertView.findViewById(R.id.chat_history_head_img);
				holder.fromName = (TextView) convertView.findViewById(R.id.chat_history_name);


				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MessageInfo msg = mResult.get(position);
			// typefile 1 and 18 carry encrypted content
			if(msg.typefile == 1 || msg.typefile == 18){
				// The decrypted text replaces msg.content in place and the original is kept in
				// strEncrypttData; if decryption returns empty, content stays unchanged.
				msg.bEncrypted = true;
				String key = ChatSecure.getDecryptPassword(msg.fromid);

				String decryptContent = ChatSecure.decrypt(msg.content,key);
				msg.strEncrypttData = msg.content;
				if(!TextUtils.isEmpty(decryptContent)){
					msg.content = decryptContent;
				}
			}

			ImgLoadUtils.load(mcontext,holder.fromHead,msg.getFromurl(), R.mipmap.default_user);
			holder.fromName.setText(msg.getFromname());


			// The highlight uses the raw field text, not the trimmed query. For content "Hello
			// World" and search "wor", index is 6 and characters 6 to 9 are coloured; with no
			// match, plain text is set.
			String search = mSearchEdit.getText().toString();
			int index = msg.getContent().toLowerCase().indexOf( search.toLowerCase());
			if (index >= 0) {
				SpannableStringBuilder style = new SpannableStringBuilder(
						msg.getContent());
				// Only the first occurrence is coloured, because indexOf returns one position.
				style.setSpan(new ForegroundColorSpan(Color.rgb(75, 163, 0)),
						index, index + search.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.mTextView.setText(style);
			}else{
				holder.mTextView.setText(msg.getContent());
			}

			return convertView;

		}

		class ViewHolder {
			ImageView fromHead;
			TextView fromName;
			TextView mTextView;
		}

	}

	class SearchMessageTask extends AsyncTask<String, Void, List<MessageInfo>>{

		@Override
		protected List<MessageInfo> doInBackground(String... params) {
			// An empty query returns null without touching the database; onPostExecute treats that
			// as no results.
			if (!TextUtils.isEmpty(params[0])) {
				MessageTable table = new MessageTable(AbsTable.DBType.Readable);
				// Opens a readable table and matches the key within this conversation and chat
				// type.
				return table.queryHistory(mGroupID, params[0], mChatType);
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background query, so old rows disappear while the
			// search runs.
			mAdapter.clear();
		}

		@Override
		protected void onPostExecute(List<MessageInfo> result) {
			super.onPostExecute(result);
			// Null and empty results both show the empty panel and leave the adapter cleared.
			if (result != null && result.size() > 0) {
				Log.e("search", "==:" +result.size());
				mRlEmpty.setVisibility(View.GONE);
				mRlShow.setVisibility(View.VISIBLE);
				mAdapter.setListMessage(result);

			} else {
				mRlEmpty.setVisibility(View.VISIBLE);
				mRlShow.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Theme changes need no handling on this screen.
	 */
	@Override
	public void notifyByThemeChanged() {

	}
}
