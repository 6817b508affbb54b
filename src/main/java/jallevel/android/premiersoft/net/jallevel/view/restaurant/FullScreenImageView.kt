/*
 * Displays one image over the activity. Setting url loads the image with Glide into the inflated
 * image view, and construction switches the hosting activity's window to fullscreen. The close
 * button removes this view from the activity's content root and clears the fullscreen flag again.
 */
package jallevel.android.premiersoft.net.jallevel.view.restaurant

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide

import jallevel.android.premiersoft.net.jallevel.R

import kotlinx.android.synthetic.main.act_full_screen_image.view.*

class FullScreenImageView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : LinearLayout(context, attrs, defStyleAttr) {
    // The layout is inflated during construction, so img_full_screen already exists whenever this
    // setter runs.
    var url: String? = null
    set(value) {
        field = value
        Glide.with(context).load(value).into(img_full_screen)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        init()
    }

    private fun init() {
       LinearLayout.inflate(context, R.layout.act_full_screen_image, this)

        // Outside an AppCompatActivity the view returns here, leaving the window unchanged and the
        // close button without a listener.
        val activity: AppCompatActivity = context as? AppCompatActivity ?: return
        val attributes = activity.window.attributes
        attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        activity.window.attributes = attributes

        img_close.setOnClickListener {
            val rootView = activity.findViewById<View>(android.R.id.content) as? ViewGroup
            rootView?.removeView(this@FullScreenImageView)
           // Clears only the fullscreen bit and keeps every other flag in the same attributes
           // object.
           attributes.flags =
               attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            activity.window.attributes = attributes


        }
    }


 }
