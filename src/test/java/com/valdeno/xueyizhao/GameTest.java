/*
 * Robolectric tests of GameActivity after activation: the game page in a WebView, the SpeechBridge
 * that speaks text and reports back to the page, lifecycle events, and padding from insets. Setup
 * writes the activated preference before building the activity, so it starts on the game rather
 * than the form. Speech work runs on the bridge's executor, and results reach the page as
 * JavaScript events, so tests call settle before reading the last evaluated script. Played audio
 * is measured by counting the bytes handed to the listeners of Robolectric's AudioTrack shadow.
 */
package com.valdeno.xueyizhao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.garden.SpeechBridge;

import com.k2fsa.sherpa.onnx.GeneratedAudio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    private SpeechBridge bridge;
    /**
     * Atomic because the audio listener may be called from the speech worker rather than the test
     * thread.
     */
    private final AtomicInteger bytesPlayed = new AtomicInteger();

    @Before
    public void startActivated() {
        // The preference that a real activation writes.
        RuntimeEnvironment.getApplication().getSharedPreferences("activation", Context.MODE_PRIVATE)
            .edit().putBoolean("activated", true).commit();
        // The controller is kept so that tests can drive pause, resume and destroy.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        bridge = activity.bridge;
        ShadowAudioTrack.addAudioDataListener((track, audioData, format) -> bytesPlayed.addAndGet(audioData.length));
    }

    /** Runs the main thread and the speech worker until both are idle. */
    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Waiting up to 30 seconds on an empty task marks the point the worker has reached. The
        // second idle then runs whatever the worker posted back to the main thread.
        bridge.executor.submit(() -> { }).get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastScript() {
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    /**
     * Must match, character for character, the script the bridge evaluates when a request
     * finishes; ok is false when nothing was spoken.
     */
    private static String voiceEvent(int id, boolean ok) {
        return "window.dispatchEvent(new CustomEvent('gardenvoice',{detail:{id:" + id + ",ok:" + ok + "}}))";
    }

    /**
     * A minimal GET main-frame request with no headers; only its URL varies between calls.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void activatedStartLoadsTheGamePage() throws Exception {
        FrameLayout root = (FrameLayout) activity.webView.getParent();
        // Calling loadGame again on the same root must leave a single child, the same WebView,
        // rather than adding a second one.
        activity.loadGame(root);
        assertEquals(1, root.getChildCount());
        assertSame(activity.webView, root.getChildAt(0));
        assertSame(bridge, shadowOf(activity.webView).getJavascriptInterface("GardenReader"));
        assertEquals("https://garden.invalid/index.html", shadowOf(activity.webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // The page URL on the garden.invalid host is served byte for byte from the game.html
        // asset, as text/html.
        WebResourceResponse page = client.shouldInterceptRequest(activity.webView, request("https://garden.invalid/index.html"));
        assertEquals("text/html", page.getMimeType());
        try (InputStream expected = activity.getAssets().open("game.html"); InputStream data = page.getData()) {
            assertArrayEquals(expected.readAllBytes(), data.readAllBytes());
        }
        // Other paths on that host still get a response object, but it carries no data.
        assertNull(client.shouldInterceptRequest(activity.webView, request("https://garden.invalid/app.js")).getData());
        // Returning true keeps the WebView from navigating to an outside site.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://example.com/")));
    }

    @Test
    public void speakPlaysTheAudioAndReportsIt() throws Exception {
        bridge.speak(1, "小兔子爱吃胡萝卜。");
        settle();
        assertEquals(voiceEvent(1, true), lastScript());
        // Each float sample reaches the shadow as 4 bytes of PCM float, so the bytes played are
        // four times the sample count. The track is released after playing.
        assertEquals(4 * bridge.lastAudio.getSamples().length, bytesPlayed.get());
        assertNull(bridge.audioTrack);

        GeneratedAudio audio = bridge.lastAudio;
        bridge.speakMath(2, "小兔子爱吃胡萝卜。");
        settle();
        assertEquals(voiceEvent(2, true), lastScript());
        // The same text again is expected to yield the very same audio object, so unchanged text
        // is not synthesized anew.
        assertSame(audio, bridge.lastAudio);

        bridge.speak(3, "");
        settle();
        // Empty text is reported as failed.
        assertEquals(voiceEvent(3, false), lastScript());
    }

    @Test
    public void stopAndNewerRequestsCutTheOlderOneOff() throws Exception {
        // This is the last script before any speech, so an unchanged value afterwards shows that
        // the stopped request reported nothing.
        String resumed = lastScript();
        bridge.speak(1, "一二三");
        bridge.stop(1);
        settle();
        assertEquals(resumed, lastScript());
        assertEquals(0, bytesPlayed.get());

        bridge.speak(2, "一二三");
        // A newer request replaces request 2 before it plays. Only request 3 is reported, and the
        // bytes played match its audio alone.
        bridge.speakIn(3, "apple", "en");
        settle();
        assertEquals(voiceEvent(3, true), lastScript());
        assertEquals("apple", bridge.lastText);
        assertEquals(4 * bridge.lastAudio.getSamples().length, bytesPlayed.get());
    }

    @Test
    public void pauseResumeAndDestroy() throws Exception {
        controller.pause();
        assertEquals("window.dispatchEvent(new Event('gardenpause'))", lastScript());
        bridge.speak(1, "一二三");
        settle();
        // While paused, speech is not reported and leaves the last script unchanged.
        assertEquals("window.dispatchEvent(new Event('gardenpause'))", lastScript());

        controller.resume();
        assertEquals("window.dispatchEvent(new Event('gardenresume'))", lastScript());
        bridge.speak(2, "一二三");
        settle();
        assertEquals(voiceEvent(2, true), lastScript());

        WebView webView = activity.webView;
        // Destroy must remove the GardenReader interface, shut down the worker, drop the cached
        // audio, release the speech engine (its config becomes null) and destroy the WebView.
        controller.pause().stop().destroy();
        assertNull(shadowOf(webView).getJavascriptInterface("GardenReader"));
        assertTrue(bridge.executor.awaitTermination(10, TimeUnit.SECONDS));
        assertNull(bridge.lastAudio);
        assertNull(bridge.tts.config);
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void rootIsPaddedByTheInsets() {
        View root = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        root.dispatchApplyWindowInsets(new WindowInsets.Builder()
            .setInsets(WindowInsets.Type.systemBars(), Insets.of(1, 2, 3, 4))
            .setInsets(WindowInsets.Type.displayCutout(), Insets.of(0, 5, 0, 0))
            .build());
        // Each side takes the larger of the system-bar and cutout insets. The top is max(2, 5) =
        // 5, while the other sides come from the system bars because the cutout is 0 there.
        assertEquals(1, root.getPaddingLeft());
        assertEquals(5, root.getPaddingTop());
        assertEquals(3, root.getPaddingRight());
        assertEquals(4, root.getPaddingBottom());
    }
}
