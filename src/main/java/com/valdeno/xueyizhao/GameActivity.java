/*
 * Shows either a web-based game or, until the device is activated, a one-time activation form
 * built in code. onCreate reads the "activated" flag from the private "activation" preferences
 * and, when it is set, calls loadGame at once. Otherwise it builds a scrolling form and stores its
 * code field, message view and submit button on an ActivationHelper, which is also given a
 * GameLayoutRunnable made from this activity and root. loadGame puts one WebView with a
 * SpeechBridge in place of the form, and the pause, resume and destroy callbacks pass lifecycle
 * changes on to the WebView, the bridge and the page.
 */
package com.valdeno.xueyizhao;

import app.garden.ActivationHelper;
import app.garden.GameLayoutRunnable;
import app.garden.GameWebViewClient;
import app.garden.InsetsPaddingListener;
import app.garden.ReleaseTtsTask;
import app.garden.SpeechBridge;
import app.garden.VerifyClickListener;
import app.garden.VerifyEditorActionListener;
import app.garden.WindowUtil;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.IOException;
import java.io.InputStream;

public final class GameActivity extends Activity {
    public WebView webView;
    public SpeechBridge bridge;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        // Same color as the WebView background, so the screen keeps its color when the game
        // replaces the form.
        root.setBackgroundColor(0xFF284236);
        // From API 30 the window stops fitting system windows, and a listener on root receives the
        // window insets; older versions keep the default fitting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowUtil.disableFitSystemWindows(getWindow());
            root.setOnApplyWindowInsetsListener(new InsetsPaddingListener());
        }
        // Set before either branch, so the form and the game are both added under this same root.
        setContentView(root);
        GameLayoutRunnable showGame = new GameLayoutRunnable(this, root);
        SharedPreferences prefs = getSharedPreferences("activation", MODE_PRIVATE);
        // A missing key defaults to false, so a first launch always shows the form.
        if (prefs.getBoolean("activated", false)) {
            loadGame(root);
            return;
        }
        final ActivationHelper activationHelper = new ActivationHelper(this, prefs, showGame);

        ScrollView scrollView = new ScrollView(this);
        // Lets the content stretch to the viewport height when it is shorter than the screen.
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xFFF6F8EF);
        root.addView(scrollView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(activationHelper.dp(24), activationHelper.dp(24), activationHelper.dp(24), activationHelper.dp(20));
        content.setFocusableInTouchMode(true);
        scrollView.addView(content);

        activationHelper.addSpaced(content, activationHelper.createLabel("玩一关学一招", 15, 0xFF216947, true), 0, ViewGroup.LayoutParams.WRAP_CONTENT);
        activationHelper.addSpaced(content, activationHelper.createLabel("首次激活", 30, 0xFF1D3528, true), 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        activationHelper.addSpaced(content, activationHelper.createLabel("请家长帮助完成。在这台设备上激活一次，以后打开就能直接玩。", 16, 0xFF486153, false), 7, ViewGroup.LayoutParams.WRAP_CONTENT);

        View officialStep = activationHelper.createLabel("1　到微信领取密码", 19, 0xFF1D3528, true);
        activationHelper.addSpaced(content, officialStep, 20, ViewGroup.LayoutParams.WRAP_CONTENT);
        activationHelper.addSpaced(content, activationHelper.createLabel("关注公众号“示例工作室”，在公众号对话框发送“玩一关学一招”。", 16, 0xFF486153, false), 6, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView qrCode = new ImageView(this);
        qrCode.setContentDescription("示例工作室微信公众号二维码");
        qrCode.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Try-with-resources closes the asset stream after decoding, and a missing asset becomes
        // an IllegalStateException that stops onCreate.
        try (InputStream stream = getAssets().open("official-account.png")) {
            qrCode.setImageBitmap(BitmapFactory.decodeStream(stream));
        } catch (IOException error) {
            throw new IllegalStateException(error);
        }
        activationHelper.addSpaced(content, qrCode, 8, 150);

        LinearLayout copyRow = new LinearLayout(this);
        activationHelper.addButton(copyRow, "复制公众号名称", "示例工作室");
        activationHelper.addButton(copyRow, "复制关键词", "玩一关学一招");
        activationHelper.addSpaced(content, copyRow, 6, ViewGroup.LayoutParams.WRAP_CONTENT);

        View keyStep = activationHelper.createLabel("2　输入六位动态密码", 19, 0xFF1D3528, true);
        activationHelper.addSpaced(content, keyStep, 20, ViewGroup.LayoutParams.WRAP_CONTENT);

        activationHelper.codeInput = new EditText(this);
        // A generated id is needed so that setLabelFor on the step-2 heading can point
        // accessibility services at this field.
        activationHelper.codeInput.setId(View.generateViewId());
        keyStep.setLabelFor(activationHelper.codeInput.getId());
        activationHelper.codeInput.setSingleLine(true);
        // Input type, DigitsKeyListener and a six-character LengthFilter together allow at most
        // six ASCII digits.
        activationHelper.codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        activationHelper.codeInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        activationHelper.codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        activationHelper.codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Keeps the typed code out of the saved instance state so it is not restored after
        // recreation; autofill is turned off for the field as well.
        activationHelper.codeInput.setSaveEnabled(false);
        activationHelper.codeInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        activationHelper.codeInput.setHint("六位数字");
        activationHelper.codeInput.setTextSize(22);
        activationHelper.codeInput.setTextColor(0xFF1D3528);
        // Keeps the digits in left-to-right order in every locale.
        activationHelper.codeInput.setTextDirection(View.TEXT_DIRECTION_LTR);
        activationHelper.codeInput.setPadding(activationHelper.dp(14), 0, activationHelper.dp(14), 0);
        activationHelper.codeInput.setBackground(activationHelper.createRoundedBackground(0xFFFFFFFF, 12, true));
        activationHelper.addSpaced(content, activationHelper.codeInput, 9, 54);

        // Starts empty and GONE; the polite live region makes screen readers announce its text
        // once it is shown.
        activationHelper.messageView = activationHelper.createLabel("", 14, 0xFF963D22, false);
        activationHelper.messageView.setVisibility(View.GONE);
        activationHelper.messageView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        activationHelper.addSpaced(content, activationHelper.messageView, 5, ViewGroup.LayoutParams.WRAP_CONTENT);

        activationHelper.submitButton = new Button(this);
        activationHelper.submitButton.setText("激活并进入游戏");
        activationHelper.submitButton.setTextColor(0xFFFFFFFF);
        activationHelper.submitButton.setTextSize(17);
        activationHelper.submitButton.setBackground(activationHelper.createRoundedBackground(0xFF216947, 12, false));
        activationHelper.addSpaced(content, activationHelper.submitButton, 12, 52);
        // The click and the keyboard's done action both go through listeners that hold the same
        // helper that owns codeInput and messageView.
        activationHelper.submitButton.setOnClickListener(new VerifyClickListener(activationHelper));
        activationHelper.codeInput.setOnEditorActionListener(new VerifyEditorActionListener(activationHelper));
    }

    public final void loadGame(FrameLayout root) {
        // A second call returns without making a second WebView or bridge.
        if (webView != null) return;
        // Removes the activation form when present, so the WebView is root's only child.
        root.removeAllViews();
        webView = new WebView(this);
        bridge = new SpeechBridge(webView);
        // Page scripts reach the bridge under the name "GardenReader", and onDestroy removes that
        // same name.
        webView.addJavascriptInterface(bridge, "GardenReader");
        webView.setBackgroundColor(0xFF284236);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(false);
        // Lets page scripts start media playback without a user gesture.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new GameWebViewClient(this));
        root.addView(webView);
        webView.loadUrl("https://garden.invalid/index.html");
    }

    @Override
    public final void onDestroy() {
        if (webView != null) {
            webView.removeJavascriptInterface("GardenReader");
            // The interface is removed and destroyed is set before the track and TTS are released;
            // the release task is queued before shutdown, because an ExecutorService rejects tasks
            // submitted after shutdown.
            bridge.destroyed = true;
            bridge.releaseTrack();
            bridge.executor.execute(new ReleaseTtsTask(bridge));
            bridge.executor.shutdown();
            ((FrameLayout) webView.getParent()).removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        if (webView != null) {
            // The bridge is paused and its track released before the page receives the gardenpause
            // event and the WebView itself pauses.
            bridge.paused = true;
            bridge.releaseTrack();
            webView.evaluateJavascript("window.dispatchEvent(new Event('gardenpause'))", null);
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Nothing happens while the activation form is shown; otherwise the WebView resumes before
        // the page receives gardenresume, the reverse of onPause.
        if (webView == null) return;
        bridge.paused = false;
        webView.onResume();
        webView.evaluateJavascript("window.dispatchEvent(new Event('gardenresume'))", null);
    }
}
