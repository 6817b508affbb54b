/*
 * A dialog fragment lists options in a RecyclerView, currently only the delete-item option, and
 * passes a tap to the callback given at construction. The adapter reports a tap through
 * onClick(option), which hands only the dialog to the callback, so closing the dialog is left to
 * that callback.
 */
package jallevel.android.premiersoft.net.jallevel.util

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.Button

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.EnumSelectOption
import jallevel.android.premiersoft.net.jallevel.view.adpters.SelectOptionAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.SelectOptionHolder

/**
 * The callback comes in through the constructor, which the ValidFragment lint check flags because
 * the system recreates fragments without arguments. That is why the check is suppressed here and
 * onCreate closes a recreated instance.
 */
@SuppressLint("ValidFragment")
class DialogSelectOption(private var callback: Callback? = null) : DialogFragment(),
    SelectOptionHolder.ViewHolderListener {
    interface Callback {
        fun onClick(dialog: Dialog?)
    }

    var adapter: SelectOptionAdapter? = null
    var button: Button? = null

    /**
     * The chosen option is not passed on. The callback gets only the dialog, which can be null if
     * no dialog has been created yet.
     */
    override fun onClick(option: EnumSelectOption) {
        callback?.onClick(dialog)
    }

    /**
     * Made again by the system (a rotation), it has no callback to report a tap to, so it closes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (callback == null) dismiss()
    }

    override
    fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! requires the fragment to be attached to an activity when the dialog is built.
        val inflater = activity!!.layoutInflater
        val view = inflater.inflate(R.layout.custom_dialog_option, null)
        // Only DELETE_ITEM is offered, so any tap in the list leads to the same callback.
        val listTemp = arrayListOf(EnumSelectOption.DELETE_ITEM)
        view.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        adapter = SelectOptionAdapter(listener = this)
        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter?.dataSource = listTemp
        // This is the platform android.app.AlertDialog, not the appcompat builder used in
        // DialogExt.
        val builder = AlertDialog.Builder(activity!!)
        builder.setView(view)
        return builder.create()
    }
}
