/*
 * Builds the native intro screen as one vertical stack: a header with logo, name and Skip; a
 * segmented progress bar; a scrolling area holding the illustration and texts; back and continue
 * buttons; and a fixed notice. WelcomeState owns the page and finishing flag. Buttons, swipes and
 * goBack all go through go, which changes the state first and then redraws through renderPage,
 * optionally behind a fade-and-slide animation guarded by animating. Skip or Continue on the last
 * page starts completion and runs the callback. The host calls completionFailed to re-enable the
 * controls and release when tearing the view down.
 */
package com.pridetia.mobile;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/** Native Welcome Intro. Raster illustrations are decoded one page at a time. */
public final class WelcomeView extends LinearLayout {
    /**
     * ARGB text colors; ACCENT also tints the counter chip text and the highlighted part of each
     * heading.
     */
    private static final int ACCENT = 0xffb8a9ff, TEXT = 0xffeef0f8,
        BODY = 0xffaab4cf, FAINT = 0xff7683a4;

    private final Typeface bodyFont, headingFont, monoFont;
    private final WelcomeState state;
    /**
     * Per-page arrays indexed by page. titles sets the page count, so bodies, art and labels need
     * at least that many entries, while accents may be shorter.
     */
    private final String[] titles, bodies, art, labels, accents;
    private final Runnable complete;
    private final boolean haptics, sounds;

    private final LinearLayout progress, content, texts;
    private final ScrollView scroll;
    private final ImageView illustration;
    private final TextView counter, heading, description, notice;
    private final Button previous, next, skip;

    /**
     * swiping is set only between an intercepted horizontal drag and its UP or CANCEL. animating
     * covers the whole fade-out and slide-in.
     */
    private boolean swiping = false, animating = false;
    private float downX, downY;
    /**
     * Last size handled by onSizeChanged; -1 guarantees the first real size is applied.
     */
    private int layoutWidth = -1, layoutHeight = -1;

