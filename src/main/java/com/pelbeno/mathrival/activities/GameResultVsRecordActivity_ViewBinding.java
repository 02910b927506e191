/*
 * Connects a result-screen activity to the views of its inflated layout. The constructor looks up
 * each view by resource id, checks its class and stores it in the matching activity field. It also
 * attaches a debounced click handler to the share panel that calls the activity's onShareClick.
 * unbind later releases those references and the listener; it can succeed once per binding, and a
 * second call throws.
 */
package com.pelbeno.mathrival.activities;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbeno.mathrival.R;

import nl.dionsegijn.konfetti.KonfettiView;

public class GameResultVsRecordActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and held only until unbind, which sets it to null to mark the binding
   * as cleared.
   */
  private GameResultVsRecordActivity target;

  /**
   * Kept apart from target.relShare so that unbind can still remove the click listener after the
   * activity field has been nulled.
   */
  private View viewRelShare;

  /**
   * source is the root view searched for each id. Every lookup is required: a missing id or a view
   * of the wrong class throws IllegalStateException with the field description, so a layout that
   * drops an id fails here rather than later as a null field.
   */
  public GameResultVsRecordActivity_ViewBinding(final GameResultVsRecordActivity target,
      View source) {
    this.target = target;

    View view;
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
    // relShare is fetched untyped first because the same view fills a field and also receives a
    // listener; the description string names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.relShare, "field 'relShare' and method 'onShareClick'");
    target.relShare = Utils.castView(view, R.id.relShare, "field 'relShare'", RelativeLayout.class);
    viewRelShare = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread has caught up
    // after an earlier one, so a quick double tap calls onShareClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onShareClick();
      }
    });
    target.crdRecLogo = Utils.findRequiredViewAsType(source, R.id.crdRecLogo, "field 'crdRecLogo'", CardView.class);
  }

  @Override
  public void unbind() {
    GameResultVsRecordActivity target = this.target;
    // A second unbind finds target null and throws instead of clearing fields on an activity it no
    // longer tracks.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that the guard above trips on any later call.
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
    target.crdRecLogo = null;

    // Uses the saved view because target.relShare was set to null just above.
    viewRelShare.setOnClickListener(null);
    viewRelShare = null;
  }
}
