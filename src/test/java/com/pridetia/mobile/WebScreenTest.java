/*
 * Ends the intro through its Skip control, then works on the WebView MainActivity puts up. The
 * WebViewClient callbacks are called directly, as the WebView would call them. The tests check the
 * launcher served from assets, the site boundary with hand-off to the system, back through
 * history, and where the navigation mode is sent.
 */
package com.pridetia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.view.WindowInsets;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The web screen as MainActivity joins it after the intro. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own activity, and the
     * constructor leaves it on the web screen.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final WebView web;
    private final ShadowWebView shadow;
    private final WebViewClient client;

    public WebScreenTest() {
        // click asserts exactly one view shows "Skip". After it, the content view is the WebView.
        WelcomeTest.click(WelcomeTest.screen(activity), "Skip");
        web = (WebView) WelcomeTest.screen(activity);
        shadow = shadowOf(web);
        client = shadow.getWebViewClient();
    }

    /**
     * The code under test reads only getUrl; the other values just fill the interface.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * true means MainActivity kept the URL out of the WebView and sent an intent.
     */
    private boolean leaves(String url) { return client.shouldOverrideUrlLoading(web, request(url)); }

    @Test public void launcherOpensSitesWithinTheBoundary() throws IOException {
        assertEquals(MainActivity.LAUNCHER, shadow.getLastLoadedUrl());
        // The intercepted response's stream is the launcher asset, recognised here by its address
        // field.
        String page = new String(client.shouldInterceptRequest(web, request(MainActivity.LAUNCHER)).getData().readAllBytes());
        assertTrue(page.contains("id=\"address\""));
        assertFalse(leaves("https://www.example.com/"));
        client.onPageStarted(web, "https://www.example.com/", null);
        assertFalse(leaves("https://app.example.com/orders"));
        assertTrue(leaves("https://other.org/"));
        // Robolectric records the started intent instead of opening another app.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://other.org/", intent.getDataString());
        // Going back to the launcher resets the boundary, so other.org may load again.
        client.onPageStarted(web, MainActivity.LAUNCHER, null);
        assertFalse(leaves("https://other.org/"));
    }

    @Test public void backWalksHistoryThenLeaves() {
        // Two entries make canGoBack true. The first press calls goBack and keeps the activity;
        // the second finds no history left and finishes.
        shadow.pushEntryToHistory(MainActivity.LAUNCHER);
        shadow.pushEntryToHistory("https://www.example.com/");
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test public void navigationModeReachesTrustedPagesOnly() {
        // After this commit, loading other.org makes the WebView's current URL external. The inset
        // change then sends no script, even though the mode changes.
        client.onPageStarted(web, "https://www.example.com/", null);
        web.loadUrl("https://other.org/");
        String before = shadow.getLastEvaluatedJavascript();
        web.dispatchApplyWindowInsets(new WindowInsets.Builder()
            .setInsets(WindowInsets.Type.tappableElement(), Insets.of(0, 0, 0, 48)).build());
        assertEquals(before, shadow.getLastEvaluatedJavascript());
        client.onPageFinished(web, "https://example.com/");
        // The expected 'buttons' assumes the runner's SDK is at least Q.
        assertTrue(shadow.getLastEvaluatedJavascript().contains("'buttons'"));
    }
}
