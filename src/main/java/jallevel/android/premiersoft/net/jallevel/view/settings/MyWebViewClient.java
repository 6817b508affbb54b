package jallevel.android.premiersoft.net.jallevel.view.settings;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps pages whose host contains the given text inside the WebView and hands every other URL to
 * an app that handles ACTION_VIEW.
 */
class MyWebViewClient extends WebViewClient {
    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        Uri uri = Uri.parse(url);
        // This is a substring test, so any host containing that text stays in the WebView; a URL
        // with no host, such as mailto, goes to another app.
        if (uri.getHost() != null && uri.getHost().contains("jallevel.android.premiersoft.net.jallevel")) {
            // This is my web site, so do not override; let my WebView load the page
            return false;
        }
        // Otherwise, the link is not for a page on my site, so launch another Activity that handles URLs
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        view.getContext().startActivity(intent);
        // Returning true stops the WebView from loading the URL itself.
        return true;
    }
}
