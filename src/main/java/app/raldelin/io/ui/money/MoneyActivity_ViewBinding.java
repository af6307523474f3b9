/*
 * Butterknife binding for MoneyActivity. The constructor looks up the amount input and the next
 * button under a root view and assigns them to the activity's package-visible fields. unbind
 * clears those fields and the stored target, and it may run only once.
 */
package app.raldelin.io.ui.money;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import app.raldelin.io.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MoneyActivity_ViewBinding implements Unbinder {
  private MoneyActivity target;

  @UiThread
  public MoneyActivity_ViewBinding(MoneyActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be set
    // for the lookups to find anything.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoneyActivity_ViewBinding(MoneyActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming this field when the id is absent or
    // the view has another type, instead of leaving the field null.
    target.input_money_number = Utils.findRequiredViewAsType(source, R.id.input_money_number, "field 'input_money_number'", EditText.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoneyActivity target = this.target;
    // A second unbind finds target already null and throws, which keeps unbinding to exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.input_money_number = null;
    target.next = null;
  }
}
