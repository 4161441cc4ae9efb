/*
 * Connects page scripts to offline speech. Each request carries an id; the script-facing methods
 * post work to the main-thread handler, synthesis runs on the single worker thread, and playback
 * and completion come back to the main thread, ending in a 'gardenvoice' event for that id.
 * currentId marks the one live request: setting it cancels older work, and 0 means none.
 */
package app.garden;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.k2fsa.sherpa.onnx.GeneratedAudio;
import com.k2fsa.sherpa.onnx.OfflineTts;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SpeechBridge {
    public final WebView webView;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public OfflineTts tts;
    public AudioTrack audioTrack;
    /**
     * volatile because the worker thread reads it while the main thread changes it.
     */
    public volatile int currentId;
    public boolean paused;
    public boolean destroyed;
    public int speakerId;
    public GeneratedAudio lastAudio;
    public String lastText;
    public float lastSpeed;

    public SpeechBridge(WebView webView) {
        this.webView = webView;
    }

    /**
     * JavaScript interface calls arrive off the main thread, so each request is only posted to the
     * handler.
     */
    @JavascriptInterface
    public void speak(int id, String text) {
        handler.post(new SynthesisTask(this, id, text, 1.05f, 0));
    }

    @JavascriptInterface
    public void speakIn(int id, String text, String lang) {
        handler.post(new SynthesisTask(this, id, text, 1.13f, 0));
    }

    @JavascriptInterface
    public void speakMath(int id, String text) {
        handler.post(new SynthesisTask(this, id, text, 1.05f, 0));
    }

    @JavascriptInterface
    public int offlineLanguages() {
        return 1;
    }

    @JavascriptInterface
    public void stop(int id) {
        handler.post(new SpeechFinishTask(this, id, 0));
    }

    public void releaseTrack() {
        // Zeroing the id first makes every pending task of the old request see a mismatch and
        // stop.
        currentId = 0;
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    public void waitForPlaybackEnd(int id, int totalFrames, long deadline) {
        if (currentId != id) return;
        // For mono audio the head position counts samples, so it reaches totalFrames when the clip
        // ends; otherwise the check repeats every 80 ms until the deadline.
        if (audioTrack.getPlaybackHeadPosition() >= totalFrames) {
            notifyDone(id, true);
            return;
        }
        if (SystemClock.uptimeMillis() >= deadline) {
            notifyDone(id, false);
            return;
        }
        handler.postDelayed(
            () -> waitForPlaybackEnd(id, totalFrames, deadline),
            80L
        );
    }

    public void notifyDone(int id, boolean completed) {
        if (currentId != id) return;
        // releaseTrack zeroes currentId, so a repeat call for the same id is ignored and the page
        // gets at most one event per request; id 7 completed gives detail {id:7,ok:true}.
        releaseTrack();
        String event =
            "window.dispatchEvent(new CustomEvent('gardenvoice',{detail:{id:" + id +
            ",ok:" + completed + "}}))";
        webView.evaluateJavascript(event, null);
    }
}
