/*
 * Click handler that puts a fixed string on the clipboard as plain text, labelled with the button
 * title, and confirms with a short toast naming the copied text.
 */
package app.garden;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

public final class CopyClickListener implements View.OnClickListener {
    public final ActivationHelper owner;
    public final String label;
    public final String text;

    public CopyClickListener(ActivationHelper owner, String label, String text) {
        this.owner = owner;
        this.label = label;
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        // The owner's activity serves only to reach the clipboard service and as the toast
        // context.
        ClipboardManager clipboard = (ClipboardManager) owner.activity.getSystemService(
            Context.CLIPBOARD_SERVICE
        );
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        Toast.makeText(owner.activity, "已复制“" + text + "”", Toast.LENGTH_SHORT).show();
    }
}
