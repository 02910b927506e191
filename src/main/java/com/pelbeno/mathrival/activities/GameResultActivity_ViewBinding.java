/*
 * Connects the result screen's views to a GameResultActivity and later releases them. The
 * constructor finds each view by resource id inside the given source view, checks and casts it to
 * the field's type, and assigns it to the matching activity field. It also attaches a click
 * listener on the share area that calls the activity's onShareClick. unbind clears the same fields
 * and removes that listener, and it may run only once per binding, since a second call throws.
 */
package com.pelbeno.mathrival.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbeno.mathrival.R;

import nl.dionsegijn.konfetti.KonfettiView;

public class GameResultActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind knows which activity to clear; setting it to null afterwards marks the binding
   * as released.
   */
  private GameResultActivity target;

  /**
   * A separate reference to the share view, because unbind nulls the activity's relShare field
   * before it detaches the listener.
   */
  private View viewRelShare;

  public GameResultActivity_ViewBinding(final GameResultActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from the source or the view has another type, so a
    // layout missing any of these ids fails here at bind time; the string names the field in that
    // error.
    target.imTempMyPic = Utils.findRequiredViewAsType(source, R.id.imTempMyPic, "field 'imTempMyPic'", ImageView.class);
    target.imTempOpPic = Utils.findRequiredViewAsType(source, R.id.imTempOpPic, "field 'imTempOpPic'", ImageView.class);
    target.relMark = Utils.findRequiredViewAsType(source, R.id.relMark, "field 'relMark'", RelativeLayout.class);
    target.relTemp = Utils.findRequiredViewAsType(source, R.id.relTemp, "field 'relTemp'", RelativeLayout.class);
    target.relResult = Utils.findRequiredViewAsType(source, R.id.relResult, "field 'relResult'", RelativeLayout.class);
    target.relWaitOp = Utils.findRequiredViewAsType(source, R.id.relWaitOp, "field 'relWaitOp'", RelativeLayout.class);
    target.tvTempOpName = Utils.findRequiredViewAsType(source, R.id.tvTempOpName, "field 'tvTempOpName'", TextView.class);
    target.tvTempScore = Utils.findRequiredViewAsType(source, R.id.tvTempScore, "field 'tvTempScore'", TextView.class);
    target.tvTempAccuracy = Utils.findRequiredViewAsType(source, R.id.tvTempAccuracy, "field 'tvTempAccuracy'", TextView.class);
    target.tvTempRight = Utils.findRequiredViewAsType(source, R.id.tvTempRight, "field 'tvTempRight'", TextView.class);
    target.tvTempWrong = Utils.findRequiredViewAsType(source, R.id.tvTempWrong, "field 'tvTempWrong'", TextView.class);
    target.tvTempSpeed = Utils.findRequiredViewAsType(source, R.id.tvTempSpeed, "field 'tvTempSpeed'", TextView.class);
    target.tvTempTime = Utils.findRequiredViewAsType(source, R.id.tvTempTime, "field 'tvTempTime'", TextView.class);
    target.imMyPic = Utils.findRequiredViewAsType(source, R.id.imMyPic, "field 'imMyPic'", ImageView.class);
    target.tvMyScore = Utils.findRequiredViewAsType(source, R.id.tvMyScore, "field 'tvMyScore'", TextView.class);
    target.tvMyName = Utils.findRequiredViewAsType(source, R.id.tvMyName, "field 'tvMyName'", TextView.class);
    target.tvOpName = Utils.findRequiredViewAsType(source, R.id.tvOpName, "field 'tvOpName'", TextView.class);
    target.imMyScoreBar = Utils.findRequiredViewAsType(source, R.id.imMyScoreBar, "field 'imMyScoreBar'", ImageView.class);
    target.imOpPic = Utils.findRequiredViewAsType(source, R.id.imOpPic, "field 'imOpPic'", ImageView.class);
    target.tvOpScore = Utils.findRequiredViewAsType(source, R.id.tvOpScore, "field 'tvOpScore'", TextView.class);
    target.imOpScoreBar = Utils.findRequiredViewAsType(source, R.id.imOpScoreBar, "field 'imOpScoreBar'", ImageView.class);
    target.viewKonfetti = Utils.findRequiredViewAsType(source, R.id.viewKonfetti, "field 'viewKonfetti'", KonfettiView.class);
    target.imWinOrLose = Utils.findRequiredViewAsType(source, R.id.imWinOrLose, "field 'imWinOrLose'", ImageView.class);
    // Fetched untyped once because the same view both fills the relShare field and receives the
    // click listener; the description names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.relShare, "field 'relShare' and method 'onShareClick'");
    target.relShare = Utils.castView(view, R.id.relShare, "field 'relShare'", RelativeLayout.class);
    viewRelShare = view;
    // The debouncing listener filters rapid repeated taps, so a quick double tap does not start
    // sharing twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick();
      }
    });
  }

  @Override
  public void unbind() {
    GameResultActivity target = this.target;
    // Rejects a second unbind, which would otherwise dereference a null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field work so any later call hits the guard above.
    this.target = null;

    target.imTempMyPic = null;
    target.imTempOpPic = null;
    target.relMark = null;
    target.relTemp = null;
    target.relResult = null;
    target.relWaitOp = null;
    target.tvTempOpName = null;
    target.tvTempScore = null;
    target.tvTempAccuracy = null;
    target.tvTempRight = null;
    target.tvTempWrong = null;
    target.tvTempSpeed = null;
    target.tvTempTime = null;
    target.imMyPic = null;
    target.tvMyScore = null;
    target.tvMyName = null;
    target.tvOpName = null;
    target.imMyScoreBar = null;
    target.imOpPic = null;
    target.tvOpScore = null;
    target.imOpScoreBar = null;
    target.viewKonfetti = null;
    target.imWinOrLose = null;
    target.relShare = null;

    // The anonymous listener captures the activity, so leaving it attached would keep the activity
    // reachable from the view after unbinding.
    viewRelShare.setOnClickListener(null);
    viewRelShare = null;
  }
}
