// Stand-in for the sherpa-onnx Android library, which Maven Central does not serve: the asset
// paths and noise scales of a VITS voice model. It keeps what it is given.
package com.k2fsa.sherpa.onnx;

public final class OfflineTtsVitsModelConfig {
    public String model = "";
    public String tokens = "";
    public String lexicon = "";
    public float noiseScale = 0.667f;
    public float noiseScaleW = 0.8f;

    public void setModel(String model) {
        this.model = model;
    }

    public void setTokens(String tokens) {
        this.tokens = tokens;
    }

    public void setLexicon(String lexicon) {
        this.lexicon = lexicon;
    }

    public void setNoiseScale(float noiseScale) {
        this.noiseScale = noiseScale;
    }

    public void setNoiseScaleW(float noiseScaleW) {
        this.noiseScaleW = noiseScaleW;
    }
}
