/*
 * Lets the keyboard's Done action run the activation check.
 */
package app.garden;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class VerifyEditorActionListener implements TextView.OnEditorActionListener {
    public final ActivationHelper owner;

    public VerifyEditorActionListener(ActivationHelper owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Other actions return false so they get default handling; true marks Done as consumed.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        owner.verify();
        return true;
    }
}
