/*
 * Builds parts of an activation screen and checks the six-digit time-based code the user enters.
 * The view helpers size everything in density-independent units through dp, and each copy button
 * passes its value to a CopyClickListener. verify reads codeInput, writes to messageView and
 * disables submitButton, so all three must be assigned before it runs. It keeps the failure count,
 * lockout time and activated flag in prefs, and runs onActivated only after the flag is saved.
 */
package app.garden;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ActivationHelper {
    public final Activity activity;
    public final SharedPreferences prefs;
    public final Runnable onActivated;

    public EditText codeInput;
    public TextView messageView;
    public Button submitButton;

    public ActivationHelper(Activity activity, SharedPreferences prefs, GameLayoutRunnable onActivated) {
        this.activity = activity;
        this.prefs = prefs;
        this.onActivated = onActivated;
    }

    public void addButton(LinearLayout row, String title, String value) {
        Button button = new Button(activity);
        button.setText(title);
        button.setTextSize(14);
        button.setTextColor(0xFF216947);
        button.setMinWidth(0);
        button.setPadding(dp(4), 0, dp(4), 0);
        button.setBackground(createRoundedBackground(0xFFE1EEE4, 10, false));
        // Zero width with weight 1 gives every button an equal share of the row's width.
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(0, dp(48), 1f);
        // Only buttons after the first get a gap, so n buttons have n-1 gaps of 8dp and no outer
        // margin.
        if (row.getChildCount() > 0) params.leftMargin = dp(8);
        row.addView(button, params);
        button.setOnClickListener(new CopyClickListener(this, title, value));
    }

    public int dp(float value) {
        // Example: at density 2.75, dp(4) rounds 11.0 to 11 pixels.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    public TextView createLabel(String text, int textSp, int color, boolean bold) {
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextSize(textSp);
        label.setTextColor(color);
        label.setIncludeFontPadding(true);
        if (bold) label.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        return label;
    }

    public void addSpaced(LinearLayout parent, View child, int topDp, int heightDp) {
        // Negative heights pass through unchanged because MATCH_PARENT (-1) and WRAP_CONTENT (-2)
        // are negative; 0 stays 0 and 48 becomes dp(48).
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                heightDp < 0 ? heightDp : dp(heightDp)
            );
        params.topMargin = dp(topDp);
        parent.addView(child, params);
    }

    public GradientDrawable createRoundedBackground(
        int color,
        int radiusDp,
        boolean bordered
    ) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(radiusDp));
        if (bordered) drawable.setStroke(dp(1), 0xFFA9BCAE);
        return drawable;
    }

    public void verify() {
        String code = codeInput.getText().toString();
        // Entries that are not exactly six digits are rejected before prefs are read, so they
        // neither count as failures nor meet the lockout check.
        if (!code.matches("[0-9]{6}")) {
            messageView.setText("请输入公众号回复的六位数字。");
            messageView.setVisibility(View.VISIBLE);
            return;
        }

        long now = System.currentTimeMillis() / 1000;
        long retryAt = prefs.getLong("retryAt", 0);
        long waitSeconds = retryAt - now;
        // retryAt is set only by the fifth failure: a lock set at 1000 s stores 1030, and at 1010
        // the user is told to wait 20 seconds. A stored 0, or a wait above 30 seconds, does not
        // block.
        if (waitSeconds > 0 && waitSeconds <= 30) {
            messageView.setText("请在 " + waitSeconds + " 秒后重试。");
            messageView.setVisibility(View.VISIBLE);
            return;
        }

        // Time-based one-time password: HMAC-SHA1 over 30-second steps, six digits,
        // accepting the previous, current and next step.
        byte[] secret = new byte[20]; // placeholder for the shared OTP secret
        boolean matched = false;
        if (code.matches("[0-9]{6}") && now >= 0) {
            // Leading zeros are dropped, so "000123" compares as 123.
            int entered = Integer.parseInt(code);
            // Example: now = 95 gives step 3, so counters 2, 3 and 4 are tried, covering 60 to 149
            // s; Math.max keeps the lowest counter at 0 when step is 0.
            long step = now / 30;
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(secret, "HmacSHA1"));
                for (long counter = Math.max(0, step - 1); counter <= step + 1; counter++) {
                    byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
                    // The low four bits of the last hash byte pick where four bytes are read; with
                    // a 20-byte hash the largest offset, 15, reads bytes 15 to 18.
                    int offset = hash[hash.length - 1] & 0xf;
                    // Masking the sign bit gives a non-negative int and the modulo keeps its last
                    // six decimal digits; |= checks all three steps even after a match.
                    matched |= entered
                        == (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff) % 1000000;
                }
            } catch (GeneralSecurityException exception) {
                throw new IllegalStateException("OTP algorithm unavailable", exception);
            }
        }

        if (!matched) {
            int failures = prefs.getInt("failures", 0) + 1;
            // The fifth failure locks for 30 seconds and resets the count, so the next lock needs
            // five more failures; earlier failures write retryAt 0.
            boolean locked = failures >= 5;
            prefs.edit()
                .putInt("failures", locked ? 0 : failures)
                .putLong("retryAt", locked ? now + 30 : 0)
                .apply();
            // Selecting the text lets the next typed code replace the wrong one.
            codeInput.selectAll();
            messageView.setText(
                locked
                ? "请等 30 秒，重新获取密码后再试。"
                : "密码错误或已过期。请确认手机时间准确，再向公众号获取新密码。"
            );
            messageView.setVisibility(View.VISIBLE);
        } else {
            // commit is synchronous and reports whether the write succeeded; on false the screen
            // stays usable and onActivated does not run.
            if (!prefs.edit()
                .putBoolean("activated", true)
                .remove("failures")
                .remove("retryAt")
                .commit()) {
                messageView.setText("激活记录保存失败，请检查设备可用空间后重试。");
                messageView.setVisibility(View.VISIBLE);
                return;
            }
            submitButton.setEnabled(false);
            InputMethodManager input =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
            onActivated.run();
        }
    }
}
