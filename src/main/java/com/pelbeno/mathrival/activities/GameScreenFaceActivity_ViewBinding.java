/*
 * Binds an activity's layout to its fields and wires its click handlers, and later undoes both.
 * The constructor looks up each required view in the given root view, casts it to the field's
 * declared type and stores it on the activity. Eleven of those views also get a click listener
 * that forwards to a handler method on the activity. The listener-bearing views are kept in this
 * object's own fields so that unbind() can detach the listeners after the activity's fields have
 * been cleared. Call the constructor once with an inflated layout, then call unbind() at most
 * once.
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

import com.airbnb.lottie.LottieAnimationView;
import com.pelbeno.htextviewmodule.HTextView;
import com.pelbeno.mathrival.R;
import com.pelbeno.mathrival.views.VerticalLabelView;

/**
 * Holds the bindings for one activity instance. A second call to unbind() throws, so there is no
 * path back to a bound state.
 */
public class GameScreenFaceActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity, or null once unbind() has run. The null value is how unbind() detects that
   * it was already called.
   */
  private GameScreenFaceActivity target;

  /**
   * The viewXxx fields keep a reference to each view that received a click listener. The matching
   * activity field is set to null in unbind() before the listeners are removed, so these
   * references are the only ones left to reach those views.
   */
  private View viewCardPlay;

  private View viewCardBack;

  private View viewChoice0;

  private View viewChoice1;

  private View viewChoice2;

  private View viewChoice3;

  private View viewChoice0Op;

  private View viewChoice1Op;

  private View viewChoice2Op;

  private View viewChoice3Op;

  private View viewCardSetting;

  /**
   * Precondition: source must contain every id used below, and each view must be of the listed
   * class. A missing id or a wrong type throws from the Utils lookup and cast, so a layout edit
   * that drops or retypes a view fails here rather than later with a null field. The third
   * argument to each lookup is only the text used in that failure message.
   */
  public GameScreenFaceActivity_ViewBinding(final GameScreenFaceActivity target, View source) {
    this.target = target;

    View view;
    // Clickable views are found and cast in two steps because the untyped view is also needed for
    // setOnClickListener and for the viewCardPlay field.
    view = Utils.findRequiredView(source, R.id.cardPlay, "field 'cardPlay' and method 'play'");
    target.cardPlay = Utils.castView(view, R.id.cardPlay, "field 'cardPlay'", CardView.class);
    viewCardPlay = view;
    // The anonymous listener captures the final target parameter, so it keeps the activity
    // reachable for as long as the view holds the listener. DebouncingOnClickListener calls
    // doClick instead of onClick and drops clicks that arrive too soon after a previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // play() takes no arguments, so the clicked view v is not passed on.
        target.play();
      }
    });
    view = Utils.findRequiredView(source, R.id.cardBack, "field 'cardBack' and method 'back'");
    target.cardBack = Utils.castView(view, R.id.cardBack, "field 'cardBack'", CardView.class);
    viewCardBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    // Views with no click handler use the combined find-and-cast call, and no reference to them is
    // kept in this object.
    target.relResult = Utils.findRequiredViewAsType(source, R.id.relResult, "field 'relResult'", RelativeLayout.class);
    target.relMainGame = Utils.findRequiredViewAsType(source, R.id.relMainGame, "field 'relMainGame'", RelativeLayout.class);
    target.crownMe = Utils.findRequiredViewAsType(source, R.id.lottieViewCrownMe, "field 'crownMe'", LottieAnimationView.class);
    target.shrugMe = Utils.findRequiredViewAsType(source, R.id.lottieViewShrugMe, "field 'shrugMe'", LottieAnimationView.class);
    target.crownOp = Utils.findRequiredViewAsType(source, R.id.lottieViewCrownOp, "field 'crownOp'", LottieAnimationView.class);
    target.shrugOp = Utils.findRequiredViewAsType(source, R.id.lottieViewShrugOp, "field 'shrugOp'", LottieAnimationView.class);
    target.tvMyWinLose = Utils.findRequiredViewAsType(source, R.id.tvMyWinLose, "field 'tvMyWinLose'", TextView.class);
    target.tvOpWinLose = Utils.findRequiredViewAsType(source, R.id.tvOpWinLose, "field 'tvOpWinLose'", TextView.class);
    target.tvMyFinalScore = Utils.findRequiredViewAsType(source, R.id.tvMyFinalScore, "field 'tvMyFinalScore'", TextView.class);
    target.tvOpFinalScore = Utils.findRequiredViewAsType(source, R.id.tvOpFinalScore, "field 'tvOpFinalScore'", TextView.class);
    target.imMyWinLoseBg = Utils.findRequiredViewAsType(source, R.id.imMyWinLoseBg, "field 'imMyWinLoseBg'", ImageView.class);
    target.imOpWinLoseBg = Utils.findRequiredViewAsType(source, R.id.imOpWinLoseBg, "field 'imOpWinLoseBg'", ImageView.class);
    target.imMyCrown = Utils.findRequiredViewAsType(source, R.id.imMyCrown, "field 'imMyCrown'", ImageView.class);
    target.imOpCrown = Utils.findRequiredViewAsType(source, R.id.imOpCrown, "field 'imOpCrown'", ImageView.class);
    target.tvSoal = Utils.findRequiredViewAsType(source, R.id.animatedTvSoal, "field 'tvSoal'", HTextView.class);
    target.tvSoalOp = Utils.findRequiredViewAsType(source, R.id.animatedTvSoalOpOp, "field 'tvSoalOp'", HTextView.class);
    target.tvMyScoreNew = Utils.findRequiredViewAsType(source, R.id.tvMyScoreNew, "field 'tvMyScoreNew'", TextView.class);
    target.tvOpScoreNew = Utils.findRequiredViewAsType(source, R.id.tvOpScoreNew, "field 'tvOpScoreNew'", TextView.class);
    // Both score labels are looked up as the custom VerticalLabelView type, so the layout must
    // declare that class for these ids or the cast throws.
    target.tvMyScore = Utils.findRequiredViewAsType(source, R.id.tvMyScore, "field 'tvMyScore'", VerticalLabelView.class);
    target.tvMyScoreChange = Utils.findRequiredViewAsType(source, R.id.tvMyScoreChange, "field 'tvMyScoreChange'", TextView.class);
    target.tvOpScore = Utils.findRequiredViewAsType(source, R.id.tvOpScore, "field 'tvOpScore'", VerticalLabelView.class);
    target.tvTimer = Utils.findRequiredViewAsType(source, R.id.tvTimer, "field 'tvTimer'", TextView.class);
    target.tvTimerOp = Utils.findRequiredViewAsType(source, R.id.tvTimerOp, "field 'tvTimerOp'", TextView.class);
    target.tvOpScoreChange = Utils.findRequiredViewAsType(source, R.id.tvOpScoreChange, "field 'tvOpScoreChange'", TextView.class);
    target.imMyScoreBar = Utils.findRequiredViewAsType(source, R.id.imMyScoreBar, "field 'imMyScoreBar'", ImageView.class);
    target.imOpScoreBar = Utils.findRequiredViewAsType(source, R.id.imOpScoreBar, "field 'imOpScoreBar'", ImageView.class);
    target.imTimerBar = Utils.findRequiredViewAsType(source, R.id.imTimerBar, "field 'imTimerBar'", ImageView.class);
    target.imTimerBarOp = Utils.findRequiredViewAsType(source, R.id.imTimerBarOp, "field 'imTimerBarOp'", ImageView.class);
    // The four choices, tvChoice0 to tvChoice3, and their four Op counterparts all forward to the
    // same onChoiceClick handler. Each listener is a separate instance, and each is stored in its
    // own viewChoice field so it can be detached one by one.
    view = Utils.findRequiredView(source, R.id.tvChoice0, "field 'tvChoice0' and method 'onChoiceClick'");
    target.tvChoice0 = Utils.castView(view, R.id.tvChoice0, "field 'tvChoice0'", TextView.class);
    viewChoice0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed through, because a single handler serves all eight choice
        // views and v is the only thing that tells them apart.
        target.onChoiceClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvChoice1, "field 'tvChoice1' and method 'onChoiceClick'");
    target.tvChoice1 = Utils.castView(view, R.id.tvChoice1, "field 'tvChoice1'", TextView.class);
    viewChoice1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChoiceClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvChoice2, "field 'tvChoice2' and method 'onChoiceClick'");
    target.tvChoice2 = Utils.castView(view, R.id.tvChoice2, "field 'tvChoice2'", TextView.class);
    viewChoice2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChoiceClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvChoice3, "field 'tvChoice3' and method 'onChoiceClick'");
    target.tvChoice3 = Utils.castView(view, R.id.tvChoice3, "field 'tvChoice3'", TextView.class);
    viewChoice3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChoiceClick(v);
      }
    });
    // The Op choices are wired the same way as tvChoice0 to tvChoice3 and reach the same handler,
    // not a separate one.
    view = Utils.findRequiredView(source, R.id.tvChoice0Op, "field 'tvChoice0Op' and method 'onChoiceClick'");
    target.tvChoice0Op = Utils.castView(view, R.id.tvChoice0Op, "field 'tvChoice0Op'", TextView.class);
    viewChoice0Op = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChoiceClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvChoice1Op, "field 'tvChoice1Op' and method 'onChoiceClick'");
    target.tvChoice1Op = Utils.castView(view, R.id.tvChoice1Op, "field 'tvChoice1Op'", TextView.class);
    viewChoice1Op = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChoiceClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvChoice2Op, "field 'tvChoice2Op' and method 'onChoiceClick'");
    target.tvChoice2Op = Utils.castView(view, R.id.tvChoice2Op, "field 'tvChoice2Op'", TextView.class);
    viewChoice2Op = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChoiceClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvChoice3Op, "field 'tvChoice3Op' and method 'onChoiceClick'");
    target.tvChoice3Op = Utils.castView(view, R.id.tvChoice3Op, "field 'tvChoice3Op'", TextView.class);
    viewChoice3Op = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChoiceClick(v);
      }
    });
    target.relWrongFlash = Utils.findRequiredViewAsType(source, R.id.relWrongFlash, "field 'relWrongFlash'", RelativeLayout.class);
    target.relWrongFlashOp = Utils.findRequiredViewAsType(source, R.id.relWrongFlashOp, "field 'relWrongFlashOp'", RelativeLayout.class);
    target.relTrueFlash = Utils.findRequiredViewAsType(source, R.id.relTrueFlash, "field 'relTrueFlash'", RelativeLayout.class);
    target.relTrueFlashOp = Utils.findRequiredViewAsType(source, R.id.relTrueFlashOp, "field 'relTrueFlashOp'", RelativeLayout.class);
    target.relCountdown = Utils.findRequiredViewAsType(source, R.id.relCountdown, "field 'relCountdown'", RelativeLayout.class);
    target.counter = Utils.findRequiredViewAsType(source, R.id.counter, "field 'counter'", TextView.class);
    // Settings follows the same pattern as play and back: a typed field, a stored view and a
    // no-argument handler.
    view = Utils.findRequiredView(source, R.id.cardSetting, "field 'cardSetting' and method 'onSettingClick'");
    target.cardSetting = Utils.castView(view, R.id.cardSetting, "field 'cardSetting'", CardView.class);
    viewCardSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSettingClick();
      }
    });
    target.tvCurrentSoalIdx = Utils.findRequiredViewAsType(source, R.id.tvCurrentSoalIdx, "field 'tvCurrentSoalIdx'", TextView.class);
    target.tvNumOfQuestion = Utils.findRequiredViewAsType(source, R.id.tvNumOfQuestion, "field 'tvNumOfQuestion'", TextView.class);
    target.tvCurrentSoalIdxOp = Utils.findRequiredViewAsType(source, R.id.tvCurrentSoalIdxOp, "field 'tvCurrentSoalIdxOp'", TextView.class);
    target.tvNumOfQuestionOp = Utils.findRequiredViewAsType(source, R.id.tvNumOfQuestionOp, "field 'tvNumOfQuestionOp'", TextView.class);
    target.tvDiff = Utils.findRequiredViewAsType(source, R.id.tvDiff, "field 'tvDiff'", TextView.class);
    target.tvQuestionNum = Utils.findRequiredViewAsType(source, R.id.tvQuestionNum, "field 'tvQuestionNum'", TextView.class);
  }

  /**
   * Reads target into a local and clears this.target before anything else. If a later step threw,
   * a second call to unbind() would still see null and report that the bindings were already
   * cleared.
   */
  @Override
  public void unbind() {
    GameScreenFaceActivity target = this.target;
    // A second call, or a call made after that early clear, lands here instead of dereferencing a
    // null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is reset to null, so the activity no longer references
    // any view from the layout. Any activity code that runs after unbind() must tolerate these
    // fields being null.
    target.cardPlay = null;
    target.cardBack = null;
    target.relResult = null;
    target.relMainGame = null;
    target.crownMe = null;
    target.shrugMe = null;
    target.crownOp = null;
    target.shrugOp = null;
    target.tvMyWinLose = null;
    target.tvOpWinLose = null;
    target.tvMyFinalScore = null;
    target.tvOpFinalScore = null;
    target.imMyWinLoseBg = null;
    target.imOpWinLoseBg = null;
    target.imMyCrown = null;
    target.imOpCrown = null;
    target.tvSoal = null;
    target.tvSoalOp = null;
    target.tvMyScoreNew = null;
    target.tvOpScoreNew = null;
    target.tvMyScore = null;
    target.tvMyScoreChange = null;
    target.tvOpScore = null;
    target.tvTimer = null;
    target.tvTimerOp = null;
    target.tvOpScoreChange = null;
    target.imMyScoreBar = null;
    target.imOpScoreBar = null;
    target.imTimerBar = null;
    target.imTimerBarOp = null;
    target.tvChoice0 = null;
    target.tvChoice1 = null;
    target.tvChoice2 = null;
    target.tvChoice3 = null;
    target.tvChoice0Op = null;
    target.tvChoice1Op = null;
    target.tvChoice2Op = null;
    target.tvChoice3Op = null;
    target.relWrongFlash = null;
    target.relWrongFlashOp = null;
    target.relTrueFlash = null;
    target.relTrueFlashOp = null;
    target.relCountdown = null;
    target.counter = null;
    target.cardSetting = null;
    target.tvCurrentSoalIdx = null;
    target.tvNumOfQuestion = null;
    target.tvCurrentSoalIdxOp = null;
    target.tvNumOfQuestionOp = null;
    target.tvDiff = null;
    target.tvQuestionNum = null;

    // The listeners must be removed explicitly, because each one captured the activity. Clearing
    // only the fields above would still leave the views holding the activity through their
    // listeners. Each stored view is detached and then dropped, which covers all eleven listeners
    // set in the constructor.
    viewCardPlay.setOnClickListener(null);
    viewCardPlay = null;
    viewCardBack.setOnClickListener(null);
    viewCardBack = null;
    viewChoice0.setOnClickListener(null);
    viewChoice0 = null;
    viewChoice1.setOnClickListener(null);
    viewChoice1 = null;
    viewChoice2.setOnClickListener(null);
    viewChoice2 = null;
    viewChoice3.setOnClickListener(null);
    viewChoice3 = null;
    viewChoice0Op.setOnClickListener(null);
    viewChoice0Op = null;
    viewChoice1Op.setOnClickListener(null);
    viewChoice1Op = null;
    viewChoice2Op.setOnClickListener(null);
    viewChoice2Op = null;
    viewChoice3Op.setOnClickListener(null);
    viewChoice3Op = null;
    viewCardSetting.setOnClickListener(null);
    // After this point the object holds no references at all, and calling unbind() again throws at
    // the null check above.
    viewCardSetting = null;
  }
}
