/*
 * Serves the game page from the app's assets and stops the WebView from navigating anywhere.
 */
package app.garden;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valdeno.xueyizhao.GameActivity;

import java.io.IOException;

public final class GameWebViewClient extends WebViewClient {
    public final GameActivity activity;

    public GameWebViewClient(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(
        WebView view,
        WebResourceRequest request
    ) {
        // Only this exact URL string is answered with game.html from assets as UTF-8 HTML; any
        // query or fragment makes it miss.
        if ("https://garden.invalid/index.html".equals(request.getUrl().toString())) {
            try {
                return new WebResourceResponse(
                    "text/html",
                    "UTF-8",
                    activity.getAssets().open("game.html")
                );
            } catch (IOException exception) {
                // A missing asset ends in an unchecked exception rather than an empty page.
                throw new IllegalStateException(exception);
            }
        }
        // Every other request gets a text/plain response with no body stream.
        return new WebResourceResponse("text/plain", "UTF-8", null);
    }

    @Override
    public boolean shouldOverrideUrlLoading(
        WebView view,
        WebResourceRequest request
    ) {
        // Returning true cancels every navigation the page starts.
        return true;
    }
}
