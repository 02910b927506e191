/*
 * Connects MatchMakingActivity's annotated view fields to views found under a given root, and
 * routes the cancel button's clicks to onCancelClick. The constructor fills the fields and
 * attaches the click listener, and unbind reverses both, after which the binding cannot be used
 * again.
 */
package com.pelbeno.mathrival.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.pelbeno.mathrival.R;

public class MatchMakingActivity_ViewBinding implements Unbinder {
  private MatchMakingActivity target;

  private View viewImageBtnCancel;

  /**
   * Each required lookup fails if the id is missing or has the wrong type; the quoted field text
   * is used to name the failing binding in that error.
   */
  public MatchMakingActivity_ViewBinding(final MatchMakingActivity target, View source) {
    this.target = target;

    View view;
    target.lottieView = Utils.findRequiredViewAsType(source, R.id.lottieViewCountDown, "field 'lottieView'", LottieAnimationView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.relLoading = Utils.findRequiredViewAsType(source, R.id.relLoading, "field 'relLoading'", RelativeLayout.class);
    target.relMatched = Utils.findRequiredViewAsType(source, R.id.relMatched, "field 'relMatched'", RelativeLayout.class);
    // The cancel button is looked up as a plain View so the click listener can be attached, then
    // cast for the field; the view is also kept for unbind.
    view = Utils.findRequiredView(source, R.id.imageBtnCancel, "field 'imageBtnCancel' and method 'onCancelClick'");
    target.imageBtnCancel = Utils.castView(view, R.id.imageBtnCancel, "field 'imageBtnCancel'", ImageButton.class);
    viewImageBtnCancel = view;
    // The debouncing listener ignores repeated clicks that arrive in quick succession, so a burst
    // of taps starts the pulse-and-back sequence once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancelClick();
      }
    });
    target.imMyPic = Utils.findRequiredViewAsType(source, R.id.imMyPic, "field 'imMyPic'", ImageView.class);
    target.tvMyName = Utils.findRequiredViewAsType(source, R.id.tvMyName, "field 'tvMyName'", TextView.class);
    target.imOpPic = Utils.findRequiredViewAsType(source, R.id.imOpPic, "field 'imOpPic'", ImageView.class);
    target.tvOpName = Utils.findRequiredViewAsType(source, R.id.tvOpName, "field 'tvOpName'", TextView.class);
    target.xWalkWebView = Utils.findRequiredViewAsType(source, R.id.xwalkWebView, "field 'xWalkWebView'", WebView.class);
    target.tvMySpeed = Utils.findRequiredViewAsType(source, R.id.tvMySpeed, "field 'tvMySpeed'", TextView.class);
    target.tvMyAccuracy = Utils.findRequiredViewAsType(source, R.id.tvMyAccuracy, "field 'tvMyAccuracy'", TextView.class);
    target.tvOpSpeed = Utils.findRequiredViewAsType(source, R.id.tvOpSpeed, "field 'tvOpSpeed'", TextView.class);
    target.tvOpAccuracy = Utils.findRequiredViewAsType(source, R.id.tvOpAccuracy, "field 'tvOpAccuracy'", TextView.class);
    target.counter = Utils.findRequiredViewAsType(source, R.id.counter, "field 'counter'", TextView.class);
  }

  /**
   * Allowed only once: target is cleared on the first call, so a second call throws. The
   * activity's view fields are nulled so it no longer refers to the layout.
   */
  @Override
  public void unbind() {
    MatchMakingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lottieView = null;
    target.progressBar = null;
    target.relLoading = null;
    target.relMatched = null;
    target.imageBtnCancel = null;
    target.imMyPic = null;
    target.tvMyName = null;
    target.imOpPic = null;
    target.tvOpName = null;
    target.xWalkWebView = null;
    target.tvMySpeed = null;
    target.tvMyAccuracy = null;
    target.tvOpSpeed = null;
    target.tvOpAccuracy = null;
    target.counter = null;

    // Detaching the listener stops the retained button from calling back into the activity after
    // unbinding.
    viewImageBtnCancel.setOnClickListener(null);
    viewImageBtnCancel = null;
  }
}
