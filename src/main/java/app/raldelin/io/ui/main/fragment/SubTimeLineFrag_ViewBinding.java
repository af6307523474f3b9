/*
 * Connects SubTimeLineFrag's view fields to views found under a source root, and clears them
 * again. The constructor looks up each id under source through ButterKnife's required-view
 * helpers, which throw if a view is missing or of the wrong type. unbind then nulls every field it
 * set.
 */
package app.raldelin.io.ui.main.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.raldelin.io.R;
import app.raldelin.io.chatui.EmojiLayout;
import app.raldelin.io.chatui.PasteEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SubTimeLineFrag_ViewBinding implements Unbinder {
  private SubTimeLineFrag target;

  @UiThread
  public SubTimeLineFrag_ViewBinding(SubTimeLineFrag target, View source) {
    this.target = target;

    // The quoted field names are only used in the error message if a lookup fails.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.mCommentView = Utils.findRequiredView(source, R.id.comment_view, "field 'mCommentView'");
    target.mCommentViewBotton = Utils.findRequiredView(source, R.id.comment_view_botton, "field 'mCommentViewBotton'");
    target.mEtComment = Utils.findRequiredViewAsType(source, R.id.friendsloop_edit_comment, "field 'mEtComment'", PasteEditText.class);
    target.mBtnComment = Utils.findRequiredViewAsType(source, R.id.friendsloop_btn_comment, "field 'mBtnComment'", Button.class);
    target.mEmotionBtn = Utils.findRequiredViewAsType(source, R.id.chat_box_btn_emoji, "field 'mEmotionBtn'", Button.class);
    target.chat_box_emoji_keyboard = Utils.findRequiredViewAsType(source, R.id.chat_box_emoji_keyboard, "field 'chat_box_emoji_keyboard'", Button.class);
    target.llPl = Utils.findRequiredViewAsType(source, R.id.llPl, "field 'llPl'", LinearLayout.class);
    target.mEmotionLayout = Utils.findRequiredViewAsType(source, R.id.emojilayout, "field 'mEmotionLayout'", EmojiLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubTimeLineFrag target = this.target;
    // Clearing target makes unbind one-shot: a second call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.refreshLayout = null;
    target.mCommentView = null;
    target.mCommentViewBotton = null;
    target.mEtComment = null;
    target.mBtnComment = null;
    target.mEmotionBtn = null;
    target.chat_box_emoji_keyboard = null;
    target.llPl = null;
    target.mEmotionLayout = null;
  }
}
