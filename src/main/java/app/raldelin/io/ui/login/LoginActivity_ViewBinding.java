/*
 * Binds the login screen's views into fields of a LoginActivity and routes their events to it,
 * following ButterKnife's Unbinder contract. The constructor looks up each view by id under a
 * source view and casts it to the field's type. For each view that gets a listener, it also keeps
 * its own reference so the listener can be removed later. Every click handler forwards to the
 * single target.onViewClicked(View), which must tell views apart by id, while the show-more
 * checkbox forwards check changes to onCheckChanged(). unbind() may run once; it clears the
 * activity's fields and the listeners, and a second call throws.
 */
package app.raldelin.io.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import app.raldelin.io.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind() and set to null there, which is how a repeated unbind() is detected.
   */
  private LoginActivity target;

  /**
   * Views that carry listeners are also stored here, so unbind() can still reach them after the
   * activity's own fields have been nulled.
   */
  private View cbShowMoreView;

  private View cbShowPwdView;

  private View view7f0a00e3;

  private View view7f0a02e1;

  private View tvForgetView;

  private View view7f0a0348;

  private View view7f0a022a;

  private View view7f0a03b8;

  private View googleLoginView;

  private View fbBtnView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Searches the window's decor view, so the content view must already be set and every id below
    // must exist somewhere in that window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing under source, and the quoted description
    // names the field in that error message.
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cb_showMore, "field 'cbShowMore' and method 'onCheckChanged'");
    target.cbShowMore = Utils.castView(view, R.id.cb_showMore, "field 'cbShowMore'", CheckBox.class);
    cbShowMoreView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Runs on every change of checked state, including changes made in code with setChecked,
        // not only on user taps.
        target.onCheckChanged();
      }
    });
    // ll is bound as a plain View, so no cast or type check is applied to it.
    target.ll = Utils.findRequiredView(source, R.id.v_line, "field 'll'");
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cb_showPwd, "field 'cbShowPwd' and method 'onViewClicked'");
    target.cbShowPwd = Utils.castView(view, R.id.cb_showPwd, "field 'cbShowPwd'", CheckBox.class);
    cbShowPwdView = view;
    // The debouncing listener ignores a rapid repeat click, so a double tap does not run
    // onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view; because all these listeners share one handler, onViewClicked has
        // to switch on its id.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onViewClicked'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    view7f0a00e3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register, "field 'tvRegister' and method 'onViewClicked'");
    target.tvRegister = Utils.castView(view, R.id.tv_register, "field 'tvRegister'", TextView.class);
    view7f0a02e1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forget, "field 'tvForget' and method 'onViewClicked'");
    target.tvForget = Utils.castView(view, R.id.tv_forget, "field 'tvForget'", CheckBox.class);
    tvForgetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ll_root = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'll_root'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.registration_protocol_textview, "field 'registration_protocol_textview' and method 'onViewClicked'");
    target.registration_protocol_textview = Utils.castView(view, R.id.registration_protocol_textview, "field 'registration_protocol_textview'", TextView.class);
    view7f0a0348 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.check_agree, "field 'agreementCheck' and method 'onViewClicked'");
    target.agreementCheck = Utils.castView(view, R.id.check_agree, "field 'agreementCheck'", CheckBox.class);
    view7f0a022a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.area_num, "field 'area_num' and method 'onViewClicked'");
    target.area_num = Utils.castView(view, R.id.area_num, "field 'area_num'", LinearLayout.class);
    view7f0a03b8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.text_area_num = Utils.findRequiredViewAsType(source, R.id.text_area_num, "field 'text_area_num'", TextView.class);
    target.use_what_login = Utils.findRequiredViewAsType(source, R.id.use_what_login, "field 'use_what_login'", CheckBox.class);
    target.debugTx = Utils.findRequiredViewAsType(source, R.id.tv_debug, "field 'debugTx'", TextView.class);
    // googleLogin and fbBtn have no field in the activity, only a click handler, so this class
    // holds the only reference to them.
    view = Utils.findRequiredView(source, R.id.googleLogin, "method 'onViewClicked'");
    googleLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fbBtn, "method 'onViewClicked'");
    fbBtnView = view;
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
    LoginActivity target = this.target;
    // A second unbind() fails here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset, so any later call reaches the check above.
    this.target = null;

    // After this, code in LoginActivity that reads these fields gets null.
    target.etEmail = null;
    target.cbShowMore = null;
    target.ll = null;
    target.etPwd = null;
    target.cbShowPwd = null;
    target.btnLogin = null;
    target.tvRegister = null;
    target.tvForget = null;
    target.ll_root = null;
    target.registration_protocol_textview = null;
    target.agreementCheck = null;
    target.area_num = null;
    target.text_area_num = null;
    target.use_what_login = null;
    target.debugTx = null;

    ((CompoundButton) cbShowMoreView).setOnCheckedChangeListener(null);
    // Listeners are removed through the saved references because the activity fields were already
    // set to null above.
    cbShowMoreView = null;
    cbShowPwdView.setOnClickListener(null);
    cbShowPwdView = null;
    view7f0a00e3.setOnClickListener(null);
    view7f0a00e3 = null;
    view7f0a02e1.setOnClickListener(null);
    view7f0a02e1 = null;
    tvForgetView.setOnClickListener(null);
    tvForgetView = null;
    view7f0a0348.setOnClickListener(null);
    view7f0a0348 = null;
    view7f0a022a.setOnClickListener(null);
    view7f0a022a = null;
    view7f0a03b8.setOnClickListener(null);
    view7f0a03b8 = null;
    // The anonymous listeners captured target, so clearing them drops the views' references to the
    // activity.
    googleLoginView.setOnClickListener(null);
    googleLoginView = null;
    fbBtnView.setOnClickListener(null);
    fbBtnView = null;
  }
}
