/*
 * Shows the terms-of-use screen: on creation it inflates the layout, sets the toolbar title from a
 * string resource, then fills the body text view with a fixed text held in the code.
 */
package jallevel.android.premiersoft.net.jallevel.view.terms_use

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner

import jallevel.android.premiersoft.net.jallevel.R

class TermosUseActivity : AppCompatActivity(), LifecycleOwner {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because initToolbar and initView both look up their views
        // in it with findViewById.
        setContentView(R.layout.act_terms_use)
        initToolbar()
        initView()
    }

    private fun initToolbar() {
        val tvTitleToobar: TextView = findViewById(R.id.tv_toolbar_title)
        tvTitleToobar.text = getText(R.string.terms_of_use)
    }

    /**
     * The lint suppression is for assigning a hard-coded string literal to the text view instead
     * of a resource.
     */
    @SuppressLint("SetTextI18n")
    private fun initView() {
        val tvTermsOfUse = findViewById<TextView>(R.id.tvTermsOfUse)
        tvTermsOfUse.text =
            "cidunt. Integer ante lectus, tempor vitae rhoncus a, dapibus sit amet turpis. Cras lacinia porta felis, laoreet egestas turpis condimentum vel. Donec consequat neque non elit condimentum, eget volutpat ante vestibulum. Duis tempus a risus eu pellentesque. Sed pretium augue eget nulla suscipit ullamcorper. Donec et dolor ut mi mollis tincidunt. Praesent interdum ac dolor sit amet tempus. Proin vel tortor dictum orci feugiat tristique. Suspendisse purus lacus,"

    }
}
