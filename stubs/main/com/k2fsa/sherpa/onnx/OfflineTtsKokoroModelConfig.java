// Stand-in for the sherpa-onnx Android library, which Maven Central does not serve: the asset
// paths of a Kokoro voice model. It keeps what it is given.
package com.k2fsa.sherpa.onnx;

public final class OfflineTtsKokoroModelConfig {
    public String model = "";
    public String tokens = "";
    public String voices = "";
    public String lexicon = "";

    public void setModel(String model) {
        this.model = model;
    }

    public void setTokens(String tokens) {
        this.tokens = tokens;
    }

    public void setVoices(String voices) {
        this.voices = voices;
    }

    public void setLexicon(String lexicon) {
        this.lexicon = lexicon;
    }
}
