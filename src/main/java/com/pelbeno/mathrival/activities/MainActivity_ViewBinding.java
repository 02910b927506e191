/*
 * Connects MainActivity to its inflated layout. The constructor looks up each view by ID, casts it
 * to the type of its field, assigns it, and sets click listeners that call the activity's handler
 * methods. The six clickable views are kept in fields so that unbind can remove their listeners
 * and then drop every reference, which lets the activity and its views be released. The
 * constructor needs the layout to be present already, and unbind may run only once.
 */
package com.pelbeno.mathrival.activities;

import android.support.v7.widget.CardView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.balysv.materialripple.MaterialRippleLayout;
import com.pelbeno.mathrival.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here marks the binding as already released.
   */
  private MainActivity target;

  /**
   * These six fields exist only so that unbind can remove the listeners from these views.
   */
  private View cardVsRandomView;
  private View cardVsFriendView;
  private View cardFaceToFaceView;
  private View cardLogoutView;
  private View cardSoundView;
  private View cardAboutView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Reused for each view that has both a field and a click handler.
    View view;
    // findRequiredViewAsType fails with the quoted description when the ID is missing from the
    // layout or the view has another type, so a layout change shows up at bind time.
    target.rippleMatchMaking = Utils.findRequiredViewAsType(source, R.id.rippleMatchMaking, "field 'rippleMatchMaking'", MaterialRippleLayout.class);
    target.lottieView = Utils.findRequiredViewAsType(source, R.id.lottieView, "field 'lottieView'", LottieAnimationView.class);
    target.userPic = Utils.findRequiredViewAsType(source, R.id.userPic, "field 'userPic'", ImageView.class);
    target.xWalkWebView = Utils.findRequiredViewAsType(source, R.id.xwalkWebView, "field 'xWalkWebView'", WebView.class);
    target.relMe = Utils.findRequiredViewAsType(source, R.id.relMe, "field 'relMe'", RelativeLayout.class);
    target.relNotif = Utils.findRequiredViewAsType(source, R.id.relNotif, "field 'relNotif'", RelativeLayout.class);
    target.imMyPic = Utils.findRequiredViewAsType(source, R.id.imMyPic, "field 'imMyPic'", ImageView.class);
    target.tvMyName = Utils.findRequiredViewAsType(source, R.id.tvMyName, "field 'tvMyName'", TextView.class);
    target.tvMySpeed = Utils.findRequiredViewAsType(source, R.id.tvMySpeed, "field 'tvMySpeed'", TextView.class);
    target.tvMyAccuracy = Utils.findRequiredViewAsType(source, R.id.tvMyAccuracy, "field 'tvMyAccuracy'", TextView.class);
    target.imLogo = Utils.findRequiredViewAsType(source, R.id.imLogo, "field 'imLogo'", ImageView.class);
    target.imLogoLarge = Utils.findRequiredViewAsType(source, R.id.imLogoLarge, "field 'imLogoLarge'", ImageView.class);
    // The view is found once as a plain View and then cast for the field, so the field and the
    // listener use the same instance.
    view = Utils.findRequiredView(source, R.id.cardVsRandom, "field 'cardVsRandom' and method 'goToMatchMakingScreen'");
    target.cardVsRandom = Utils.castView(view, R.id.cardVsRandom, "field 'cardVsRandom'", CardView.class);
    cardVsRandomView = view;
    // DebouncingOnClickListener ignores clicks that come too soon after one it has just accepted,
    // so a double tap starts only one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToMatchMakingScreen(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cardVsFriend, "field 'cardVsFriend' and method 'goToFriendlyMatchMakingScreen'");
    target.cardVsFriend = Utils.castView(view, R.id.cardVsFriend, "field 'cardVsFriend'", CardView.class);
    cardVsFriendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToFriendlyMatchMakingScreen(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cardFaceToFace, "field 'cardFaceToFace' and method 'goToFaceToFace'");
    target.cardFaceToFace = Utils.castView(view, R.id.cardFaceToFace, "field 'cardFaceToFace'", CardView.class);
    cardFaceToFaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToFaceToFace(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cardLogout, "field 'cardLogout' and method 'onLogoutClick'");
    target.cardLogout = Utils.castView(view, R.id.cardLogout, "field 'cardLogout'", CardView.class);
    cardLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLogoutClick();
      }
    });
    target.relLogout = Utils.findRequiredViewAsType(source, R.id.relLogout, "field 'relLogout'", RelativeLayout.class);
    target.imgSound = Utils.findRequiredViewAsType(source, R.id.imgSound, "field 'imgSound'", ImageView.class);
    // cardSound and cardAbout have no field in the activity, so only their listeners are set.
    view = Utils.findRequiredView(source, R.id.cardSound, "method 'changeSoundState'");
    cardSoundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeSoundState();
      }
    });
    view = Utils.findRequiredView(source, R.id.cardAbout, "method 'onAboutClick'");
    cardAboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAboutClick();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second call fails here, before it can reach the view fields that were already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind these fields are null, so the activity must not touch these views again.
    target.rippleMatchMaking = null;
    target.lottieView = null;
    target.userPic = null;
    target.xWalkWebView = null;
    target.relMe = null;
    target.relNotif = null;
    target.imMyPic = null;
    target.tvMyName = null;
    target.tvMySpeed = null;
    target.tvMyAccuracy = null;
    target.imLogo = null;
    target.imLogoLarge = null;
    target.cardVsRandom = null;
    target.cardVsFriend = null;
    target.cardFaceToFace = null;
    target.cardLogout = null;
    target.relLogout = null;
    target.imgSound = null;

    // Each listener holds target through its closure, so removing it cuts the link from the view
    // back to the activity.
    cardVsRandomView.setOnClickListener(null);
    cardVsRandomView = null;
    cardVsFriendView.setOnClickListener(null);
    cardVsFriendView = null;
    cardFaceToFaceView.setOnClickListener(null);
    cardFaceToFaceView = null;
    cardLogoutView.setOnClickListener(null);
    cardLogoutView = null;
    cardSoundView.setOnClickListener(null);
    cardSoundView = null;
    cardAboutView.setOnClickListener(null);
    cardAboutView = null;
  }
}
