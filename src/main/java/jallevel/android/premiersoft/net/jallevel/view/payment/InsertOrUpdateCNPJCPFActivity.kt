/*
 * Lets the user enter or edit a CPF or CNPJ document number and returns it to the launching
 * activity. startForResult puts the current value into the Intent and starts this screen with
 * request code 300. The view model is built from those extras and reports progress through
 * screenState. Typed text is forwarded to the view model, and EnableButton or DisableButton states
 * gate the save button. WithResult fills the field from viewModel.cnpjCpf, and InsertSucess sends
 * that value back as the result and closes the screen.
 */
package jallevel.android.premiersoft.net.jallevel.view.payment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.util.addCNPJCPF
import jallevel.android.premiersoft.net.jallevel.util.ViewHelper
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState
import jallevel.android.premiersoft.net.jallevel.viewmodel.BundleAwareViewModelFactory
import jallevel.android.premiersoft.net.jallevel.viewmodel.InsertOrUpdateCNPJCPFViewModel

import kotlinx.android.synthetic.main.act_insert_or_update_cnpj_cpf.*

class InsertOrUpdateCNPJCPFActivity : AppCompatActivity() {

    // Assigned in initViewModel before onInitScreen runs, because the save listener and the text
    // watcher both call it.
    private lateinit var viewModel: InsertOrUpdateCNPJCPFViewModel


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_insert_or_update_cnpj_cpf)
        initViewModel()
        // Called directly so the button and watcher are ready on first display; an Init state
        // later runs it again.
        onInitScreen()

    }


    private fun initViewModel() {
        // The intent extras, including the document added by startForResult, go to
        // BundleAwareViewModelFactory together with the application factory.
        viewModel = ViewModelProviders.of(this, BundleAwareViewModelFactory(intent.extras, ViewModelProvider.AndroidViewModelFactory.getInstance(application)))
                .get(InsertOrUpdateCNPJCPFViewModel::class.java)

        //Recebe os eventos do ciclo de vida e mostra algo na tela (se necessário)
        lifecycle.addObserver(viewModel)

        //Essa observa erros e mudanças de estado
        viewModel.screenState.observe(this, androidx.lifecycle.Observer {
            // A null state throws NullPointerException rather than being ignored.
            changeScreenState(it ?: throw java.lang.NullPointerException())
        })

    }


    // Unlike the credit-card screen, any state without a branch here falls to else and shows a
    // not_found toast.
    private fun changeScreenState(newState: GenericState) {
        when (newState) {
            GenericState.Init -> {
                onInitScreen()
            }
            GenericState.Load -> {
                onLoad()
            }
            GenericState.WithResult -> {
                onWithResult()
            }
            GenericState.EnableButton -> {
                onEnableButton()
            }
            GenericState.DisableButton -> {
                onDisableButton()
            }
            GenericState.DisableButton -> {
                onShowError()
            }
            GenericState.Error -> {
                onShowError()
            }
            GenericState.InsertSucess -> {
                onSaveSuccess()
            }
            else -> Toast.makeText(this, resources.getString(R.string.not_found), Toast.LENGTH_SHORT).show()
        }
    }

    private fun onEnableButton() {
        ViewHelper.enableButton(custom_button_load)
    }

    private fun onDisableButton() {
        ViewHelper.disableButton(custom_button_load)
    }

    private fun onWithResult() {
        // setText fires the watcher registered in onInitScreen, so the loaded value is also passed
        // back through afterTextChanged.
        etCpfCnpj.setText(viewModel.cnpjCpf)
    }

    private fun onInitScreen() {
        custom_button_load.text = "Salvar "
        // Save starts disabled and becomes usable only when an EnableButton state arrives.
        ViewHelper.disableButton(custom_button_load)
        // The click only notifies the view model; success comes back as an InsertSucess state.
        custom_button_load.setOnClickListener { viewModel.onClickSave() }
        etCpfCnpj.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                afterTextChangedEtCpfCnpj()

            }

            private fun afterTextChangedEtCpfCnpj() {
                viewModel.afterTextChanged(etCpfCnpj.text.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun onSaveSuccess() {
        // The document goes back to the bag's request under the extra it was sent with.
        val data = Intent()
        data.addCNPJCPF(viewModel.cnpjCpf)
        // The result code reuses REQUEST_CODE_CPF_CPNJ, which is 300, rather than RESULT_OK, so a
        // caller checking resultCode sees 300.
        setResult(REQUEST_CODE_CPF_CPNJ, data)
        finish()
    }

    // On this screen, Load and Error states produce no visible change.
    private fun onLoad() {
    }

    private fun onShowError() {
    }

    companion object {
        const val REQUEST_CODE_CPF_CPNJ = 300
        /**
         * ctx must be an AppCompatActivity, because the result goes to that activity's
         * onActivityResult under request code 300.
         */
        fun startForResult(ctx: AppCompatActivity, cpfCnpj: String)  {
            ctx.apply {
                val intent = Intent(ctx, InsertOrUpdateCNPJCPFActivity::class.java)
                intent.addCNPJCPF(cpfCnpj)
                startActivityForResult(intent, REQUEST_CODE_CPF_CPNJ)
            }

        }
    }

}
