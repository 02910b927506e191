/*
 * Connects the game screen activity to its layout for ButterKnife. The constructor finds each view
 * by id under the given root and stores it in the matching activity field, and unbind() later
 * clears those fields. Every lookup is required, so the layout must already hold all listed ids
 * with matching view classes before binding. The binding keeps the activity only between these two
 * calls, so unbind() works once.
 */
package com.pelbeno.mathrival.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.pelbeno.htextviewmodule.HTextView;
import com.pelbeno.mathrival.R;

/**
 * Implements ButterKnife's Unbinder so the owner can release every bound view with one unbind()
 * call.
 */
public class GameScreenVsRecordActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind() and null afterwards; a repeated unbind()
   * is detected this way.
   */
  private GameScreenVsRecordActivity activity;

  /**
   * Runs on the main thread with a view tree that must contain all ids below. Lookups run in this
   * order, and the first missing or mistyped view throws, leaving later fields unset.
   */
  @UiThread
  public GameScreenVsRecordActivity_ViewBinding(GameScreenVsRecordActivity activity, View source) {
    this.activity = activity;
    // The quoted text only names the field in the error message; the id and the class argument
    // decide which view is taken and how it is cast.
    activity.imMyPic = Utils.findRequiredViewAsType(source, R.id.imMyPic, "field 'imMyPic'", ImageView.class);
    activity.imTali3 = Utils.findRequiredViewAsType(source, R.id.imTali3, "field 'imTali3'", ImageView.class);
    activity.imTali2 = Utils.findRequiredViewAsType(source, R.id.imTali2, "field 'imTali2'", ImageView.class);
    activity.imShieldMode = Utils.findRequiredViewAsType(source, R.id.imShieldMode, "field 'imShieldMode'", ImageView.class);
    activity.relWrongFlash = Utils.findRequiredViewAsType(source, R.id.relWrongFlash, "field 'relWrongFlash'", RelativeLayout.class);
    activity.relTrueFlash = Utils.findRequiredViewAsType(source, R.id.relTrueFlash, "field 'relTrueFlash'", RelativeLayout.class);
    activity.tvMyScore = Utils.findRequiredViewAsType(source, R.id.tvMyScore, "field 'tvMyScore'", TextView.class);
    activity.imMyScoreBar = Utils.findRequiredViewAsType(source, R.id.imMyScoreBar, "field 'imMyScoreBar'", ImageView.class);
    activity.imTimerBar = Utils.findRequiredViewAsType(source, R.id.imTimerBar, "field 'imTimerBar'", ImageView.class);
    activity.imOpPic = Utils.findRequiredViewAsType(source, R.id.imOpPic, "field 'imOpPic'", ImageView.class);
    // This field is typed as the module's HTextView rather than a plain TextView, so the layout
    // must declare that class for this id.
    activity.animatedTvSoal = Utils.findRequiredViewAsType(source, R.id.animatedTvSoal, "field 'animatedTvSoal'", HTextView.class);
    activity.tvOpScore = Utils.findRequiredViewAsType(source, R.id.tvOpScore, "field 'tvOpScore'", TextView.class);
    activity.imOpScoreBar = Utils.findRequiredViewAsType(source, R.id.imOpScoreBar, "field 'imOpScoreBar'", ImageView.class);
    activity.tvTimer = Utils.findRequiredViewAsType(source, R.id.tvTimer, "field 'tvTimer'", TextView.class);
    activity.tvMyScoreChange = Utils.findRequiredViewAsType(source, R.id.tvMyScoreChange, "field 'tvMyScoreChange'", TextView.class);
    activity.tvOpScoreChange = Utils.findRequiredViewAsType(source, R.id.tvOpScoreChange, "field 'tvOpScoreChange'", TextView.class);
    activity.tvSoal = Utils.findRequiredViewAsType(source, R.id.tvSoal, "field 'tvSoal'", TextView.class);
    activity.tvChoice0 = Utils.findRequiredViewAsType(source, R.id.tvChoice0, "field 'tvChoice0'", TextView.class);
    activity.imCrown = Utils.findRequiredViewAsType(source, R.id.imCrown, "field 'imCrown'", ImageView.class);
    activity.tvChoice1 = Utils.findRequiredViewAsType(source, R.id.tvChoice1, "field 'tvChoice1'", TextView.class);
    activity.tvChoice2 = Utils.findRequiredViewAsType(source, R.id.tvChoice2, "field 'tvChoice2'", TextView.class);
    activity.tvChoice3 = Utils.findRequiredViewAsType(source, R.id.tvChoice3, "field 'tvChoice3'", TextView.class);
    activity.relChoice = Utils.findRequiredViewAsType(source, R.id.relChoice, "field 'relChoice'", RelativeLayout.class);
    activity.relFinishContainer = Utils.findRequiredViewAsType(source, R.id.relFinishContainer, "field 'relFinishContainer'", RelativeLayout.class);
    // The field name and the id differ here: adView is read from the view with id relAds, which
    // must be an AdView.
    activity.adView = Utils.findRequiredViewAsType(source, R.id.relAds, "field 'adView'", AdView.class);
    activity.tvCurrentSoalIdx = Utils.findRequiredViewAsType(source, R.id.tvCurrentSoalIdx, "field 'tvCurrentSoalIdx'", TextView.class);
    activity.tvNumOfQuestion = Utils.findRequiredViewAsType(source, R.id.tvNumOfQuestion, "field 'tvNumOfQuestion'", TextView.class);
    activity.crdRecLogo = Utils.findRequiredViewAsType(source, R.id.crdRecLogo, "field 'crdRecLogo'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GameScreenVsRecordActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The reference is dropped before the fields are cleared, so the binding no longer keeps the
    // activity reachable.
    this.activity = null;

    // Each field set in the constructor is reset to null, so the activity stops referencing views
    // of the layout being torn down.
    activity.imMyPic = null;
    activity.imTali3 = null;
    activity.imTali2 = null;
    activity.imShieldMode = null;
    activity.relWrongFlash = null;
    activity.relTrueFlash = null;
    activity.tvMyScore = null;
    activity.imMyScoreBar = null;
    activity.imTimerBar = null;
    activity.imOpPic = null;
    activity.animatedTvSoal = null;
    activity.tvOpScore = null;
    activity.imOpScoreBar = null;
    activity.tvTimer = null;
    activity.tvMyScoreChange = null;
    activity.tvOpScoreChange = null;
    activity.tvSoal = null;
    activity.tvChoice0 = null;
    activity.imCrown = null;
    activity.tvChoice1 = null;
    activity.tvChoice2 = null;
    activity.tvChoice3 = null;
    activity.relChoice = null;
    activity.relFinishContainer = null;
    activity.adView = null;
    activity.tvCurrentSoalIdx = null;
    activity.tvNumOfQuestion = null;
    activity.crdRecLogo = null;
  }
}
