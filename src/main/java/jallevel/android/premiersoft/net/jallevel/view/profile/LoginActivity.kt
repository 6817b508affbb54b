/*
 * Sets up a login screen from the activity_login layout, making the status bar transparent and
 * light, and wiring the toolbar's navigation icon to act like the back button.
 */
package jallevel.android.premiersoft.net.jallevel.view.profile

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.github.chenglei1986.statusbar.StatusBarColorManager
import jallevel.android.premiersoft.net.jallevel.R
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val colorManager = StatusBarColorManager(this)
        // Only the colour argument's effect is plain here; the two booleans are passed to the
        // library as they are.
        colorManager.setStatusBarColor(Color.TRANSPARENT, true, false)
        colorManager.setLightStatusBar(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }
}
