/*
 * Deferred call that loads the game into the stored layout; ActivationHelper takes it as the
 * callback run once activation is saved.
 */
package app.garden;

import android.widget.FrameLayout;

import com.valdeno.xueyizhao.GameActivity;

public final class GameLayoutRunnable implements Runnable {
    public final GameActivity activity;
    public final FrameLayout layout;

    public GameLayoutRunnable(GameActivity activity, FrameLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void run() {
        activity.loadGame(layout);
    }
}
