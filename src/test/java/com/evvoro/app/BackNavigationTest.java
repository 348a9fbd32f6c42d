/*
 * Signs in once, then opens each listed screen in turn, presses its toolbar's navigation button,
 * and accepts the screen either finishing or starting another activity. The toolbar is found by
 * walking the window's view tree.
 */
package com.evvoro.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each screen's toolbar back button leaves it: finished, or on to the screen it falls back to. */
@RunWith(RobolectricTestRunner.class)
public class BackNavigationTest {

    @Test
    public void toolbarBackLeavesEachScreen() throws Exception {
        ScreenDriver.signIn("Asha");
        for (Class<? extends Activity> screen : List.of(Terms_Condition.class, Refund.class, HelpCenter.class,
                HowToRecharge.class, KarmaNotification.class, AllGift.class, KarmaAccount.class, KarmaActivity.class,
                GirlAnalysis.class, Withdraw_points.class, PaymentSuccess.class, SettingsActivity.class,
                Report_abuse.class, BlockedUsers.class)) {
            Activity open = ScreenDriver.open(screen);
            ScreenDriver.clickNavigation(toolbar(open.getWindow().getDecorView()));
            // The screen's simple name is the failure message, so a failing screen names itself.
            assertTrue(screen.getSimpleName(), open.isFinishing() || ScreenDriver.started(open) != null);
        }
    }

    /**
     * Depth-first search in child order that returns the first Toolbar met, or null when the tree
     * holds none.
     */
    private static Toolbar toolbar(View view) {
        if (view instanceof Toolbar) return (Toolbar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar found = toolbar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
