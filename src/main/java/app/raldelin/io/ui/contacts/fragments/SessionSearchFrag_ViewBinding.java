/*
 * Binds SessionSearchFrag's views by id and sends clicks on img_del, ic_return and rl to its
 * onViewClicked. The constructor fills the fragment's fields and keeps the three clickable views
 * so unbind can remove their listeners and clear every bound field.
 */
package app.raldelin.io.ui.contacts.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SessionSearchFrag_ViewBinding implements Unbinder {
  private SessionSearchFrag target;

  private View imgDelClickView;

  private View icReturnClickView;

  private View rlClickView;

  /**
   * Each lookup is a required one; its text names the field, and method where there is one, for
   * the error raised when the id is missing from the layout.
   */
  @UiThread
  public SessionSearchFrag_ViewBinding(final SessionSearchFrag target, View source) {
    this.target = target;

    target.searchcontent = Utils.findRequiredViewAsType(source, R.id.searchcontent, "field 'searchcontent'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.img_del, "field 'imgDel' and method 'onViewClicked'");
    target.imgDel = Utils.castView(view, R.id.img_del, "field 'imgDel'", ImageView.class);
    imgDelClickView = view;
    // A debouncing listener drops a click that follows another too closely, then forwards the view
    // to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ic_return, "field 'icReturn' and method 'onViewClicked'");
    target.icReturn = Utils.castView(view, R.id.ic_return, "field 'icReturn'", TextView.class);
    icReturnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.rl, "field 'rl' and method 'onViewClicked'");
    target.rl = Utils.castView(view, R.id.rl, "field 'rl'", LinearLayout.class);
    rlClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * May be called once per binding: the first call clears target, so a second call throws
   * IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    SessionSearchFrag target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchcontent = null;
    target.imgDel = null;
    target.icReturn = null;
    target.recyclerView = null;
    target.rl = null;

    // Listeners are removed from the kept views so they no longer call back into the fragment.
    imgDelClickView.setOnClickListener(null);
    imgDelClickView = null;
    icReturnClickView.setOnClickListener(null);
    icReturnClickView = null;
    rlClickView.setOnClickListener(null);
    rlClickView = null;
  }
}
