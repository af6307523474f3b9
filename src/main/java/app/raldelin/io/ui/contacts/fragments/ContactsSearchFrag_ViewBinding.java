/*
 * Links ContactsSearchFrag's view fields to the views found by ID in source. Click listeners on
 * img_del, ic_return and rl all pass the click to the fragment's onViewClicked. unbind clears
 * those fields and removes the listeners, and it may run only once.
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

public class ContactsSearchFrag_ViewBinding implements Unbinder {
  private ContactsSearchFrag target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View imgDelView;
  private View icReturnView;
  private View rlView;

  @UiThread
  public ContactsSearchFrag_ViewBinding(final ContactsSearchFrag target, View source) {
    this.target = target;

    View view;
    target.searchcontent = Utils.findRequiredViewAsType(source, R.id.searchcontent, "field 'searchcontent'", EditText.class);
    // Throws IllegalStateException with this description if the ID is missing from source.
    view = Utils.findRequiredView(source, R.id.img_del, "field 'imgDel' and method 'onViewClicked'");
    // Throws if the view found is not an ImageView.
    target.imgDel = Utils.castView(view, R.id.img_del, "field 'imgDel'", ImageView.class);
    imgDelView = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so
    // onViewClicked does not run twice for one tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ic_return, "field 'icReturn' and method 'onViewClicked'");
    target.icReturn = Utils.castView(view, R.id.ic_return, "field 'icReturn'", TextView.class);
    icReturnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // RecyclerView is only bound as a field and gets no click listener.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.rl, "field 'rl' and method 'onViewClicked'");
    target.rl = Utils.castView(view, R.id.rl, "field 'rl'", LinearLayout.class);
    rlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactsSearchFrag target = this.target;
    // A second unbind call fails here because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchcontent = null;
    target.imgDel = null;
    target.icReturn = null;
    target.recyclerView = null;
    target.rl = null;

    // Removing the listeners drops the click handlers, which keep references to the fragment.
    imgDelView.setOnClickListener(null);
    imgDelView = null;
    icReturnView.setOnClickListener(null);
    icReturnView = null;
    rlView.setOnClickListener(null);
    rlView = null;
  }
}
