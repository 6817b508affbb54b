/*
 * Lets the user rate an order's restaurant with stars and an optional comment of up to 300
 * characters, sends it through OrdersViewModel, and returns the star count to the caller. The
 * order and restaurant GUIDs come from the "orderGuid" and "restaurantGuid" intent extras. A Save
 * click locks the button and shows the progress bar. The view model's screenState LiveData then
 * drives changeScreenState, which either shows the view model's message and finishes with
 * RESULT_OK, or unlocks the button and shows an error dialog.
 */
package jallevel.android.premiersoft.net.jallevel.view.rating

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.github.chenglei1986.statusbar.StatusBarColorManager
import com.google.gson.Gson
import com.google.gson.JsonParseException

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.MessageError
import jallevel.android.premiersoft.net.jallevel.util.CallbackOk
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialog
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState
import jallevel.android.premiersoft.net.jallevel.viewmodel.OrdersViewModel

import kotlinx.android.synthetic.main.activity_rating2.*

import retrofit2.HttpException

class RatingActivity : AppCompatActivity() {

    /**
     * Lazy, so the provider is only asked once the activity exists. It is scoped to this activity,
     * so the same instance survives configuration changes.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(OrdersViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rating2)

        /**Livedata**/
        viewModel.screenState.observe(this, Observer<GenericState>{changeScreenState(it)})

        initToolbar()

        // LengthFilter cuts input at 300 characters, which keeps the counter below at 300/300 or
        // lower.
        edit_description.filters = arrayOf(InputFilter.LengthFilter(300))

        edit_description.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Typing 12 characters shows "12/300".
                text_max_lenght.text = "${s.length}/300"
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })

        // Save stays disabled until a star rating above zero is chosen; the 0.6 alpha is the
        // disabled look.
        bt_save.isEnabled = false
        bt_save.alpha = 0.6f

        // Clearing the bar back to 0 disables Save again.
        rating_bar.setOnRatingBarChangeListener { _, rating, _ ->
            if(rating > 0f) {
                bt_save.isEnabled = true
                bt_save.alpha = 1.0f
            }else{
                bt_save.isEnabled = false
                bt_save.alpha = 0.6f
            }
        }

        // getStringExtra returns null for a missing extra, and the !! at submit then throws.
        val orderGuid = intent.getStringExtra("orderGuid")
        val restaurantGuid = intent.getStringExtra("restaurantGuid")

        bt_save.setOnClickListener {
            bt_save.isEnabled = false
            bt_save.alpha = 0.6f
            // Hide the label while the progress bar is shown over the button
            bt_save.textSize = 0f
            progress_bar.visibility = ProgressBar.VISIBLE
            val rating =  rating_bar.rating
            // toInt truncates, so a 3.5-star rating is sent as 3.
            viewModel.rating(restaurantGuid!!, orderGuid!!, rating.toInt(), edit_description.text.toString())
        }

        initStatusBarColorManager()
    }

    /**
     * Any other GenericState value does nothing here.
     */
    private fun changeScreenState(newState: GenericState){
        when(newState){
            GenericState.WithResult -> {
                onShowResult()
            }
            GenericState.Error -> {
                onShowError()
            }
        }
    }

    private fun initStatusBarColorManager(){
        val sbc = StatusBarColorManager(this)
        sbc.setStatusBarColor(Color.WHITE, false, false)
        sbc.setLightStatusBar(true)
    }

    private fun onShowResult(){
        progress_bar.visibility = ProgressBar.GONE
        // Restores the label size that was set to 0 at submit.
        bt_save.textSize = 17f
        // With no message or displayMessage, no dialog appears and Save stays disabled.
        viewModel.message?.displayMessage?.let {
            showMessageDialog(it, object : CallbackOk{
                override fun onClick(customDialog: AlertDialog) {
                    val rating =  rating_bar.rating
                    val returnIntent = Intent()
                    // Returns the Float rating from the bar, not the truncated Int that was sent.
                    returnIntent.putExtra("numStars", rating)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            })
        }
    }

    private fun onShowError(){
        bt_save.isEnabled = true
        bt_save.textSize = 17f
        bt_save.alpha = 1.0f
        progress_bar.visibility = ProgressBar.GONE
        // Only an HttpException carries a response body. Any other throwable leaves errorBody
        // null, so no dialog is shown.
        val error = viewModel.throwableError.value as? HttpException
        val errorBody = error?.response()?.errorBody()?.string()
        errorBody?.let {
            // The error body is expected to be JSON matching MessageError; an empty or other body
            // (a proxy's page) shows the HTTP error itself.
            val response = try { Gson().fromJson(it, MessageError::class.java) } catch (e: JsonParseException) { null }
            showMessageDialog(response?.displayMessage ?: error?.message.toString())
        }
    }

    private fun initToolbar(){
        // toUpperCase uses the device's default locale.
        tv_toolbar_title.text = getString(R.string.rating).toUpperCase()
        // Finishing here sets no result, so the caller receives RESULT_CANCELED.
        image_side_menu.setOnClickListener {
            finish()
        }
    }
}
