/*
 * Drops the cached audio and frees the speech engine if one was created.
 */
package app.garden;

public final class ReleaseTtsTask implements Runnable {
    public final SpeechBridge owner;

    public ReleaseTtsTask(SpeechBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.lastAudio = null;
        if (owner.tts != null) owner.tts.release();
    }
}
