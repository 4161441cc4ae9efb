/*
 * Carries one speech request through two stages. Posted to the main thread in mode 0, it checks
 * the request, cancels current playback, claims currentId and resubmits itself to the worker in
 * mode 1. There it loads the speech model once, synthesizes or reuses cached audio, and posts a
 * PlaybackTask or a failure back to the main thread.
 */
package app.garden;

import android.util.Log;

import com.k2fsa.sherpa.onnx.GeneratedAudio;
import com.k2fsa.sherpa.onnx.OfflineTts;
import com.k2fsa.sherpa.onnx.OfflineTtsConfig;
import com.k2fsa.sherpa.onnx.OfflineTtsKokoroModelConfig;
import com.k2fsa.sherpa.onnx.OfflineTtsVitsModelConfig;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public final class SynthesisTask implements Runnable {
    /** 0 = request on the main thread, 1 = synthesis on the worker thread. */
    public final int mode;
    public final SpeechBridge owner;
    public final int id;
    public final String text;
    public final float speed;

    public SynthesisTask(SpeechBridge owner, int id, String text, float speed, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.id = id;
        this.text = text;
        this.speed = speed;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // These cases return without any event; ids must be positive because 0 means no
                // current request.
                if (owner.destroyed
                    || owner.paused
                    || id <= 0) return;
                // The earlier request is dropped without an event of its own.
                owner.releaseTrack();
                owner.currentId = id;
                // Bad text has already claimed currentId, so notifyDone passes its check and the
                // page gets a failure event.
                if (text == null || text.isEmpty() || text.length() > 2048) {
                    owner.notifyDone(id, false);
                    return;
                }
                owner.executor.execute(
                    new SynthesisTask(
                        owner,
                        id,
                        text,
                        speed,
                        1
                    )
                );
                return;
            default:
                if (owner.currentId != id) return;
                try {
                    // The model is built on first use; if construction throws, tts stays null and
                    // the next request tries again.
                    if (owner.tts == null) {
                        OfflineTtsConfig config = new OfflineTtsConfig();
                        List<String> files = Arrays.asList(
                            owner.webView.getContext().getAssets().list("offline-voice")
                        );
                        // With neither piper.onnx nor icefall.onnx the Kokoro model with speaker 3
                        // is used; otherwise VITS, preferring icefall.onnx when both exist.
                        if (!files.contains("piper.onnx") && !files.contains("icefall.onnx")) {
                            OfflineTtsKokoroModelConfig kokoro = config.getModel().getKokoro();
                            kokoro.setModel("offline-voice/model.int8.onnx");
                            kokoro.setTokens("offline-voice/tokens.txt");
                            kokoro.setVoices("offline-voice/voices.bin");
                            kokoro.setLexicon("offline-voice/lexicon-zh.txt,offline-voice/lexicon-us-en.txt");
                            owner.speakerId = 3;
                        } else {
                            OfflineTtsVitsModelConfig vits = config.getModel().getVits();
                            vits.setModel("offline-voice/"
                                + (files.contains("icefall.onnx") ? "icefall.onnx" : "piper.onnx"));
                            vits.setTokens("offline-voice/tokens.txt");
                            vits.setLexicon("offline-voice/lexicon.txt");
                            owner.speakerId = 0;
                            if (files.contains("icefall.onnx")) {
                                vits.setNoiseScale(0f);
                                vits.setNoiseScaleW(0f);
                            }
                        }
                        config.getModel().setNumThreads(2);
                        owner.tts = new OfflineTts(owner.webView.getContext().getAssets(), config);
                        // A single-speaker model has only speaker 0, so the Kokoro default of 3 is
                        // replaced.
                        if (owner.tts.numSpeakers() == 1) {
                            owner.speakerId = 0;
                        }
                    }
                    // Loading can be slow, so the id is checked again before generating.
                    if (owner.currentId != id) return;
                    // Reuse the last generated audio when text and speed are unchanged.
                    if (!text.equals(owner.lastText) || speed != owner.lastSpeed) {
                        GeneratedAudio audio = owner.tts.generate(text, owner.speakerId, speed);
                        // The cache is updated only after a non-empty result, so a failed request
                        // is generated again next time.
                        if (audio.getSamples().length == 0) {
                            throw new IllegalStateException("Empty audio");
                        }
                        owner.lastAudio = audio;
                        owner.lastText = text;
                        owner.lastSpeed = speed;
                    }
                    owner.handler.post(new PlaybackTask(owner, id, owner.lastAudio));
                } catch (IOException | RuntimeException | LinkageError exception) {
                    Log.e("GardenReader", "Synthesis failed", exception);
                    owner.handler.post(new SpeechFinishTask(owner, id, 1));
                }
                return;
        }
    }
}
