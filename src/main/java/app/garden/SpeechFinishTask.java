/*
 * Runs on the main thread to end a request, either silently for a stop from the page or with a
 * failure event for an error on the synthesis worker.
 */
package app.garden;

public final class SpeechFinishTask implements Runnable {
    /** 0 = stop playback silently, 1 = report failure. */
    public final int mode;
    public final SpeechBridge owner;
    public final int id;

    public SpeechFinishTask(SpeechBridge owner, int id, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.id = id;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                if (owner.currentId == id) {
                    owner.releaseTrack();
                }
                return;
            default:
                owner.notifyDone(id, false);
                return;
        }
    }
}
