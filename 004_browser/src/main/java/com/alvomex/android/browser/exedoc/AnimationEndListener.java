/*
 * Runs when an animation finishes and posts a CardFlipper carrying the stored visible and animated
 * flags to the activity's contentRoot view. The flip therefore runs in a later message, not inside
 * the animation callback.
 */
package com.alvomex.android.browser.exedoc;

import android.view.animation.Animation;

final class AnimationEndListener implements Animation.AnimationListener
{
    private final boolean visible;
    private final boolean animated;
    private JmmAppContenActivity activity;
    
    AnimationEndListener(final JmmAppContenActivity activity, final boolean visible, final boolean animated) {
        this.activity = activity;
        this.visible = visible;
        this.animated = animated;
    }
    
    public final void onAnimationEnd(final Animation animation) {
        this.activity.contentRoot.post(new CardFlipper(this.activity, this.visible, this.animated));
    }
    
    public final void onAnimationRepeat(final Animation animation) {
    }
    
    public final void onAnimationStart(final Animation animation) {
    }
}
