/*
 * Puts the policy title in the toolbar and renders the policy, an HTML string resource, in a
 * WebView. setContentView must run before initToolbar and initView, because both look up views in
 * that layout.
 */
package jallevel.android.premiersoft.net.jallevel.view.settings

import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner

import jallevel.android.premiersoft.net.jallevel.R

class PrivacyPolicy : AppCompatActivity(), LifecycleOwner {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_privacy_policy)
        initToolbar()
        initView()
    }

    private fun initToolbar() {
        val tvTitleToobar: TextView = findViewById(R.id.tv_toolbar_title)
        tvTitleToobar.text = getText(R.string.privacy_policy)
    }

    /**
     * The policy is shown as a page; MyWebViewClient sends its links to other apps.
     */
    private fun initView() {
        val webView = findViewById<WebView>(R.id.wvPrivacyPolicy)
        webView.webViewClient = MyWebViewClient()
        // The charset in the MIME type makes non-ASCII text in the resource render correctly.
        webView.loadData(getString(R.string.privacy_policy_text), "text/html; charset=utf-8", "UTF-8")
    }
}
