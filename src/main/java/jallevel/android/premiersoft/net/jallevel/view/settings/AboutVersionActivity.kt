/*
 * Hosts an AboutVersionFragment in the R.id.content container, and the companion start method
 * launches this activity from any Context. The fragment is added only on first creation, so
 * recreation does not stack a second copy.
 */
package jallevel.android.premiersoft.net.jallevel.view.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jallevel.android.premiersoft.net.jallevel.R

class AboutVersionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_filter)

        // A new instance is built on every onCreate, but after recreation it is never attached and
        // is discarded.
        val aboutVersionFragment = AboutVersionFragment()

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) this.supportFragmentManager.beginTransaction().add(R.id.content,aboutVersionFragment).commit()

    }


    companion object {

        fun start(ctx: Context) {
            ctx.startActivity(Intent(ctx, AboutVersionActivity::class.java))
        }

    }

}
