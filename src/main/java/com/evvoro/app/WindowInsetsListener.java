/*
 * Stores a view's original padding and, on each insets pass, hands those four values with the view
 * and insets to a helper chosen by kind. Kind 0 uses KarmaBottomNavigation.applyBottomInsets and
 * any other value uses DeleteAccount.applyWindowInsets. The helper's return value becomes the
 * result of the pass.
 */
package com.evvoro.app;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/** Window insets listener that keeps the view's original padding. */
public final class WindowInsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;
    public final int left, top, right, bottom;

    /**
     * Padding goes in the order left, top, right, bottom, with kind last.
     */
    public WindowInsetsListener(int left, int top, int right, int bottom,int kind) {
        this.kind=kind;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        switch (kind) {
            case 0:
               return KarmaBottomNavigation.applyBottomInsets(left,top,right,bottom,v,insets);

            default:
                return DeleteAccount.applyWindowInsets(left,top,right,bottom,v,insets);
        }
    }
}
