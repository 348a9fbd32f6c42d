/*
 * Shows a toast-like message by adding a view directly to the focused activity's decor view, not
 * through the system toast, and schedules a delayed action on it. makeText resolves an application
 * context and the text, the setters change fields that are read only when showOnMain runs, and
 * show and cancel hand their work to MyApplication.runOnMain. The static activeToast reference is
 * shared across instances, so each new display first removes the view of the previous one. It is
 * weak, so the shown view can still be garbage-collected.
 */
package com.evvoro.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

final class SafeToast {

    /**
     * durationMs maps Toast.LENGTH_LONG to LONG_MS and every other duration value to SHORT_MS.
     */
    private static final long SHORT_MS = 2000L;
    private static final long LONG_MS = 3500L;

    /**
     * Holds the most recently added toast view so the next show or dismissActive can detach it.
     */
    private static WeakReference<View> activeToast = new WeakReference<View>(null);

    private final Context appContext;
    private CharSequence text;
    private int duration;
    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private int xOffset = 0;
    private int yOffset = -1; // -1 = use default (dp(64))
    private View customView;

    private SafeToast(Context context, CharSequence text, int duration) {
        // Stores the application context where one exists, so the toast does not keep a passed
        // activity alive.
        this.appContext = resolveContext(context);
        this.text = text;
        this.duration = duration;
    }

    public static void dismissActive() {
        removeActiveToast();
    }

    public static void dismissView(View view) {
        removeViewOnMain(view);
    }

    public static void dispatchShow(SafeToast toast) {
        toast.showOnMain();
    }

    private View buildDefaultView(Context context) {
        // With null text and no custom view, showOnMain returns without adding anything.
        if (text == null) return null;
        TextView v = new TextView(context);
        v.setText(text);
        v.setTextColor(Color.WHITE);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.karma_text_body));
        v.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        v.setGravity(Gravity.CENTER);
        // Caps the width at 82% of the screen width, e.g. 1080 px gives a maximum width of 885 px.
        v.setMaxWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.82f));
        int padH = dp(context, 16);
        int padV = dp(context, 10);
        v.setPadding(padH, padV, padH, padV);

        GradientDrawable bg = new GradientDrawable();
        // ARGB colour with alpha 0xE6 (230 of 255), a mostly opaque black behind the white text.
        bg.setColor(0xE6000000);
        bg.setCornerRadius(dp(context, 22));
        v.setBackground(bg);
        return v;
    }

    public static SafeToast makeText(Context context, CharSequence text, int duration) {
        return new SafeToast(context, text, duration);
    }

    public static SafeToast makeText(Context context, int resId, int duration) {
        Context safeContext = resolveContext(context);
        // When no context can be resolved, the resource id's number is shown as the text.
        CharSequence resolvedText = safeContext != null ? safeContext.getText(resId) : String.valueOf(resId);
        return new SafeToast(safeContext, resolvedText, duration);
    }

    // --- Helpers ---

    private static void removeActiveToast() {
        View existing = activeToast.get();
        if (existing != null) {
            removeToastView(existing);
        }
        // Reset even when the referenced view was already collected, so a stale view is never
        // removed twice.
        activeToast = new WeakReference<View>(null);
    }

    private static void removeToastView(View toastView) {
        // Exceptions thrown while detaching are swallowed, and a view with no ViewGroup parent is
        // left as it is.
        try {
            if (toastView.getParent() instanceof ViewGroup) {
                ((ViewGroup) toastView.getParent()).removeView(toastView);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Prefers the application context, then the given context, and only when the input is null
     * asks MyApplication; callers handle a null result.
     */
    private static Context resolveContext(Context context) {
        if (context != null) {
            Context appContext = context.getApplicationContext();
            return appContext != null ? appContext : context;
        }
        return MyApplication.getAppContext();
    }

    private static int dp(Context context, int dp) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.625 gives 26.25 + 0.5, truncated to
        // 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private long durationMs() {
        return duration == Toast.LENGTH_LONG ? LONG_MS : SHORT_MS;
    }

    private static void removeViewOnMain(final View view) {
        removeToastView(view);
    }

    // --- Setters (matching Toast API) ---

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setText(int resId) {
        // Falls back to MyApplication when the constructor resolved no context.
        Context ctx = appContext != null ? appContext : MyApplication.getAppContext();
        this.text = ctx != null ? ctx.getText(resId) : String.valueOf(resId);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Offsets are in pixels; a negative yOffset selects the 64 dp default, and a negative xOffset
     * is clamped to 0 in showOnMain.
     */
    public void setGravity(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public void setView(View view) {
        this.customView = view;
    }

    // --- Show / Cancel ---

    public void show() {
        MyApplication.runOnMain(new DispatchRunnable(this, 7));
    }

    private void showOnMain() {
        Activity activity = MyApplication.getFocusedActivity();
        if (activity == null) return;

        View decorView = (activity.getWindow() != null)
                ? activity.getWindow().getDecorView()
                : null;
        if (!(decorView instanceof ViewGroup)) return;
        ViewGroup decor = (ViewGroup) decorView;

        // A view from setView takes precedence; the default view is built with the activity so its
        // resources size the text.
        View toastView = customView != null ? customView : buildDefaultView(activity);
        if (toastView == null) return;

        // Removing the old view before adding this one keeps at most one tracked toast on screen.
        removeActiveToast();

        try {
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = gravity;
            // xOffset is added only to the left margin, e.g. at density 2 an xOffset of 10 gives
            // 48 + 10 = 58 px.
            lp.leftMargin = dp(activity, 24) + Math.max(0, xOffset);
            lp.rightMargin = dp(activity, 24);
            int yMargin = yOffset >= 0 ? yOffset : dp(activity, 64);
            // Only top vertical gravity uses the top margin; bottom, center and unset vertical
            // gravity all use the bottom margin.
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
                lp.topMargin = yMargin;
            } else {
                lp.bottomMargin = yMargin;
            }

            decor.addView(toastView, lp);
            // Recorded only after addView succeeds, so a failed add leaves activeToast empty.
            activeToast = new WeakReference<View>(toastView);
            // The delayed action is posted on the toast view itself and runs after durationMs.
            toastView.postDelayed(new ViewActionRunnable(1, toastView), durationMs());
        } catch (Throwable ignored) {
        }
    }

    public void cancel() {
        MyApplication.runOnMain(new StaticActionRunnable(0));
    }
}