    public WelcomeView(Context context, String app, String[] titles, String[] bodies,
            String[] art, String[] labels, String[] accents, int start, boolean haptics,
            boolean sounds, Runnable complete) {
        super(context);
        this.titles = titles; this.bodies = bodies; this.art = art;
        this.labels = labels; this.accents = accents; this.complete = complete;
        // WelcomeState throws IllegalArgumentException unless titles holds 1 to 5 entries, and it
        // clamps start into range.
        this.haptics = haptics; this.sounds = sounds; state = new WelcomeState(titles.length, start);
        setOrientation(VERTICAL); setBackgroundColor(Color.rgb(7, 10, 18));
        setPadding(dp(22), dp(10), dp(22), dp(12));
        bodyFont = Typeface.createFromAsset(context.getAssets(), "welcome/fonts/Inter.ttf");
        headingFont = Typeface.create(Typeface.createFromAsset(
            context.getAssets(), "welcome/fonts/Sora.ttf"), Typeface.BOLD);
        monoFont = Typeface.create(Typeface.createFromAsset(
            context.getAssets(), "welcome/fonts/JetBrainsMono.ttf"), Typeface.BOLD);

        LinearLayout top = new LinearLayout(context); top.setGravity(Gravity.CENTER_VERTICAL);
        ImageView logo = new ImageView(context); logo.setImageResource(R.mipmap.ic_launcher);
        logo.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        top.addView(logo, new LayoutParams(dp(32), dp(32)));
        TextView name = text(app, 16, TEXT, headingFont);
        // Zero width with weight 1 lets the name take the leftover row width, which pushes Skip to
        // the right edge.
        LayoutParams nameLp = new LayoutParams(0, WRAP_CONTENT, 1);
        nameLp.leftMargin = dp(10); top.addView(name, nameLp);
        skip = new Button(context); skip.setText("Skip"); skip.setAllCaps(false);
        skip.setTextSize(13.5f); skip.setTypeface(bodyFont, Typeface.BOLD);
        skip.setTextColor(BODY); skip.setBackground(null); skip.setMinWidth(0); skip.setMinimumWidth(0);
        skip.setPadding(dp(14), 0, dp(4), 0); skip.setHapticFeedbackEnabled(haptics); skip.setSoundEffectsEnabled(sounds);
        top.addView(skip, new LayoutParams(WRAP_CONTENT, dp(48))); top.setMinimumHeight(dp(52));
        addView(top, new LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        progress = new LinearLayout(context); progress.setOrientation(HORIZONTAL);
        LayoutParams pLp = new LayoutParams(MATCH_PARENT, dp(3)); pLp.bottomMargin = dp(2);
        addView(progress, pLp);

        scroll = new ScrollView(context); scroll.setFillViewport(true);
        scroll.setClipToPadding(false); scroll.setVerticalScrollBarEnabled(false);
        // Zero height with weight 1 gives the scroll area whatever height the header, progress
        // bar, actions and notice leave.
        addView(scroll, new LayoutParams(MATCH_PARENT, 0, 1));
        content = new LinearLayout(context); content.setOrientation(VERTICAL);
        // Fill-viewport plus a match-parent child lets CENTER gravity center short content
        // vertically instead of pinning it to the top.
        content.setGravity(Gravity.CENTER); scroll.addView(content, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        illustration = new ImageView(context); illustration.setScaleType(ImageView.ScaleType.FIT_CENTER);
        illustration.setAdjustViewBounds(true); illustration.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        content.addView(illustration, new LayoutParams(MATCH_PARENT, dp(280)));

        texts = new LinearLayout(context); texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL); texts.setPadding(dp(4), dp(10), dp(4), dp(10));
        content.addView(texts, new LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        counter = text("", 10.5f, ACCENT, monoFont); counter.setLetterSpacing(.12f);
        counter.setGravity(Gravity.CENTER); counter.setPadding(dp(11), dp(5), dp(11), dp(5));
        counter.setBackground(chip()); texts.addView(counter, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        heading = text("", 27, TEXT, headingFont); heading.setGravity(Gravity.CENTER);
        // Accessibility headings exist only from API 28, so older devices skip the flag.
        heading.setLineSpacing(dp(3), 1); if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            heading.setAccessibilityHeading(true);
        LayoutParams hLp = new LayoutParams(MATCH_PARENT, WRAP_CONTENT); hLp.topMargin = dp(14);
        texts.addView(heading, hLp);
        description = text("", 14, BODY, bodyFont); description.setGravity(Gravity.CENTER);
        description.setLineSpacing(dp(5), 1);
        LayoutParams dLp = new LayoutParams(MATCH_PARENT, WRAP_CONTENT); dLp.topMargin = dp(12);
        texts.addView(description, dLp);

        LinearLayout actions = new LinearLayout(context); actions.setGravity(Gravity.CENTER_VERTICAL);
        previous = new Button(context); previous.setText("←");
        previous.setContentDescription("Back"); previous.setAllCaps(false); previous.setTextSize(20);
        previous.setTypeface(bodyFont); previous.setTextColor(BODY); previous.setBackground(outlined());
        previous.setMinWidth(0); previous.setMinimumWidth(0); previous.setPadding(0, 0, 0, 0);
        previous.setHapticFeedbackEnabled(haptics); previous.setSoundEffectsEnabled(sounds);
        next = new Button(context); next.setText("Continue"); next.setAllCaps(false); next.setTextSize(15.5f);
        next.setTypeface(headingFont); next.setTextColor(Color.WHITE); next.setBackground(gradient());
        next.setMinWidth(0); next.setMinimumWidth(0); next.setPadding(dp(14), 0, dp(14), 0);
        next.setHapticFeedbackEnabled(haptics); next.setSoundEffectsEnabled(sounds);
        LayoutParams prevLp = new LayoutParams(dp(54), dp(54)); prevLp.rightMargin = dp(10);
        // The next button fills the row beside the fixed 54dp back button; the 54dp minimum height
        // keeps the two buttons level.
        actions.addView(previous, prevLp); next.setMinHeight(dp(54)); next.setMinimumHeight(dp(54)); actions.addView(next, new LayoutParams(0, WRAP_CONTENT, 1));
        LayoutParams aLp = new LayoutParams(MATCH_PARENT, WRAP_CONTENT); aLp.topMargin = dp(10); addView(actions, aLp);
        notice = text("Trading is simulated. Cryptocurrency transfers use real funds.",
            11, FAINT, bodyFont); notice.setGravity(Gravity.CENTER); notice.setLineSpacing(dp(2), 1);
        LayoutParams nLp = new LayoutParams(MATCH_PARENT, WRAP_CONTENT); nLp.topMargin = dp(10); addView(notice, nLp);

        previous.setOnClickListener(v -> { feedback(v); go(false); });
        // On the last page Continue completes the intro instead of advancing.
        next.setOnClickListener(v -> { feedback(v); if (state.last()) finishIntro(); else go(true); });
        skip.setOnClickListener(v -> { feedback(v); finishIntro(); });
        // Runs last because it touches every child view created above.
        renderPage();
    }

    /**
     * Scales by display density and rounds to nearest: 22 at density 2.75 is 60.5, plus .5, giving
     * 61 px.
     */
    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density + .5f); }
    private TextView text(String s, float sp, int color, Typeface f) {
        TextView t = new TextView(getContext()); t.setText(s); t.setTextSize(sp); t.setTextColor(color); t.setTypeface(f); return t;
    }
    private GradientDrawable chip() { GradientDrawable r = new GradientDrawable();
        r.setColor(0x2B7C6CFF); r.setCornerRadius(dp(99)); r.setStroke(dp(1), 0x6B7C6CFF); return r; }
    private GradientDrawable outlined() { GradientDrawable r = new GradientDrawable();
        r.setColor(0xff131a2c); r.setCornerRadius(dp(18)); r.setStroke(dp(1), 0xff303950); return r; }
    private GradientDrawable gradient() { GradientDrawable r = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
        new int[]{0xff8f7bff, 0xff6366f1, 0xff22d3ee}); r.setCornerRadius(dp(18)); return r; }
    /**
     * Sound effects are controlled separately through setSoundEffectsEnabled on each button.
     */
    private void feedback(View v) { if (haptics) v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY); }

    /**
     * Redraws everything for state.page(): texts, accent span, illustration, back visibility and
     * progress segments, then control labels. It also scrolls to the top so a new page never opens
     * mid-scroll.
     */
    private void renderPage() {
        int p = state.page();
        description.setText(bodies[p]);
        // Page index 2 with label "risk" gives "03 · RISK".
        counter.setText(String.format(Locale.ROOT, "%02d · %s", p + 1, labels[p].toUpperCase(Locale.ROOT)));
        String headingText = titles[p], accent = p < accents.length ? accents[p] : "";
        // Only the first occurrence of the accent is tinted; an empty, missing or unmatched accent
        // leaves the heading plain.
        int start = accent.isEmpty() ? -1 : headingText.indexOf(accent);
        if (start >= 0) {
            SpannableString span = new SpannableString(headingText);
            span.setSpan(new ForegroundColorSpan(ACCENT), start, start + accent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            heading.setText(span);
        } else heading.setText(headingText);
        // Decodes only the current page's image, replacing the previous bitmap. A null decode is
        // turned into IOException so that both a missing asset and undecodable data fall back to
        // the launcher icon.
        try (InputStream input = getContext().getAssets().open("welcome/" + art[p])) {
            Bitmap decoded = BitmapFactory.decodeStream(input);
            if (decoded == null) throw new IOException();
            illustration.setImageBitmap(decoded);
        } catch (IOException ignored) { illustration.setImageResource(R.mipmap.ic_launcher); }
        previous.setVisibility(p == 0 ? GONE : VISIBLE);
        // Segments are rebuilt each time with weight 1, so they share the width equally. The
        // current segment gets the gradient, earlier ones one fill and later ones another.
        progress.removeAllViews(); progress.setContentDescription("Step " + (p + 1) + " of " + titles.length);
        for (int i = 0; i < titles.length; ++i) {
            View seg = new View(getContext());
            if (i == p) seg.setBackground(gradientSegment());
            else { GradientDrawable g = new GradientDrawable(); g.setColor(i < p ? 0x8C8F7BFF : 0xff283049);
                g.setCornerRadius(dp(3)); seg.setBackground(g); }
            LayoutParams lp = new LayoutParams(0, MATCH_PARENT, 1); lp.setMargins(dp(2), 0, dp(2), 0);
            progress.addView(seg, lp);
        }
        updateControls(); scroll.scrollTo(0, 0);
    }
    private GradientDrawable gradientSegment() { GradientDrawable g = new GradientDrawable(
        GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xff8f7bff, 0xff22d3ee});
        g.setCornerRadius(dp(3)); return g; }
    private void updateControls() {
        boolean enabled = !animating && !state.finishing();
        previous.setEnabled(enabled); next.setEnabled(enabled); skip.setEnabled(enabled);
        // finishing wins over last, and last wins over first, so a one-page intro shows "Open my
        // dashboard".
        next.setText(state.finishing() ? "Opening..." : state.last() ? "Open my dashboard" : state.page() == 0 ? "Get started" : "Continue");
    }
    private void go(boolean forward) {
        // The state is stepped before any animation, so page() already reports the new page while
        // the old one fades out. A refused step, or a call during animation or completion, does
        // nothing.
        if (animating || state.finishing() || !(forward ? state.advance() : state.back())) return;
        // With animators disabled system-wide the page swaps at once, without the accessibility
        // announcement.
        if (!ValueAnimator.areAnimatorsEnabled()) { renderPage(); return; }
        animating = true; updateControls(); int d = forward ? 1 : -1;
        // For forward moves (d = 1) content fades out over 90 ms while drifting 14dp left, jumps
        // to 18dp right after re-rendering, then slides to 0 over 170 ms. Backward mirrors this.
        // Controls stay disabled until the second phase ends.
        content.animate().alpha(0).translationX(dp(-14) * d).setDuration(90).withEndAction(() -> {
            renderPage(); content.setTranslationX(dp(18) * d);
            content.animate().alpha(1).translationX(0).setDuration(170).withEndAction(() -> {
                animating = false; updateControls(); heading.announceForAccessibility(heading.getText());
        }).start(); }).start();
    }
    /**
     * Ignored mid-animation. beginCompletion makes the callback run at most once until
     * completionFailed resets it.
     */
    private void finishIntro() { if (!animating && state.beginCompletion()) { updateControls(); complete.run(); } }
    public void completionFailed() { state.retryCompletion(); updateControls(); }
    public int page() { return state.page(); }
    /**
     * Returns true to consume the back press while finishing or animating, and false on the first
     * page so the host handles it.
     */
    public boolean goBack() { if (state.finishing() || animating) return true; if (state.page() == 0) return false; go(false); return true; }

    @Override protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Repeated identical sizes are ignored so the layout is not rebuilt in a loop.
        if (width == layoutWidth && height == layoutHeight) return;
        layoutWidth = width; layoutHeight = height;
        // The layout-param changes are posted, so they run after the layout pass that reported the
        // size rather than inside it.
        post(() -> {
            boolean landscape = width > height;
            content.setOrientation(landscape ? HORIZONTAL : VERTICAL);
            content.setGravity(Gravity.CENTER);
            // Portrait example at density 2.75, 1080 x 2000 px: 1080 minus 122 padding is 958.
            // Times 920/1024 gives 861. The height is min(861, max(413, 840)) = 840.
            int imageWidth = Math.round(Math.max(dp(120), width - getPaddingLeft() - getPaddingRight()) * 920f / 1024f);
            int maxHeight = Math.max(dp(120), height - dp(300));
            // Landscape example, 2000 x 1080 px: maxHeight is max(330, 1080 − 825) = 330, so the
            // height is min(908, 330) = 330. The width is 1000 − 66 = 934, and the texts take the
            // rest with weight 1.
            int imageHeight = landscape ? Math.min(dp(330), maxHeight)
                : Math.min(imageWidth, Math.max(dp(150), (int) (height * .42f)));
            illustration.setLayoutParams(new LayoutParams(landscape ? width / 2 - dp(24) : MATCH_PARENT, imageHeight));
            texts.setLayoutParams(new LayoutParams(landscape ? 0 : MATCH_PARENT, WRAP_CONTENT, landscape ? 1 : 0));
            heading.setTextSize(landscape ? 22 : 27);
        });
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every new gesture records its start and clears any previous swipe.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) { downX = event.getX(); downY = event.getY(); swiping = false; }
        // Multi-finger gestures are never claimed.
        if (event.getPointerCount() > 1) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !animating && !state.finishing()) {
            float dx = event.getX() - downX, dy = event.getY() - downY;
            // The drag is claimed once horizontal travel exceeds 54dp and is over 1.8 times the
            // vertical travel. At density 2.75 the threshold is 149 px, so dx 160 with dy 80
            // qualifies (160 > 144), but dy 100 does not (180 > 160).
            if (Math.abs(dx) > dp(54) && Math.abs(dx) > Math.abs(dy) * 1.8f) { swiping = true; return true; }
        }
        return super.onInterceptTouchEvent(event);
    }
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (!swiping) return super.onTouchEvent(event);
        // Lifting left of the start point advances and lifting right goes back. CANCEL ends the
        // swipe without navigating, and other events are consumed.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) go(event.getX() < downX);
        else if (event.getActionMasked() != MotionEvent.ACTION_CANCEL) return true;
        swiping = false; return true;
    }
    /**
     * Stops any running content animation and drops the view's reference to the current bitmap.
     */
    public void release() { content.animate().cancel(); illustration.setImageDrawable(null); }
}
