/*
 * Connects the main game activity to the views of its layout. The constructor finds each view by
 * resource id, checks its class and assigns it to the matching activity field. These fields cover
 * emoji reactions, player pictures, the score and timer bars, the question text, four answer
 * choices, the finish area and an ad banner. No listeners are attached, so unbind only drops the
 * field references. The constructor must run before the activity reads these fields; unbind can
 * succeed once, leaving the fields null, and a second call throws.
 */
package com.pelbeno.mathrival.activities;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.pelbeno.htextviewmodule.HTextView;
import com.pelbeno.mathrival.R;

public class GameScreenActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, and the null check in unbind depends on this.
   */
  private GameScreenActivity target;

  /**
   * Every lookup is required: a missing id or a view of another class throws IllegalStateException
   * carrying the field description. That stops the constructor partway, with the earlier fields
   * already assigned.
   */
  public GameScreenActivity_ViewBinding(GameScreenActivity target, View source) {
    this.target = target;

    target.hScrollInteractions = Utils.findRequiredViewAsType(source, R.id.hScrollInteractions, "field 'hScrollInteractions'", HorizontalScrollView.class);
    target.relInteraction = Utils.findRequiredViewAsType(source, R.id.relInteraction, "field 'relInteraction'", RelativeLayout.class);
    target.imEmojiSmile = Utils.findRequiredViewAsType(source, R.id.imEmojiSmile, "field 'imEmojiSmile'", ImageView.class);
    target.imEmojiSmile2 = Utils.findRequiredViewAsType(source, R.id.imEmojiSmile2, "field 'imEmojiSmile2'", ImageView.class);
    target.imEmojiGlasses = Utils.findRequiredViewAsType(source, R.id.imEmojiGlasses, "field 'imEmojiGlasses'", ImageView.class);
    target.imEmojiSleep = Utils.findRequiredViewAsType(source, R.id.imEmojiSleep, "field 'imEmojiSleep'", ImageView.class);
    target.imEmojiShocked1 = Utils.findRequiredViewAsType(source, R.id.imEmojiShocked1, "field 'imEmojiShocked1'", ImageView.class);
    target.imEmojiShocked2 = Utils.findRequiredViewAsType(source, R.id.imEmojiShocked2, "field 'imEmojiShocked2'", ImageView.class);
    target.imMyPic = Utils.findRequiredViewAsType(source, R.id.imMyPic, "field 'imMyPic'", ImageView.class);
    target.imTali3 = Utils.findRequiredViewAsType(source, R.id.imTali3, "field 'imTali3'", ImageView.class);
    target.imTali2 = Utils.findRequiredViewAsType(source, R.id.imTali2, "field 'imTali2'", ImageView.class);
    target.imShieldMode = Utils.findRequiredViewAsType(source, R.id.imShieldMode, "field 'imShieldMode'", ImageView.class);
    target.relWrongFlash = Utils.findRequiredViewAsType(source, R.id.relWrongFlash, "field 'relWrongFlash'", RelativeLayout.class);
    target.relTrueFlash = Utils.findRequiredViewAsType(source, R.id.relTrueFlash, "field 'relTrueFlash'", RelativeLayout.class);
    target.tvMyScore = Utils.findRequiredViewAsType(source, R.id.tvMyScore, "field 'tvMyScore'", TextView.class);
    target.imMyScoreBar = Utils.findRequiredViewAsType(source, R.id.imMyScoreBar, "field 'imMyScoreBar'", ImageView.class);
    target.imTimerBar = Utils.findRequiredViewAsType(source, R.id.imTimerBar, "field 'imTimerBar'", ImageView.class);
    target.imOpPic = Utils.findRequiredViewAsType(source, R.id.imOpPic, "field 'imOpPic'", ImageView.class);
    // The view at this id must be an HTextView from the imported module, or a subclass of it, for
    // the type check to pass.
    target.animatedTvSoal = Utils.findRequiredViewAsType(source, R.id.animatedTvSoal, "field 'animatedTvSoal'", HTextView.class);
    target.tvOpScore = Utils.findRequiredViewAsType(source, R.id.tvOpScore, "field 'tvOpScore'", TextView.class);
    target.imOpScoreBar = Utils.findRequiredViewAsType(source, R.id.imOpScoreBar, "field 'imOpScoreBar'", ImageView.class);
    target.tvTimer = Utils.findRequiredViewAsType(source, R.id.tvTimer, "field 'tvTimer'", TextView.class);
    target.tvMyScoreChange = Utils.findRequiredViewAsType(source, R.id.tvMyScoreChange, "field 'tvMyScoreChange'", TextView.class);
    target.tvOpScoreChange = Utils.findRequiredViewAsType(source, R.id.tvOpScoreChange, "field 'tvOpScoreChange'", TextView.class);
    // tvSoal and animatedTvSoal are separate views with separate ids, so the activity holds both a
    // plain and an animated question text.
    target.tvSoal = Utils.findRequiredViewAsType(source, R.id.tvSoal, "field 'tvSoal'", TextView.class);
    target.tvChoice0 = Utils.findRequiredViewAsType(source, R.id.tvChoice0, "field 'tvChoice0'", TextView.class);
    target.imCrown = Utils.findRequiredViewAsType(source, R.id.imCrown, "field 'imCrown'", ImageView.class);
    target.tvChoice1 = Utils.findRequiredViewAsType(source, R.id.tvChoice1, "field 'tvChoice1'", TextView.class);
    target.tvChoice2 = Utils.findRequiredViewAsType(source, R.id.tvChoice2, "field 'tvChoice2'", TextView.class);
    target.tvChoice3 = Utils.findRequiredViewAsType(source, R.id.tvChoice3, "field 'tvChoice3'", TextView.class);
    target.relChoice = Utils.findRequiredViewAsType(source, R.id.relChoice, "field 'relChoice'", RelativeLayout.class);
    target.relFinishContainer = Utils.findRequiredViewAsType(source, R.id.relFinishContainer, "field 'relFinishContainer'", RelativeLayout.class);
    // The field name and the resource id differ here: the view with id relAds goes into adView,
    // and the error text names the field, not the id.
    target.adView = Utils.findRequiredViewAsType(source, R.id.relAds, "field 'adView'", AdView.class);
    target.tvCurrentSoalIdx = Utils.findRequiredViewAsType(source, R.id.tvCurrentSoalIdx, "field 'tvCurrentSoalIdx'", TextView.class);
    target.tvNumOfQuestion = Utils.findRequiredViewAsType(source, R.id.tvNumOfQuestion, "field 'tvNumOfQuestion'", TextView.class);
  }

  @Override
  public void unbind() {
    GameScreenActivity target = this.target;
    // A second call finds target null and throws IllegalStateException instead of returning
    // quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that the guard trips on any later call, even though the nulling below
    // cannot fail.
    this.target = null;

    // Once these assignments run, any activity code that still reads these fields gets null, so
    // such reads must happen before unbind.
    target.hScrollInteractions = null;
    target.relInteraction = null;
    target.imEmojiSmile = null;
    target.imEmojiSmile2 = null;
    target.imEmojiGlasses = null;
    target.imEmojiSleep = null;
    target.imEmojiShocked1 = null;
    target.imEmojiShocked2 = null;
    target.imMyPic = null;
    target.imTali3 = null;
    target.imTali2 = null;
    target.imShieldMode = null;
    target.relWrongFlash = null;
    target.relTrueFlash = null;
    target.tvMyScore = null;
    target.imMyScoreBar = null;
    target.imTimerBar = null;
    target.imOpPic = null;
    target.animatedTvSoal = null;
    target.tvOpScore = null;
    target.imOpScoreBar = null;
    target.tvTimer = null;
    target.tvMyScoreChange = null;
    target.tvOpScoreChange = null;
    target.tvSoal = null;
    target.tvChoice0 = null;
    target.imCrown = null;
    target.tvChoice1 = null;
    target.tvChoice2 = null;
    target.tvChoice3 = null;
    target.relChoice = null;
    target.relFinishContainer = null;
    // Only the reference is dropped; no AdView lifecycle method is called here.
    target.adView = null;
    target.tvCurrentSoalIdx = null;
    target.tvNumOfQuestion = null;
  }
}
