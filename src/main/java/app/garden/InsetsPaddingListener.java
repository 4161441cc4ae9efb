/*
 * Pads a view by the combined system-bar and display-cutout insets so its content stays clear of
 * them; the insets are returned unconsumed, so child views still receive them.
 */
package app.garden;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        Insets safeArea = insets.getInsets(
            WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout()
        );
        view.setPadding(
            safeArea.left,
            safeArea.top,
            safeArea.right,
            safeArea.bottom
        );
        return insets;
    }
}
