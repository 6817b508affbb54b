/*
 * Shows the user's saved addresses in a list and lets them pick one as the main address, delete
 * one or add a new one. All data and the current step live in an AddressViewModel, which onCreate
 * gets and attaches as a lifecycle observer. Each value of its screenState LiveData goes through
 * changeScreenState to one handler per AddressState, and only those handlers touch the views. The
 * views are wired only when the Init state arrives, and the list is filled from viewModel.list
 * when WithResult arrives. Edit mode is kept both in viewModel.isEdit and adapter.isEdit, and
 * every toggle sets both, redraws the list and moves the rlContinue bar.
 */
package jallevel.android.premiersoft.net.jallevel.view.address

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.Address
import jallevel.android.premiersoft.net.jallevel.util.AnimationHelper
import jallevel.android.premiersoft.net.jallevel.util.CallbackOk
import jallevel.android.premiersoft.net.jallevel.util.CallbackYesNo
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialog
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialogYesNo
import jallevel.android.premiersoft.net.jallevel.view.adpters.AddressAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.AddressHolder
import jallevel.android.premiersoft.net.jallevel.view.states.AddressState
import jallevel.android.premiersoft.net.jallevel.viewmodel.AddressViewModel
import kotlinx.android.synthetic.main.act_address.*
import org.jetbrains.anko.textColor

/**
 * This activity is handed to AddressAdapter as its listener, so row taps come back through onClick
 * and onClickDelete.
 */
