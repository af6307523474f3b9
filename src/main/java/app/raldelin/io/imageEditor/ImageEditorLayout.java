/*
 * Builds the image editing screen around an ImageEditor view. It inflates the layout and wires the
 * tool tabs, colour picker, cut and text panels and filter strip to one click handler, which turns
 * each choice into an edit type and paint attributes on the editor. After most clicks, onClick
 * shows or hides the cut, text, filter and colour panels and the soft keyboard according to the
 * active tool. On confirm it turns the editor's drawing cache into a Uri through ImageEditor and
 * hands it to OnImageEditorListener; the back icon goes to OnBackButtonListener.
 */
package app.raldelin.io.imageEditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.raldelin.io.R;

/**
 * 图片编辑界面
 */
public class ImageEditorLayout extends RelativeLayout implements View.OnClickListener {

	/**
	 * These are local tool codes, not view ids; the tab cases in onClick rewrite id to one of them
	 * so the panel logic after the switch knows which tool is active.
	 */
	private static final int TOOL_BUTTON_ID_LINE = 0xff;
	private static final int TOOL_BUTTON_ID_CUT = 0x100;
	private static final int TOOL_BUTTON_ID_TEXT = 0x101;
	private static final int TOOL_BUTTON_ID_MATRIX = 0x102;

	private ImageEditor mImageEditor;
	private RadioGroup mPaintColorGroup;
	private LinearLayout mToolAttr;
	private LinearLayout mToolbarMenuLayout;
	private LinearLayout mLayoutCutMenu;
	private LinearLayout mLayoutInputText;
	private HorizontalScrollView mLayoutFilter;
	private LinearLayout mLayoutColor;
	private EditText mEditText;
	private TextView mConfirm, mBackView;
	/**
	 * This listener is null-checked before use, so setting it is optional; monBackButtonListener
	 * below is called directly and must be set before the back icon can be clicked.
	 */
	private OnImageEditorListener mOnImageEditorListener;
	private OnBackButtonListener monBackButtonListener;
	private TextView mconfirm_tv;
	private ImageView mleft_icon;
	private ImageView mtab_revoke;
	private ImageView mtab_mosaic;
	private Context mContext;

	public interface OnImageEditorListener {
		void onEditComplete(Uri uri);
	}

	public interface OnBackButtonListener {
		void finishActivity();
	}

