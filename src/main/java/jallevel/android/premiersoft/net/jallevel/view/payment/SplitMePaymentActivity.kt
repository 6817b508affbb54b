/*
 * Shows the current user's share of a pending split order, read as an OrderPendency from the
 * "pendency" extra. It displays the order total and the split share, then adds one inflated row
 * per item. The continue button opens ChoicePaymentFriendsActivity with "userB" set to true and
 * the same pendency under "order". The status bar is made transparent, or black before API 23.
 */
package jallevel.android.premiersoft.net.jallevel.view.payment

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.github.chenglei1986.statusbar.StatusBarUtil

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.interfaces.OrderPendency
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper

class SplitMePaymentActivity : AppCompatActivity() {

    // Back navigation is disabled on this screen.
    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_split_me_payment)

        // A missing extra, or one of another type, makes this cast throw and stops onCreate.
        val pendency = intent.getSerializableExtra("pendency") as OrderPendency
        val text_total: TextView = findViewById(R.id.text_total)
        text_total.text =
            getString(R.string.total_order) + " " + FormatHelper.formatPrice(pendency.finalPrice)

        val textSplite: TextView = findViewById(R.id.text_order_split)
        // A null split share is shown as a formatted zero.
        textSplite.text = FormatHelper.formatPrice(pendency.splitPaymentPart ?: 0F)

        val itens = pendency.itemOrders
        val size = itens.size
        for (i in 0 until size) {
            // The row is inflated against the container so it gets that container's layout params,
            // but it is not attached here. addView below adds it.
            val row = layoutInflater.inflate(
                R.layout.item_product_splite,
                findViewById<LinearLayout>(R.id.view_content),
                false
            )
            val text_amount = row.findViewById<TextView>(R.id.text_number)
            val text_produto = row.findViewById<TextView>(R.id.text_produto)
            val text_total_produto = row.findViewById<TextView>(R.id.text_total_produto)

            // For example, a quantity of 3 is shown as "3x".
            text_amount.text = itens[i].quantity.toString() + "x"
            // An item without an attached product leaves the title empty.
            text_produto.text = itens[i].item?.title
            text_total_produto.text = FormatHelper.formatPrice(itens[i].finalPrice ?: 0F)

            findViewById<LinearLayout>(R.id.view_content).addView(row)
        }

        val bt_continue: LinearLayout = findViewById(R.id.bt_continue)

        bt_continue.setOnClickListener {
            val intent = Intent(
                this@SplitMePaymentActivity,
                ChoicePaymentFriendsActivity::class.java
            )
            intent.putExtra("userB", true)
            intent.putExtra("order", pendency)
            startActivity(intent)
        }
        // The translucent-status flag is cleared so that the statusBarColor set next is applied to
        // the bar.
        StatusBarUtil.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
        window.statusBarColor = Color.TRANSPARENT

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            window.statusBarColor = Color.BLACK;
        }
    }

}
