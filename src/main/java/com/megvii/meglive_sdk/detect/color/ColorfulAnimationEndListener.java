/*
 * Counts animation ends on an FmpColorfulActivity, and on each end first lets the activity handle
 * it, then uses that count to apply colour stages in sequence through the activity's static
 * helpers.
 */
package com.megvii.meglive_sdk.detect.color;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.megvii.meglive_sdk.util.ColorStages;

final class ColorfulAnimationEndListener extends AnimatorListenerAdapter {
    final FmpColorfulActivity activity;

    ColorfulAnimationEndListener(FmpColorfulActivity colorfulActivity) {
        this.activity = colorfulActivity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // Runs before the counter is incremented, so the handler sees the previous count.
        FmpColorfulActivity.handleAnimationEnd(this.activity);
        // The counter lives on the activity and is never reset here, so ends after the second
        // change no stage.
        this.activity.animationEndCount = this.activity.animationEndCount + 1;
        // The first animation end moves to stage 2; the second applies stage 1 and finishes the sequence.
        if (this.activity.animationEndCount == 1) {
            FmpColorfulActivity.applyStage(this.activity, ColorStages.get(2));
            return;
        }
        if (this.activity.animationEndCount == 2) {
            FmpColorfulActivity.applyStage(this.activity, ColorStages.get(1));
            FmpColorfulActivity.onStagesComplete(this.activity);
        }
    }
}
