// Stand-in for the sherpa-onnx Android library, which Maven Central does not serve: the audio
// that OfflineTts makes, as mono float samples in [-1, 1] and their sample rate.
package com.k2fsa.sherpa.onnx;

public final class GeneratedAudio {
    public final float[] samples;
    public final int sampleRate;

    public GeneratedAudio(float[] samples, int sampleRate) {
        this.samples = samples;
        this.sampleRate = sampleRate;
    }

    public float[] getSamples() {
        return samples;
    }

    public int getSampleRate() {
        return sampleRate;
    }
}
