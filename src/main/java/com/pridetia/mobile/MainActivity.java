/*
 * Hosts the welcome intro on the first start and the web screen after it. The web screen is a
 * WebView that first loads the bundled launcher, which the app serves itself from its assets;
 * NavigationPolicy decides every navigation, and the navigation mode from the window insets is
 * handed to trusted pages only.
 */
package com.pridetia.mobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

public final class MainActivity extends Activity {
    /** Android's reserved host for app assets; shouldInterceptRequest serves launcher.html for it. */
    static final String LAUNCHER = "https://appassets.androidplatform.net/launcher/";
    /**
     * COMPLETED is the preferences flag that skips the intro once it has been written. PAGE is the
     * bundle key that carries the intro page across recreation.
     */
    private static final String COMPLETED = "welcomeCompleted", PAGE = "welcomePage";

    private final NavigationPolicy policy =
        new NavigationPolicy(LAUNCHER, new String[]{"www", "app"}, new String[0]);
    /**
     * welcome is non-null only while the intro is on screen. onBackPressed, onSaveInstanceState
     * and onDestroy all use it to tell which screen is active.
     */
    private WelcomeView welcome;
    private WebView web;
    /**
     * mode starts at "unknown", so the first inset pass that works out any other mode sends it.
     * mode is only ever this value or a result of NavigationInsets.mode.
     */
    private String mode = "unknown";

    @Override protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        // The return leaves welcome null, so every later handler treats the web screen as the
        // active one.
        if (prefs().getBoolean(COMPLETED, false)) { showWeb(); return; }
        // The string arrays are parallel, one entry per page, giving three pages. The start page
        // is 0 on a fresh launch. After recreation it comes from the bundle, where Bundle.getInt
        // also gives 0 if PAGE is missing. The intro calls completeIntro when it finishes.
        welcome = new WelcomeView(this, getString(R.string.app_name),
            new String[]{"Markets in your pocket", "Practice without the risk", "Real crypto, real care"},
            new String[]{"Follow prices, build watchlists and see your whole portfolio in one place.",
                "Trading is simulated, so you can test ideas and strategies without losing money.",
                "Cryptocurrency transfers move real funds. Check every address before you send."},
            new String[]{"markets.png", "practice.png", "risk.png"},
            new String[]{"markets", "practice", "risk"},
            new String[]{"Markets", "without the risk", "real care"},
            saved == null ? 0 : saved.getInt(PAGE), true, true, this::completeIntro);
        setContentView(welcome);
    }

    private SharedPreferences prefs() { return getSharedPreferences("welcome", MODE_PRIVATE); }

    private void completeIntro() {
        // commit() writes at once and reports failure. On failure the intro stays up and is told,
        // rather than opening a web screen that the next launch would not remember.
        if (!prefs().edit().putBoolean(COMPLETED, true).commit()) { welcome.completionFailed(); return; }
        // welcome is cleared before showWeb so that back, save and destroy stop addressing the
        // intro.
        welcome.release(); welcome = null; showWeb();
    }

    private void showWeb() {
        web = new WebView(this);
        // sendMode relies on evaluateJavascript, which needs JavaScript turned on.
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load the URL itself.
                if (policy.canNavigate(request.getUrl().toString())) return false;
                // Another origin, http, mailto, tel and the like go to the system; with no app to
                // take them, nothing happens.
                try { startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl())); }
                catch (ActivityNotFoundException ignored) { }
                // Returning true stops the WebView from loading anything itself, whether or not an
                // app took the intent.
                return true;
            }
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (policy.isLauncher(url)) policy.reset(); else policy.commit(url);
            }
            // A newly loaded document loses the attribute, so every finished internal page gets
            // the current mode again.
            @Override public void onPageFinished(WebView view, String url) { sendMode(url); }
            @Override public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Returning null leaves the request to normal loading. Only URLs that isLauncher
                // matches are answered from assets, and the test shows a query or a missing
                // trailing slash still matches.
                if (!policy.isLauncher(request.getUrl().toString())) return null;
                try { return new WebResourceResponse("text/html", "utf-8", getAssets().open("launcher.html")); }
                catch (IOException e) { return null; }
            }
        });
        // Edge to edge, so that the insets reach the WebView's listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) getWindow().setDecorFitsSystemWindows(false);
        web.setOnApplyWindowInsetsListener((v, insets) -> {
            // The tappable-element and gesture insets need API 29 (Q). Below that, zeros are
            // passed, and NavigationInsets.mode returns "unknown" for SDK 28 in any case.
            boolean known = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            String next = NavigationInsets.mode(Build.VERSION.SDK_INT,
                known ? insets.getTappableElementInsets().bottom : 0,
                known ? insets.getSystemGestureInsets().bottom : 0,
                known ? insets.getSystemGestureInsets().left : 0);
            // Script runs only when the mode changes, against the page the WebView currently
            // shows.
            if (!next.equals(mode)) { mode = next; sendMode(web.getUrl()); }
            // Passing the insets to the view's own handling keeps its default inset behaviour.
            return v.onApplyWindowInsets(insets);
        });
        setContentView(web);
        // This load is answered by shouldInterceptRequest, and its onPageStarted resets the
        // policy.
        web.loadUrl(LAUNCHER);
    }

    private void sendMode(String url) {
        // Only internal pages get the value, which is placed between single quotes in the script.
        if (url != null && policy.isInternal(url))
            web.evaluateJavascript("document.documentElement.dataset.navigation = '" + mode + "';", null);
    }

    @Override protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Nothing is saved once the web screen is up; the preferences flag restores that state
        // instead.
        if (welcome != null) out.putInt(PAGE, welcome.page());
    }

    @Override public void onBackPressed() {
        // goBack returning false, as on the first page, lets the press fall through and finish the
        // activity. The same happens on the web screen when it has no history.
        if (welcome != null) { if (welcome.goBack()) return; }
        else if (web.canGoBack()) { web.goBack(); return; }
        super.onBackPressed();
    }

    @Override protected void onDestroy() {
        // welcome is still set here only if the activity ends during the intro; completeIntro has
        // already released it otherwise.
        if (welcome != null) welcome.release();
        super.onDestroy();
    }
}
