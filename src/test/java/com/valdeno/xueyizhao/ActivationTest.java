/*
 * Robolectric tests of the activation form that GameActivity shows before the app is activated.
 * They cover its texts and QR image, the copy buttons, the six-digit code check, failure counting
 * with a thirty-second lock, and the keyboard's done action. A fresh activity is built for each
 * test, and its view tree is flattened once so that views can be found by their text. Submissions
 * go through the ActivationHelper reached via the submit button's click listener. Outcomes are
 * read from the message view and from the "activation" shared preferences.
 */
package com.valdeno.xueyizhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.garden.ActivationHelper;
import app.garden.VerifyClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    private GameActivity activity;
    private List<View> views;
    private ActivationHelper helper;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(GameActivity.class);
        views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        // The submit button's listener must be a VerifyClickListener, and its owner field gives
        // direct access to the input, the button and the message view.
        helper = ((VerifyClickListener) shadowOf(withText("激活并进入游戏")).getOnClickListener()).owner;
    }

    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            // Walks depth-first, parent before children, so withText returns the first match in
            // that order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    private View withText(String text) {
        for (View view : views) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        }
        return null;
    }

    private String submit(String code) {
        helper.codeInput.setText(code);
        helper.submitButton.performClick();
        // Every submission is expected to show the message view; a submit that leaves it hidden
        // fails here.
        assertEquals(View.VISIBLE, helper.messageView.getVisibility());
        return helper.messageView.getText().toString();
    }

    @Test
    public void freshStartShowsTheForm() {
        for (String text : new String[]{"玩一关学一招", "首次激活", "1　到微信领取密码", "复制公众号名称", "复制关键词", "2　输入六位动态密码"}) {
            assertNotNull(text, withText(text));
        }
        ImageView qrCode = null;
        // Keeps the last ImageView found, which is expected to be the QR code; if the form has
        // none, the next line throws a NullPointerException.
        for (View view : views) if (view instanceof ImageView) qrCode = (ImageView) view;
        assertNotNull(qrCode.getDrawable());
        assertEquals("六位数字", helper.codeInput.getHint().toString());
        assertEquals(View.GONE, helper.messageView.getVisibility());
        assertTrue(helper.submitButton.isEnabled());
        // No WebView exists until activation.
        assertNull(activity.webView);
    }

    @Test
    public void copyButtonPutsItsTextOnTheClipboard() {
        ((Button) withText("复制关键词")).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("玩一关学一招", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制“玩一关学一招”", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeThatIsNotSixDigitsIsRefused() {
        assertEquals("请输入公众号回复的六位数字。", submit("12345"));
        // A five-digit code is refused before it is checked, and it adds nothing to the failure
        // count.
        assertEquals(0, activity.getSharedPreferences("activation", Context.MODE_PRIVATE).getInt("failures", 0));
    }

    @Test
    public void wrongCodesAreCountedThenLockForThirtySeconds() {
        for (int i = 1; i <= 4; i++) {
            // "000000" is taken as a wrong code, and each try raises the stored failure count by
            // one, from 1 through 4.
            assertEquals("密码错误或已过期。请确认手机时间准确，再向公众号获取新密码。", submit("000000"));
            assertEquals(i, activity.getSharedPreferences("activation", Context.MODE_PRIVATE).getInt("failures", 0));
        }
        // The fifth wrong try starts the lock. The next try, made within the lock, reports the
        // seconds left, which the regex allows to be any whole number from 1 to 30.
        assertEquals("请等 30 秒，重新获取密码后再试。", submit("000000"));
        assertTrue(submit("000000").matches("请在 ([1-9]|[12][0-9]|30) 秒后重试。"));
        // None of these tries marks the app activated or creates the WebView.
        assertFalse(activity.getSharedPreferences("activation", Context.MODE_PRIVATE).getBoolean("activated", false));
        assertNull(activity.webView);
    }

    @Test
    public void keyboardDoneVerifiesLikeTheButton() {
        helper.codeInput.setText("12");
        // Only IME_ACTION_DONE triggers verification; NEXT leaves the message hidden.
        helper.codeInput.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(View.GONE, helper.messageView.getVisibility());
        helper.codeInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("请输入公众号回复的六位数字。", helper.messageView.getText().toString());
    }
}
