/*
 * Connects the activity's annotated view fields and cancel handler to its layout. The constructor
 * looks up each id in the source view, casts it to the field's type and assigns it to the matching
 * public field of the activity. It also wires the cancel button to onCancelChallenge through a
 * debouncing listener. unbind clears those fields and the click listener and may run only once.
 */
package com.pelbeno.mathrival.activities;

import android.view.View;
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

public class ChalengeWaitingActivity_ViewBinding implements Unbinder
{
    /**
     * Null after unbind, which is how a second unbind is detected.
     */
    private ChalengeWaitingActivity target;
    /**
     * Kept only so that unbind can remove the click listener from the same view.
     */
    private View viewImageBtnCancel;

    public ChalengeWaitingActivity_ViewBinding(final ChalengeWaitingActivity target, View source)
    {
        this.target = target;

        View view;
        target.tvWait = Utils.findRequiredViewAsType(source, R.id.tvWait, "field 'tvWait'", TextView.class);
        // A required lookup fails with the given description if the layout lacks the id, so a
        // missing view shows up here rather than later.
        view = Utils.findRequiredView(source, R.id.imageBtnCancel, "field 'imageBtnCancel' and method 'onCancelChallenge'");
        target.imageBtnCancel = Utils.castView(view, R.id.imageBtnCancel, "field 'imageBtnCancel'", ImageButton.class);
        this.viewImageBtnCancel = view;
        // The debouncing listener drops rapid repeated taps, so the cancel pulse is not started
        // several times at once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            public void doClick(View v)
            {
                target.onCancelChallenge();
            }
        });
        target.imMyPic = Utils.findRequiredViewAsType(source, R.id.imMyPic, "field 'imMyPic'", ImageView.class);
        target.tvMyName = Utils.findRequiredViewAsType(source, R.id.tvMyName, "field 'tvMyName'", TextView.class);
        target.imOpPic = Utils.findRequiredViewAsType(source, R.id.imOpPic, "field 'imOpPic'", ImageView.class);
        target.imOpPicWait = Utils.findRequiredViewAsType(source, R.id.imOpPicWait, "field 'imOpPicWait'", ImageView.class);
        target.tvOpName = Utils.findRequiredViewAsType(source, R.id.tvOpName, "field 'tvOpName'", TextView.class);
        target.tvMySpeed = Utils.findRequiredViewAsType(source, R.id.tvMySpeed, "field 'tvMySpeed'", TextView.class);
        target.tvMyAccuracy = Utils.findRequiredViewAsType(source, R.id.tvMyAccuracy, "field 'tvMyAccuracy'", TextView.class);
        target.tvOpSpeed = Utils.findRequiredViewAsType(source, R.id.tvOpSpeed, "field 'tvOpSpeed'", TextView.class);
        target.tvOpAccuracy = Utils.findRequiredViewAsType(source, R.id.tvOpAccuracy, "field 'tvOpAccuracy'", TextView.class);
        target.counter = Utils.findRequiredViewAsType(source, R.id.counter, "field 'counter'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.relLoading = Utils.findRequiredViewAsType(source, R.id.relLoading, "field 'relLoading'", RelativeLayout.class);
        target.relMatched = Utils.findRequiredViewAsType(source, R.id.relMatched, "field 'relMatched'", RelativeLayout.class);
        target.lottieView = Utils.findRequiredViewAsType(source, R.id.lottieViewCountDown, "field 'lottieView'", LottieAnimationView.class);
    }

    @Override
    public void unbind()
    {
        ChalengeWaitingActivity target = this.target;
        if (target == null)
        {
            // Unbinding twice is treated as an error instead of being ignored.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvWait = null;
        target.imageBtnCancel = null;
        target.imMyPic = null;
        target.tvMyName = null;
        target.imOpPic = null;
        target.imOpPicWait = null;
        target.tvOpName = null;
        target.tvMySpeed = null;
        target.tvMyAccuracy = null;
        target.tvOpSpeed = null;
        target.tvOpAccuracy = null;
        target.counter = null;
        target.progressBar = null;
        target.relLoading = null;
        target.relMatched = null;
        target.lottieView = null;

        // Removing the listener drops the button's reference back to the activity.
        this.viewImageBtnCancel.setOnClickListener(null);
        this.viewImageBtnCancel = null;
    }
}
