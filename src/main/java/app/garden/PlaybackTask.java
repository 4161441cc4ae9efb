/*
 * Plays one synthesized utterance on the main thread. If another request has replaced it, it does
 * nothing; otherwise it loads all samples into a static float AudioTrack kept on the owner, starts
 * playback and hands off to the owner's polling, which reports completion or timeout. Any failure
 * ends in notifyDone with false.
 */
package app.garden;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Log;

import com.k2fsa.sherpa.onnx.GeneratedAudio;

public final class PlaybackTask implements Runnable {
    public final SpeechBridge owner;
    public final int id;
    public final GeneratedAudio audio;

    public PlaybackTask(
        SpeechBridge owner,
        int id,
        GeneratedAudio audio
    ) {
        this.owner = owner;
        this.id = id;
        this.audio = audio;
    }

    @Override
    public void run() {
        // A stop or a newer request changes currentId, so a stale task quits before creating a
        // track.
        if (owner.currentId != id) return;
        try {
            int sampleRate = audio.getSampleRate();
            float[] samples = audio.getSamples();
            AudioFormat format =
                new AudioFormat.Builder()
                    .setSampleRate(sampleRate)
                    .setEncoding(AudioFormat.ENCODING_PCM_FLOAT)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build();
            // The track is stored on the owner so a later stop or new request can release it.
            owner.audioTrack =
                new AudioTrack.Builder()
                    .setAudioFormat(format)
                    .setAudioAttributes(
                        new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_GAME)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build()
                    )
                    .setTransferMode(AudioTrack.MODE_STATIC)
                    .setBufferSizeInBytes(samples.length * 4)
                    .build();
            // Static mode needs all data written before play; the buffer holds four bytes per
            // float sample, and a short write is reported as a failure.
            int written = owner.audioTrack.write(
                samples,
                0,
                samples.length,
                AudioTrack.WRITE_BLOCKING
            );
            if (written != samples.length) {
                owner.notifyDone(id, false);
                return;
            }
            owner.audioTrack.setVolume(0.88f);
            owner.audioTrack.play();
            // Example: 44100 samples at 22050 Hz give 2000 ms, so the deadline is 6000 ms from
            // now; a sample rate of 0 throws ArithmeticException, caught below.
            long playbackMilliseconds = 1000L * samples.length / sampleRate;
            long deadline =
                SystemClock.uptimeMillis()
                    + 4000L
                    + playbackMilliseconds;
            owner.waitForPlaybackEnd(id, samples.length, deadline);
        } catch (RuntimeException exception) {
            Log.e("GardenReader", "Playback failed", exception);
            owner.notifyDone(id, false);
        }
    }
}
