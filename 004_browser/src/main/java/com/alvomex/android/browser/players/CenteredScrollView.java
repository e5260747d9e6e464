/*
 * A ScrollView whose single child is an inner RelativeLayout with gravity 1, horizontal centering;
 * addView calls that pass layout params go into that layout.
 */
package com.alvomex.android.browser.players;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public final class CenteredScrollView extends ScrollView {
   private RelativeLayout content;

   public CenteredScrollView(Context context) {
      super(context);
      this.content = new RelativeLayout(context);
      this.content.setGravity(1);
      // A ScrollView holds one direct child, so the inner layout takes that slot and receives
      // later children instead.
      super.addView(this.content);
   }

   public final void addView(View child, ViewGroup.LayoutParams params) {
      this.content.addView(child, params);
   }
}
