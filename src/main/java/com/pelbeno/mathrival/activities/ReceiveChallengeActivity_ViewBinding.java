/*
 * Attaches ReceiveChallengeActivity's four view fields to views found under a given root view, and
 * clears them on unbind. Each lookup throws if the id is missing or the view has another type. No
 * click listener is set here, so the cancel button gets no handler from this binding.
 */
package com.pelbeno.mathrival.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelbeno.mathrival.R;

public class ReceiveChallengeActivity_ViewBinding implements Unbinder {
  private ReceiveChallengeActivity target;

  public ReceiveChallengeActivity_ViewBinding(ReceiveChallengeActivity target, View source) {
    this.target = target;

    target.relLoading = Utils.findRequiredViewAsType(source, R.id.relLoading, "field 'relLoading'", RelativeLayout.class);
    target.tvWait = Utils.findRequiredViewAsType(source, R.id.tvWait, "field 'tvWait'", TextView.class);
    target.imOpPic = Utils.findRequiredViewAsType(source, R.id.imOpPic, "field 'imOpPic'", ImageView.class);
    target.imageBtnCancel = Utils.findRequiredViewAsType(source, R.id.imageBtnCancel, "field 'imageBtnCancel'", ImageButton.class);
  }

  @Override
  public void unbind() {
    ReceiveChallengeActivity target = this.target;
    // unbind can run once; a second call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relLoading = null;
    target.tvWait = null;
    target.imOpPic = null;
    target.imageBtnCancel = null;
  }
}