class AddressActivity : AppCompatActivity(),
    LifecycleOwner,
    AddressHolder.ViewHolderListener,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Stays null until initRecycleView runs on the Init state, so every use goes through ?. and
     * does nothing before then.
     */
    private var adapter: AddressAdapter? = null
    /**
     * Set in initViewModel from onCreate; every click handler below reads it and relies on that
     * having run first.
     */
    private lateinit var viewModel: AddressViewModel

    /**
     * Asks for confirmation first; only Yes passes the address on to the view model, and the
     * outcome is shown when a DeleteSucess or DeleteError state arrives.
     */
    override fun onClickDelete(address: Address) {
        showMessageDialogYesNo("Você deseja deletar esse endereço ?", object : CallbackYesNo {
            override fun onClickNo(customDialog: AlertDialog) {
                customDialog.dismiss()
            }

            override fun onClickYes(customDialog: AlertDialog) {
                customDialog.dismiss()
                viewModel.onClickDelete(address)
            }
        })
    }

    /**
     * Asks the view model to make this address the main one; an UpdateSucess state then leads to a
     * reload through onUpdateSucess.
     */
    override fun onClick(address: Address) {
        viewModel.updateAdressMain(address)
    }

    override fun onRefresh() {
        viewModel.reload()
    }

    /**
     * Only the view model is set up here; initView waits for the Init state, so no view is touched
     * before the first state is observed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_address)
        initViewModel()
    }

    override fun onBackPressed() {
        // Back always reports REQUEST_CODE_CHANGE_ADDRESS (20) as the result code, whatever
        // happened on the screen.
        setResult(REQUEST_CODE_CHANGE_ADDRESS)
        finish()
    }

    private fun initView() {
        initRecycleView()
        initToolbar()
        initInsideMenu()
        initMensage()
        initMenu()
        // This anonymous listener is what gets registered, not the activity itself, though both
        // call viewModel.reload.
        swiperefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                viewModel.reload()
            }
        })
        custom_button_load.setText(getString(R.string.confirm))
        disableProgressBar()

        custom_button_load.setOnClickListener {
            // Confirm shows only in edit mode and ends it, as the menu button does.
            menu.rotation = 0f
            viewModel.isEdit = false
            AnimationHelper.animatorY(rlContinue, 300, 250f).start()
            adapter?.isEdit = viewModel.isEdit
            adapter?.notifyDataSetChanged()
        }
        tvAddAddress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                CEPActivity.start(this@AddressActivity)
            }
        })
    }

    private fun disableProgressBar() {
        progressbar.visibility = View.GONE

    }

    private fun initMensage() {

    }

    private fun initMenu() {
        // The bar starts out moved to 250f. Across this class 250f is used whenever edit mode ends
        // and 0f only when it begins.
        AnimationHelper.animatorY(rlContinue, 300, 250f).start()
        menu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The icon's rotation mirrors the mode: 90 degrees while editing, 0 otherwise.
                if (viewModel.isEdit) {
                    menu.rotation = 0f
                    viewModel.isEdit = false
                    AnimationHelper.animatorY(rlContinue, 300, 250f).start()
                    adapter?.isEdit = viewModel.isEdit
                    adapter?.notifyDataSetChanged()
                } else {
                    menu.rotation = 90f
                    viewModel.isEdit = true

                    AnimationHelper.animatorY(rlContinue, 300, 0f).start()
                    adapter?.isEdit = viewModel.isEdit
                    adapter?.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * initView calls this after initToolbar, and a view holds only one click listener, so this one
     * replaces the toolbar's: the arrow finishes with a slide animation and sets no result.
     */
    private fun initInsideMenu() {
        image_side_menu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            }
        })
    }

    private fun initToolbar() {
        image_side_menu.setImageResource(R.drawable.ic_arrow_big_bottom_1)
        tv_toolbar_title.textColor =
            ContextCompat.getColor(
                this,
                R.color.md_white
            )
        tv_toolbar_title.gravity = Gravity.CENTER

        divider.visibility = View.GONE
        tv_toolbar_title.text = resources.getString(R.string.deliver)
        // Overwritten by the listener from initInsideMenu, which initView installs right after
        // this method.
        image_side_menu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    /**
     * Only hides the progress bar; the list keeps its current content until a new result state
     * arrives.
     */
    private fun onReLoad() {
        toggleProgressBar(false)
    }


    private fun initRecycleView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        adapter = AddressAdapter(this)
        recycler_view.adapter = adapter
    }

    private fun initViewModel() {
        // ViewModelProviders.of keeps the same view model across configuration changes.
        // addObserver lets it react to this activity's lifecycle events.
        viewModel = ViewModelProviders.of(this).get(AddressViewModel::class.java)
        lifecycle.addObserver(viewModel)
        viewModel.screenState.observe(this, object : Observer<AddressState> {
            override fun onChanged(state: AddressState?) {
                // The !! means a null value posted to screenState throws here.
                changeScreenState(state!!)
            }
        })
    }

    /**
     * States are matched by equality one after another. A state not listed here changes nothing on
     * screen.
     */
    private fun changeScreenState(newState: AddressState) {
        if (newState == AddressState.Init) {
            onInitScreen()
        } else if (newState == AddressState.Load) {
            onLoad()
        } else if (newState == AddressState.ReLoad) {
            onReLoad()
        } else if (newState == AddressState.WithResult) {
            onShowResult()
        } else if (newState == AddressState.DeleteSucess) {
            onDeleteSucess()
        } else if (newState == AddressState.DeleteError) {
            onDeleteError()
        } else if (newState == AddressState.ResultEmpty) {
            onShowEmptyResult()
        } else if (newState == AddressState.UpdateSucess) {
            onUpdateSucess()
        } else if (newState == AddressState.Error) {
            onShowError()
        }
    }

    /**
     * viewModel.isEdit is left as it is, so the adapter keeps its current mode while the confirm
     * bar is moved away.
     */
    private fun onDeleteError() {
        showMessageDialog(
            "Endereco selecionado não pode ser excluído.",
            object : CallbackOk {
                override fun onClick(customDialog: AlertDialog) {
                    customDialog.dismiss()
                    adapter?.isEdit = viewModel.isEdit
                    adapter?.notifyDataSetChanged()
                    AnimationHelper.animatorY(rlContinue, 300, 250f).start()
                }
            })
    }


    /**
     * Ends edit mode in the view model and reloads. The adapter leaves edit mode when the next
     * WithResult reaches onShowResult.
     */
    private fun onDeleteSucess() {
        showMessageDialog("Endereco excluído com sucesso.", object : CallbackOk {
            override fun onClick(customDialog: AlertDialog) {
                customDialog.dismiss()
                viewModel.isEdit = false
                AnimationHelper.animatorY(rlContinue, 300, 250f).start()
                viewModel.reload()
            }
        })
    }

    private fun onUpdateSucess() {
        viewModel.reload()
    }


    /**
     * An error uses the same views as an empty result, and also stops the refresh spinner.
     */
    private fun onShowError() {
        toggleProgressBar(false)
        toggleViewList(false)
        toggleViewEmptyResult(true)
        toggleViewSwiperefresh(false)
    }

    private fun toggleViewEmptyResult(show: Boolean) {

    }

    private fun toggleViewList(show: Boolean) {
        // INVISIBLE rather than GONE keeps the list's space in the layout.
        recycler_view.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    private fun toggleProgressBar(show: Boolean) {
        progressbar.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun onShowEmptyResult() {
        toggleProgressBar(false)
        toggleViewList(false)
        toggleViewEmptyResult(true)
        toggleViewSwiperefresh(false)
    }

    /**
     * The adapter is always put out of edit mode here, whatever viewModel.isEdit holds.
     */
    private fun onShowResult() {
        toggleProgressBar(false)
        adapter?.dataSource = viewModel.list
        adapter?.isEdit = false
        toggleViewList(true)
        toggleViewEmptyResult(false)
        toggleViewSwiperefresh(false)
    }

    /**
     * Every caller passes false, which stops the spinner left by a pull to refresh.
     */
    private fun toggleViewSwiperefresh(isRefreshing: Boolean) {

        swiperefresh.isRefreshing = isRefreshing
    }

    private fun onLoad() {
        toggleProgressBar(true)
    }

    /**
     * Builds the views and starts the first load; each Init state runs initView again, re-creating
     * the adapter and listeners.
     */
    private fun onInitScreen() {
        initView()
        toggleProgressBar(false)
        viewModel.load()
    }


    companion object {
        /**
         * Also used by onBackPressed as the result code.
         */
        const val REQUEST_CODE_CHANGE_ADDRESS = 20

        fun start(ctx: Context) {
            ctx.startActivity(Intent(ctx, AddressActivity::class.java))
        }

        /**
         * The caller picks the request code; this screen then answers with RESULT_OK or
         * REQUEST_CODE_CHANGE_ADDRESS depending on how it is closed.
         */
        fun startForResult( context: Activity,  requestCode: Int) {
            context.startActivityForResult(Intent(context, AddressActivity::class.java), requestCode)
        }
    }
}
