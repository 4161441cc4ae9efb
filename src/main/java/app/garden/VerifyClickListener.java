/*
 * Runs the activation check on each click of the view it is attached to.
 */
package app.garden;

import android.view.View;

public final class VerifyClickListener implements View.OnClickListener {
    public final ActivationHelper owner;

    public VerifyClickListener(ActivationHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.verify();
    }
}
