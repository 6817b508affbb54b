/*
 * Lets the user edit a single text observation and hands it back to the hosting activity as an
 * activity result. The caller passes the starting text through the `extras()` bundle and reads the
 * answer with `result()`; both use the same key. While the edit field has focus, an OK label takes
 * the place of the save button. Tapping OK or any keyboard action moves focus to the toolbar,
 * which hides the keyboard and brings the save button back. Save returns the text with RESULT_OK
 * and finishes; the toolbar navigation finishes without setting a result.
 */
package jallevel.android.premiersoft.net.jallevel.view.restaurant

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.util.ViewHelper

class ItemObservationFragment : Fragment() {

    companion object {
        /**
         * One key serves both the argument bundle and the result intent, so `extras()` input and
         * `result()` output line up.
         */
        const val EXTRA_OBSERVATION = "extra_observation"
        fun extras(observation: String): Bundle = Bundle().apply {
            putString(EXTRA_OBSERVATION, observation)
        }

        /**
         * Yields null when `data` is null or has no such extra, as after leaving through the
         * toolbar navigation without a result.
         */
        fun result(data: Intent?): String? = data?.getStringExtra(EXTRA_OBSERVATION)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_item_observation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar takes focus at start so the edit field is not focused and the save button
        // shows first; it is also where the OK click sends focus.
        requireView().findViewById<Toolbar>(R.id.toolbar).isFocusable = true
        requireView().findViewById<Toolbar>(R.id.toolbar).isFocusableInTouchMode = true
        requireView().findViewById<Toolbar>(R.id.toolbar).requestFocus()
        requireView().findViewById<Toolbar>(R.id.toolbar).requestFocusFromTouch()
        // OK only appears while the edit field has focus.
        requireView().findViewById<TextView>(R.id.text_ok).visibility = View.GONE
        if (activity != null)
            // ADJUST_RESIZE shrinks the window when the keyboard opens, so the buttons stay
            // reachable above it.
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            // Finishing without setResult leaves the caller with the default cancelled result.
            if (activity != null) {
                activity?.finish()
            }
        }

        if (arguments != null) {
            requireView().findViewById<EditText>(R.id.edit_observation).setText(arguments?.getString(EXTRA_OBSERVATION))
            // Puts the cursor after the prefilled text, e.g. "no onions" gives selection 9.
            requireView().findViewById<EditText>(R.id.edit_observation).setSelection(requireView().findViewById<EditText>(R.id.edit_observation).text.length)
        }

        // Focus gained swaps save for OK; focus lost hides the keyboard and swaps back, each with
        // a fade-in.
        requireView().findViewById<EditText>(R.id.edit_observation).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                ViewHelper.showKeyboard(requireView().findViewById<EditText>(R.id.edit_observation))
                requireView().findViewById<Button>(R.id.button_save).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.text_ok).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.text_ok).startAnimation(
                        AnimationUtils.loadAnimation(
                                requireContext(), R.anim.fade_in))

            } else {
                ViewHelper.hideKeyboard(requireView().findViewById<Toolbar>(R.id.toolbar))
                requireView().findViewById<TextView>(R.id.text_ok).visibility = View.GONE
                requireView().findViewById<Button>(R.id.button_save).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.button_save).startAnimation(
                        AnimationUtils.loadAnimation(
                                requireContext(), R.anim.fade_in))
            }
        }


        // Every editor action, whatever its id, is routed to the OK click; returning true consumes
        // it.
        requireView().findViewById<EditText>(R.id.edit_observation).setOnEditorActionListener { _, _, _ ->
            requireView().findViewById<TextView>(R.id.text_ok).performClick()
            return@setOnEditorActionListener true
        }

        // OK saves nothing; moving focus to the toolbar triggers the focus-lost branch above.
        requireView().findViewById<TextView>(R.id.text_ok).setOnClickListener {
            requireView().findViewById<Toolbar>(R.id.toolbar).requestFocus()
            requireView().findViewById<Toolbar>(R.id.toolbar).requestFocusFromTouch()
        }

        // Reads the field's text at click time, sets it with RESULT_OK and finishes, so `result()`
        // sees the latest edit.
        requireView().findViewById<Button>(R.id.button_save).setOnClickListener {
            activity
            Intent().apply {
                putExtra(EXTRA_OBSERVATION, requireView().findViewById<EditText>(R.id.edit_observation).text.toString())
            }.also {
                activity?.setResult(Activity.RESULT_OK, it)
            }
            activity?.finish()
        }
    }
}
