/*
 * Shows the password-recovery screen: onCreate inflates its layout, then changes the shared
 * toolbar before initView runs.
 */
package jallevel.android.premiersoft.net.jallevel.view.forgot_my_password

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner

import jallevel.android.premiersoft.net.jallevel.R

class ForgotMyPasswordActivity : AppCompatActivity(), LifecycleOwner {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forgot_my_password)
        initToolbar()
        initView()
    }

    private fun initView() {
    }

    /**
     * The toolbar views are found by id in the layout that setContentView inflated, so this must
     * run after it. The title is centred, and the side-menu icon and divider are set to GONE, so
     * they take no space.
     */
    private fun initToolbar() {
        val toolbarTitle = findViewById<TextView>(R.id.tv_toolbar_title)
        toolbarTitle.text = getText(R.string.forgot_your_password)
        toolbarTitle.gravity = Gravity.CENTER

        val sideMenu = findViewById<ImageView>(R.id.image_side_menu)
        sideMenu.visibility = View.GONE

        val divider = findViewById<View>(R.id.divider)
        divider.visibility = View.GONE
    }

}
