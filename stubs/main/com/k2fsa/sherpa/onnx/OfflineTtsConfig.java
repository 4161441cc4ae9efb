// Stand-in for the sherpa-onnx Android library, which Maven Central does not serve: the
// settings OfflineTts is built from. It keeps what it is given.
package com.k2fsa.sherpa.onnx;

public final class OfflineTtsConfig {
    public final OfflineTtsModelConfig model = new OfflineTtsModelConfig();

    public OfflineTtsModelConfig getModel() {
        return model;
    }
}
