/*
 * Lets the window draw under the system bars, leaving inset handling to views.
 */
package app.garden;

import android.view.Window;

public abstract class WindowUtil {
    public static void disableFitSystemWindows(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
