// Stand-in for the sherpa-onnx Android library, which Maven Central does not serve: which voice
// model OfflineTts loads, and on how many threads. It keeps what it is given.
package com.k2fsa.sherpa.onnx;

public final class OfflineTtsModelConfig {
    public final OfflineTtsKokoroModelConfig kokoro = new OfflineTtsKokoroModelConfig();
    public final OfflineTtsVitsModelConfig vits = new OfflineTtsVitsModelConfig();
    public int numThreads = 1;

    public OfflineTtsKokoroModelConfig getKokoro() {
        return kokoro;
    }

    public OfflineTtsVitsModelConfig getVits() {
        return vits;
    }

    public void setNumThreads(int numThreads) {
        this.numThreads = numThreads;
    }
}
