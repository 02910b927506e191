/*
 * Binds LoginActivity's fields to its layout, connects the Google and Facebook ripple views to
 * their click handlers, and undoes both in unbind(). The two clickable views are kept in fields
 * because unbind() must remove their listeners as well as null the activity fields.
 */
package com.pelbeno.mathrival.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;
import com.facebook.login.widget.LoginButton;
import com.pelbeno.mathrival.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity activity;

  /**
   * Kept so unbind() can detach the click listeners after the activity fields are cleared.
   */
  private View rippleGoogleView;
  private View rippleFbView;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity activity, View source) {
    this.activity = activity;

    View view;
    // The view is found once, cast into the activity field and reused for the listener, so the
    // field and the click handler refer to the same view.
    view = Utils.findRequiredView(source, R.id.rippleGoogle, "field 'rippleGoogle' and method 'onGoogleLoginBtnClick'");
    activity.rippleGoogle = Utils.castView(view, R.id.rippleGoogle, "field 'rippleGoogle'", MaterialRippleLayout.class);
    rippleGoogleView = view;
    // ButterKnife's debouncing listener drops extra clicks made in quick succession, which keeps a
    // double tap from starting two sign-ins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onGoogleLoginBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rippleFb, "field 'rippleFb' and method 'onFBLoginButtonClick'");
    activity.rippleFb = Utils.castView(view, R.id.rippleFb, "field 'rippleFb'", MaterialRippleLayout.class);
    rippleFbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onFBLoginButtonClick();
      }
    });
    activity.loginButton = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'loginButton'", LoginButton.class);
    activity.relProgress = Utils.findRequiredViewAsType(source, R.id.relProgress, "field 'relProgress'", RelativeLayout.class);
    activity.xWalkWebView = Utils.findRequiredViewAsType(source, R.id.xwalkWebView, "field 'xWalkWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    activity.rippleGoogle = null;
    activity.rippleFb = null;
    activity.loginButton = null;
    activity.relProgress = null;
    activity.xWalkWebView = null;

    // The listeners capture the activity, so leaving them attached would keep it reachable through
    // these views.
    rippleGoogleView.setOnClickListener(null);
    rippleGoogleView = null;
    rippleFbView.setOnClickListener(null);
    rippleFbView = null;
  }
}
