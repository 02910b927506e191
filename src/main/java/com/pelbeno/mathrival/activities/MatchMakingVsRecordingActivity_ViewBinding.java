/*
 * Connects MatchMakingVsRecordingActivity's view fields to views found under a given root view,
 * and wires the cancel button's click to onCancelClick. Each lookup in the constructor throws if
 * its id is missing or the view has another type, so a layout lacking any of these views fails at
 * bind time instead of at first use. The cancel view is kept apart from the activity's field so
 * unbind can remove its listener after the fields are cleared. unbind reverses everything and may
 * run only once.
 */
package com.pelbeno.mathrival.activities;

import android.support.v7.widget.CardView;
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

public class MatchMakingVsRecordingActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target marks the bindings as already cleared.
   */
  private MatchMakingVsRecordingActivity target;

  /**
   * Kept here because unbind nulls target.imageBtnCancel before it detaches the click listener.
   */
  private View viewImageBtnCancel;

  public MatchMakingVsRecordingActivity_ViewBinding(final MatchMakingVsRecordingActivity target,
      View source) {
    this.target = target;

    View view;
    target.lottieView = Utils.findRequiredViewAsType(source, R.id.lottieViewCountDown, "field 'lottieView'", LottieAnimationView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.relLoading = Utils.findRequiredViewAsType(source, R.id.relLoading, "field 'relLoading'", RelativeLayout.class);
    target.relMatched = Utils.findRequiredViewAsType(source, R.id.relMatched, "field 'relMatched'", RelativeLayout.class);
    target.textView4 = Utils.findRequiredViewAsType(source, R.id.textView4, "field 'textView4'", TextView.class);
    // The view is found once and used both for the field and for the click listener; the
    // description names both so a lookup failure points at each use.
    view = Utils.findRequiredView(source, R.id.imageBtnCancel, "field 'imageBtnCancel' and method 'onCancelClick'");
    target.imageBtnCancel = Utils.castView(view, R.id.imageBtnCancel, "field 'imageBtnCancel'", ImageButton.class);
    viewImageBtnCancel = view;
    // The debouncing listener drops a click that arrives while a previous click is still being
    // handled, so one tap gives one onCancelClick and one pulse.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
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
    target.crdRecLogo = Utils.findRequiredViewAsType(source, R.id.crdRecLogo, "field 'crdRecLogo'", CardView.class);
    target.imShieldLogo = Utils.findRequiredViewAsType(source, R.id.imShieldLogo, "field 'imShieldLogo'", ImageView.class);
    target.crdRecLogoMatched = Utils.findRequiredViewAsType(source, R.id.crdRecLogoMatched, "field 'crdRecLogoMatched'", CardView.class);
  }

  @Override
  public void unbind() {
    MatchMakingVsRecordingActivity target = this.target;
    // A second unbind throws instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's view references; any code that reads these fields afterwards, such as a
    // countdown step, gets null.
    target.lottieView = null;
    target.progressBar = null;
    target.relLoading = null;
    target.relMatched = null;
    target.textView4 = null;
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
    target.crdRecLogo = null;
    target.imShieldLogo = null;
    target.crdRecLogoMatched = null;

    // Detaching the listener stops the button from calling back into the activity after unbind.
    viewImageBtnCancel.setOnClickListener(null);
    viewImageBtnCancel = null;
  }
}
