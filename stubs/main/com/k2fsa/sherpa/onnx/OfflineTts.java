// Stand-in for the sherpa-onnx Android library, whose native engine and voice models can't run
// here: it hands speech synthesis on to Debian's espeak-ng (voice cmn, Mandarin with Latin
// letters read as English), reading the WAV it writes to stdout. It has one voice.
package com.k2fsa.sherpa.onnx;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class OfflineTts {
    /** espeak-ng's own rate, in words a minute, at speed 1. */
    public static final int BASE_RATE = 175;

    public OfflineTtsConfig config;

    public OfflineTts(AssetManager assets, OfflineTtsConfig config) {
        this.config = config;
    }

    public int numSpeakers() {
        return 1;
    }

    public GeneratedAudio generate(String text, int sid, float speed) {
        if (config == null) throw new IllegalStateException("OfflineTts is released");
        byte[] wav;
        try {
            Process process = new ProcessBuilder(
                "espeak-ng", "-v", "cmn", "-s", String.valueOf(Math.round(BASE_RATE * speed)),
                "--stdin", "--stdout"
            ).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (OutputStream input = process.getOutputStream()) {
                input.write(text.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream stream = process.getInputStream()) {
                stream.transferTo(output);
            }
            if (process.waitFor() != 0) throw new IllegalStateException("espeak-ng failed");
            wav = output.toByteArray();
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(exception);
        }
        // RIFF chunks after the 12-byte header; the data chunk runs to the end, since a
        // streamed WAV may not give its true size.
        ByteBuffer buffer = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int sampleRate = 0;
        int position = 12;
        while (position + 8 <= wav.length) {
            String chunk = new String(wav, position, 4, StandardCharsets.US_ASCII);
            int size = buffer.getInt(position + 4);
            position += 8;
            if (chunk.equals("fmt ")) {
                sampleRate = buffer.getInt(position + 4);
            } else if (chunk.equals("data")) {
                float[] samples = new float[(wav.length - position) / 2];
                for (int i = 0; i < samples.length; i++) {
                    samples[i] = buffer.getShort(position + 2 * i) / 32768f;
                }
                return new GeneratedAudio(samples, sampleRate);
            }
            position += size + (size & 1);
        }
        throw new IllegalStateException("espeak-ng wrote no audio");
    }

    public void release() {
        config = null;
    }
}
