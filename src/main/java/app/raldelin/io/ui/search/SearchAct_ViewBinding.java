/*
 * Binds SearchAct's three annotated view fields from a source view and nulls them again on unbind.
 */
package app.raldelin.io.ui.search;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import app.raldelin.io.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SearchAct_ViewBinding implements Unbinder {
  private SearchAct target;

  @UiThread public SearchAct_ViewBinding(SearchAct target) {
    // Uses the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread public SearchAct_ViewBinding(SearchAct target, View source) {
    this.target = target;

    // Throws if the id is missing or has another type; the string names the field in that error.
    target.noValueHint = Utils.findRequiredViewAsType(source, R.id.no_value_hint, "field 'noValueHint'", TextView.class);
    target.contactList = Utils.findRequiredViewAsType(source, R.id.contact_list, "field 'contactList'", ListView.class);
    target.dialogLayout = Utils.findRequiredViewAsType(source, R.id.dialog_layout, "field 'dialogLayout'", LinearLayout.class);
  }

  @Override @CallSuper public void unbind() {
    SearchAct target = this.target;
    // A second unbind throws; the target reference is dropped so the binder no longer holds the
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noValueHint = null;
    target.contactList = null;
    target.dialogLayout = null;
  }
}
