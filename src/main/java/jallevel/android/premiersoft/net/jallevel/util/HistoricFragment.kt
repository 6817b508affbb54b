/*
 * A dialog fragment lists the e-mails stored in MainRepository's historicEmail and hands the
 * picked one to its callback. List rows report a tap to onClick, which forwards the e-mail and
 * then closes the dialog. The cancel text closes the dialog without a pick.
 */
package jallevel.android.premiersoft.net.jallevel.util

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository

@SuppressLint("ValidFragment")
class HistoricFragment(private var callback: Callback? = null) : DialogFragment(), MyHolder.ViewHolderListener {
    /**
     * The adapter is set in onCreateView, so reading it before the view exists throws an
     * UninitializedPropertyAccessException.
     */
    internal lateinit var adapter: MyAdapter

    override fun onClick(email: String) {
        callback?.onClick(email)
        // The callback runs before the dialog is dismissed.
        dialog?.dismiss()
    }

    interface Callback {
        fun onClick(email: String)
    }

    private lateinit var rv: RecyclerView

    /**
     * Made again by the system (a rotation), it has no callback to give a pick to, so it closes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (callback == null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root: View = inflater.inflate(R.layout.fraglayout, container)
        var context = activity
        rv = root.findViewById(R.id.recycler_view)
        rv.layoutManager = LinearLayoutManager(context)
        val cancel: TextView = root.findViewById(R.id.tvCancel)
        // The list of e-mails is read from MainRepository.get() each time the view is created, and
        // this fragment is passed in as the row listener.
        adapter = MyAdapter(MainRepository.get().historicEmail.email, this)
        rv.adapter = adapter
        cancel.setOnClickListener { dismiss() }
        return root
    }
}