	/**
	 * Every constructor stores the context and calls init, so the child views exist right after
	 * construction and the setters below can be used at once.
	 */
	public ImageEditorLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ImageEditorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ImageEditorLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	// 初始化布局，添加监听
	private void init() {
		// Inflates with attachToRoot true, so the layout's children become children of this view
		// and the findViewById calls below find them.
		LayoutInflater.from(getContext()).inflate(R.layout.layout_image_editor,
				this, true);
		mleft_icon = (ImageView) findViewById(R.id.left_icon);
		mleft_icon.setOnClickListener(this);
		mconfirm_tv = (TextView) findViewById(R.id.confirm_tv);
		mconfirm_tv.setOnClickListener(this);
		mtab_revoke = (ImageView) findViewById(R.id.tab_revoke);
		mtab_revoke.setOnClickListener(this);
		mImageEditor = (ImageEditor) findViewById(R.id.image_editor);
		mtab_mosaic = (ImageView) findViewById(R.id.tab_mosaic);
		mToolAttr = (LinearLayout) findViewById(R.id.tool_attr);
		mConfirm = (TextView) findViewById(R.id.confirm);
		mToolbarMenuLayout = (LinearLayout) findViewById(R.id.toolbar);
		mPaintColorGroup = (RadioGroup) findViewById(R.id.paint_color_selector);
		mBackView = (TextView) findViewById(R.id.back);
		mLayoutCutMenu = (LinearLayout) findViewById(R.id.layout_cut_menu);
		mLayoutInputText = (LinearLayout) findViewById(R.id.layout_input_text);
		mEditText = (EditText) findViewById(R.id.input_text_edit);
		mLayoutFilter = (HorizontalScrollView) findViewById(R.id.layout_matrix_menu);
		mLayoutColor = (LinearLayout) findViewById(R.id.layout_color_menu);

		mConfirm.setOnClickListener(this);
		mBackView.setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.cut).setOnClickListener(this);
		findViewById(R.id.input_text_confirm).setOnClickListener(this);
		findViewById(R.id.input_text_cancel).setOnClickListener(this);
		// 画笔颜色切换监听
		mPaintColorGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton radioButton = (RadioButton) group
								.findViewById(checkedId);
						ImageEditor.PaintAttr paintAttr = mImageEditor.getPaintAttr();
						// The mosaic button only switches the draw type and leaves the last colour
						// in place; any other button switches back to line drawing with its own
						// text colour as the paint colour.
						if (checkedId == R.id.paint_color_mosaic) {
							// 1: 马赛克
							paintAttr.setDrawType(1);
						} else {
							// 0: 画线
							paintAttr.setDrawType(0);
							paintAttr.setColor(radioButton
									.getCurrentTextColor());
						}
					}
				});
		// 马赛克监听
		mtab_mosaic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mosaic is drawn in Lines edit mode with draw type 1, the same as picking the
				// mosaic colour button.
				final ImageEditor.PaintAttr paint = mImageEditor.getPaintAttr();
				paint.setDrawType(1);
				mImageEditor.setEditType(ImageEditor.EditType.Lines);
				setToolAttrVisible(true);
			}
		});
		int buttonIds[] = new int[] { R.id.tab_paint, R.id.tab_text,
				R.id.tab_cut, R.id.tab_matrix, };
		for (int buttonId : buttonIds) {
			findViewById(buttonId).setOnClickListener(this);
		}
		// Filter previews need the loaded drawable, so they are built when the editor's drawable
		// changes rather than during init.
		mImageEditor.setOnDrawableChangedListener(new ImageEditor.OnDrawableChangedListener() {
			@Override
			public void onDrawableChanged(Drawable drawable) {
				addFilters();
			}
		});
	}

	/**
	 * 滤镜效果预览
	 */
	private void addFilters() {
		LinearLayout layout = (LinearLayout) mLayoutFilter.getChildAt(0);
		// Runs only while the strip is empty, so later image changes keep the previews made from
		// the first drawable.
		if (layout.getChildCount() == 0) {// 如果还没有添加滤镜
			ImageEditor.Filter.Format[] formats = ImageEditor.Filter.Format.getSupportFormat();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			Drawable drawable = mImageEditor.getDrawable();
			for (ImageEditor.Filter.Format format : formats) {
				View view = inflater.inflate(R.layout.layout_matrix_item,
						layout, false);
				view.setOnClickListener(this);
				// The format travels on the view's tag; when the item's id matches no case,
				// onClick's default branch reads it back to apply the filter to the editor.
				view.setTag(format);
				ImageView icon = (ImageView) view.findViewById(R.id.filter_icon);
				TextView name = (TextView) view.findViewById(R.id.filter_name);
				// Each icon gets its own drawable instance made from the editor drawable's
				// constant state, and its colour filter is set per preview.
				icon.setImageDrawable(drawable.getConstantState().newDrawable());
				icon.setColorFilter(format.getFilter());
				name.setText(format.getName());
				layout.addView(view);
			}
		}
	}

	public void setOnImageEditorListener(OnImageEditorListener listener) {
		this.mOnImageEditorListener = listener;
	}

	public void setOnBackButtonListener(OnBackButtonListener listener) {
		this.monBackButtonListener = listener;
	}

	public void setEditorImage(Uri uri) {
		mImageEditor.setImageURI(uri);
	}

	public void setEditorImage(Bitmap bitmap) {
		mImageEditor.setImageBitmap(bitmap);
	}

	/**
	 * 设置工具菜单是否可见
	 */
	public void setToolMenuVisible(boolean visible) {
		// Hiding the tool menu also hides the attribute bar, so callers that want the bar shown
		// must call setToolAttrVisible(true) afterwards, as the text case does.
		mToolbarMenuLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (!visible) {
			setToolAttrVisible(false);
		}
	}

	/**
	 * 设置工具属性栏是否可见
	 */
	public void setToolAttrVisible(boolean visible) {
		mToolAttr.setVisibility(visible ? View.VISIBLE : View.GONE);
		findViewById(R.id.divider).setVisibility(
				visible ? View.VISIBLE : View.GONE);
	}

	public boolean isToolAttrVisible() {
		return mToolAttr.getVisibility() == View.VISIBLE;
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		// id starts as the clicked view's resource id and may be replaced by a tool code inside
		// the switch; the visibility block at the end reads the final value.
		int id = v.getId();
		switch (id) {
		case TOOL_BUTTON_ID_LINE:
			setToolAttrVisible(true);
			mImageEditor.setEditType(ImageEditor.EditType.Lines);
			break;
		case TOOL_BUTTON_ID_CUT:
			setToolMenuVisible(false);
			mImageEditor.setEditType(ImageEditor.EditType.Cut);
			break;
		case TOOL_BUTTON_ID_TEXT:
			setToolMenuVisible(false);
			setToolAttrVisible(true);
			mImageEditor.setEditType(ImageEditor.EditType.Text);
			break;
		case TOOL_BUTTON_ID_MATRIX:
			setToolAttrVisible(true);
			mImageEditor.setEditType(ImageEditor.EditType.Matrix);
			break;
		case R.id.left_icon:
			monBackButtonListener.finishActivity();
			break;
		case R.id.confirm_tv:
			if (mOnImageEditorListener != null)
				mOnImageEditorListener.onEditComplete(getEditBitmapUri());
			break;
		case R.id.tab_revoke:
			mImageEditor.removeLastLine();
			break;
		case R.id.tab_paint:
			final ImageEditor.PaintAttr paint = mImageEditor.getPaintAttr();
			// Picking the paint tab resets the draw type to 0, so leaving mosaic needs only this
			// tap.
			id = TOOL_BUTTON_ID_LINE;
			setToolAttrVisible(true);
			mImageEditor.setEditType(ImageEditor.EditType.Lines);
			paint.setDrawType(0);
			break;
		case R.id.tab_cut:
			// Cutting hides the whole tool menu, and the block after the switch then shows the cut
			// panel because id is now the cut code.
			id = TOOL_BUTTON_ID_CUT;
			setToolMenuVisible(false);
			mImageEditor.setEditType(ImageEditor.EditType.Cut);
			break;
		case R.id.tab_text:
			id = TOOL_BUTTON_ID_TEXT;
			setToolMenuVisible(false);
			setToolAttrVisible(true);
			mImageEditor.setEditType(ImageEditor.EditType.Text);
			break;
		case R.id.tab_matrix:
			id = TOOL_BUTTON_ID_MATRIX;
			setToolAttrVisible(true);
			mImageEditor.setEditType(ImageEditor.EditType.Matrix);
			break;

		// 裁剪
		case R.id.cut:
			// After cutting, control falls through into cancel, so both restore the tool menu and
			// return to line drawing.
			mImageEditor.cut();
		case R.id.cancel:
			setToolMenuVisible(true);
			setToolAttrVisible(true);
			mImageEditor.setEditType(ImageEditor.EditType.Lines);
			break;
		case R.id.confirm:
			if (mOnImageEditorListener != null)
				mOnImageEditorListener.onEditComplete(getEditBitmapUri());
			break;
		case R.id.back:
			mImageEditor.removeLastLine();
			break;

		// 添加文字
		case R.id.input_text_confirm:
			// Adds the entered text and then shows the menu again, leaving the attribute bar
			// hidden.
			addText();
			setToolMenuVisible(true);
			setToolAttrVisible(false);
			break;
		case R.id.input_text_cancel:
			setToolMenuVisible(true);
			setToolAttrVisible(true);
			mImageEditor.setEditType(ImageEditor.EditType.Lines);
			break;

		default:
			// Filter items are recognised by type; returning here leaves every panel as it was.
			if (v instanceof LinearLayout) {// 使用滤镜
				ImageEditor.Filter.Format format = (ImageEditor.Filter.Format) v.getTag();
				mImageEditor.setColorFilter(format.getFilter());
				return;
			}
			break;
		}
		// Each panel matches one tool: text shows the input row and keyboard and hides revoke, and
		// matrix swaps the colour row for the filter strip. With any id other than these codes,
		// the cut, text and filter panels are hidden and the colour row and revoke button are
		// shown.
		mLayoutCutMenu.setVisibility(id == TOOL_BUTTON_ID_CUT ? View.VISIBLE
				: View.GONE);
		mLayoutInputText.setVisibility(id == TOOL_BUTTON_ID_TEXT ? View.VISIBLE
				: View.GONE);
		findViewById(R.id.tab_revoke).setVisibility(
				id == TOOL_BUTTON_ID_TEXT ? View.GONE : View.VISIBLE);
		setInputMethod(mEditText, id == TOOL_BUTTON_ID_TEXT);
		mLayoutFilter.setVisibility(id == TOOL_BUTTON_ID_MATRIX ? View.VISIBLE
				: View.GONE);
		mLayoutColor.setVisibility(id == TOOL_BUTTON_ID_MATRIX ? View.GONE
				: View.VISIBLE);
	}

	/**
	 * 添加文本
	 */
	private void addText() {
		String text = mEditText.getText().toString();
		// Empty input is ignored and the field is kept; added text clears the field for the next
		// entry.
		if (!TextUtils.isEmpty(text)) {
			mImageEditor.addText(text);
			mEditText.setText("");
		}
	}

	/**
	 * 设置是否显示输入法
	 */
	private void setInputMethod(EditText editText, boolean visible) {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is requested in both cases, so even hiding the keyboard moves focus to the text
		// field.
		editText.requestFocus();
		if (visible) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		} else {
			imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
		}
	}

	/**
	 * 获取编辑后的图片
	 */
	public Bitmap getEditBitmap() {
		// Uses the editor view's drawing cache, its rendered content, instead of the source
		// bitmap, so the drawn lines and text are part of the result.
		return mImageEditor.getDrawingCache();
	}

	/**
	 * 获取编辑后的图片的Uri
	 */
	public Uri getEditBitmapUri() {
		Bitmap editBitmap = getEditBitmap();
		return ImageEditor.getUriByBitmap(getContext(), editBitmap);
	}

}
