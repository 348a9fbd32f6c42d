/*
 * Plays a recharge help video in a WebView by loading an inline HTML page whose video element
 * points at a remote MP4, inside a themed edge-to-edge layout with a toolbar. A black FrameLayout
 * added over the content holds the player's fullscreen view: the WebChromeClient moves that view
 * into it and hides the WebView, then reverses this on hide. Back first leaves fullscreen;
 * otherwise it goes through BackNavigation.finishOrHome. The lifecycle overrides pause and resume
 * the WebView with the activity and tear it down in onDestroy after collapsing any fullscreen
 * view.
 */
package com.evvoro.app;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class HowToRecharge extends AppCompatActivity {

    /**
     * The inline page built in onCreate is the only code that refers to this address, as the
     * video's source.
     */
    private static final String MEDIA_VIDEO_URL =
            "https://api.streamapp.example/media/help/recharge.mp4";

    private WebView webView;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FrameLayout fullScreenContainer;
    /**
     * Kept in a field so the back callback and onDestroy can call onHideCustomView directly to
     * leave fullscreen.
     */
    private WebChromeClient chromeClient;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so the inflated layout picks
        // it up.
        setTheme(R.style.HelpCenterTheme);
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_how_to_recharge);
        applySystemBarAppearance();

        View root = findViewById(R.id.main_how_to_recharge);
        ViewCompat.setOnApplyWindowInsetsListener(root, HowToRecharge::applyInsets);
        ViewCompat.requestApplyInsets(findViewById(R.id.main_how_to_recharge));

        Toolbar toolbar = (Toolbar) findViewById(R.id.tbhtr);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new ItemClickListener(this, 12));

        webView = (WebView) findViewById(R.id.youTube_webview);

        WebSettings settings = webView.getSettings();
        // JavaScript, DOM storage and file access stay off because the page contains no script and
        // relies on the video element's native controls. Playback starts only on a user gesture.
        settings.setJavaScriptEnabled(false);
        settings.setDomStorageEnabled(false);
        settings.setMediaPlaybackRequiresUserGesture(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(true);
        }

        // A plain WebViewClient keeps any navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        // Full-window black container stacked over the layout by addContentView and kept GONE
        // until the player asks for fullscreen.
        fullScreenContainer = new FrameLayout(this);
        fullScreenContainer.setBackgroundColor(0xFF000000);

        addContentView(
                fullScreenContainer,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                )
        );
        fullScreenContainer.setVisibility(View.GONE);

        chromeClient = new WebChromeClient() {

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {

                // Allows one fullscreen view at a time: a second request is refused by telling its
                // callback at once that the view is hidden.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                customView = view;
                customViewCallback = callback;

                fullScreenContainer.addView(
                        view,
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        )
                );

                fullScreenContainer.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onHideCustomView() {

                // Does nothing when no view is in fullscreen, so calls from the back callback or
                // onDestroy are no-ops in that state.
                if (customView == null) {
                    return;
                }

                fullScreenContainer.removeView(customView);
                fullScreenContainer.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

                // Cleared before the callback is notified, so a call back into this method from
                // onCustomViewHidden finds nothing to hide and returns.
                customView = null;

                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                }
            }
        };

        webView.setWebChromeClient(chromeClient);

        // Minimal page that stretches one video element over the whole view with a black
        // background. The playsinline attribute keeps playback inside the page until the user
        // picks fullscreen.
        String html =
                "<!DOCTYPE html>" +
                        "<html>" +
                        "<head>" +
                        "<meta name='viewport' content='width=device-width, initial-scale=1'/>" +
                        "<style>" +
                        "html, body { margin:0; padding:0; height:100%; background-color:black; }" +
                        "video { width:100%; height:100%; object-fit:cover; }" +
                        "</style>" +
                        "</head>" +
                        "<body>" +
                        "<video controls playsinline>" +
                        "<source src='" + MEDIA_VIDEO_URL + "' type='video/mp4'>" +
                        "Your browser does not support the video tag." +
                        "</video>" +
                        "</body>" +
                        "</html>";

        // Loading with an https base URL instead of loadData gives the page a real origin against
        // which its content is resolved.
        webView.loadDataWithBaseURL(
                "https://api.streamapp.example/media/",
                html,
                "text/html",
                "utf-8",
                null
        );

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                // The first back press only leaves fullscreen and consumes the event; a later
                // press leaves the screen.
                if (customView != null && chromeClient != null) {
                    chromeClient.onHideCustomView();
                    return;
                }

                BackNavigation.finishOrHome(HowToRecharge.this);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // pauseTimers pauses timers for every WebView in the process, so onResume must call
            // resumeTimers to balance it.
            webView.onPause();
            webView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public void onDestroy() {

        // Fullscreen is collapsed before the WebView is torn down, and any error from that step is
        // swallowed so the teardown below still runs.
        if (customView != null && chromeClient != null) {
            try {
                chromeClient.onHideCustomView();
            } catch (Throwable ignored) {
            }
        }

        if (webView != null) {
            // Detaching from the parent and blanking the page before destroy unloads the video.
            // webView is then nulled so the null checks in onPause and onResume skip it.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();

            webView = null;
        }

        super.onDestroy();
    }

    /**
     * Runs after EdgeToEdge.enable, so these karma_plum bar colours and light system-bar icons
     * replace what that call set.
     */
    private void applySystemBarAppearance() {

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.karma_plum));

        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    /**
     * Pads the root by the system-bar insets on each edge so the content clears the bars, then
     * returns the insets unchanged so child views still receive them.
     */
    static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }
}
