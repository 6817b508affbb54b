/*
 * Collects credit-card details in a form and passes each field's text to InserCreditCardViewModel
 * as it changes. The view model drives the screen back through two LiveData streams. onCreate
 * builds the view model before wiring the views, so every listener has a view model to call.
 * screenState switches the progress bar, the continue button and the error message, and
 * canAddCreditCard recolours the continue button green or red.
 */
package jallevel.android.premiersoft.net.jallevel.view.payment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.util.ViewHelper
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState
import jallevel.android.premiersoft.net.jallevel.viewmodel.BundleAwareViewModelFactory
import jallevel.android.premiersoft.net.jallevel.viewmodel.InserCreditCardViewModel

import kotlinx.android.synthetic.main.act_insert_credit_card.*

class InsertCreditCardActivity : AppCompatActivity(), LifecycleOwner {

    // Set once in initViewModel and read by every listener and state handler afterwards.
    private lateinit var viewModel: InserCreditCardViewModel


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_insert_credit_card)

        // Must run before initView, because the click and text listeners bound there call the view
        // model.
        initViewModel()
        initView()
    }


    private fun initView() {
        // Tapping continue only asks the view model to register; the outcome arrives later as a
        // screenState change.
        rlContinue.setOnClickListener { viewModel.register() }
        // Each watcher sends the full current field text after every edit, not just the changed
        // characters, so the view model always sees the whole value.
        edit_card_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.afterCardNameTextChanged(edit_card_name.text.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        edit_card_number.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.afterCardNumberTextChanged(edit_card_number.text.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        edit_expire_date.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.afterCardExpirateDateTextChanged(edit_expire_date.text.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        edit_cvv.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.afterCardCvvTextChanged(edit_cvv.text.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // The toolbar back arrow closes the screen without setting any result.
        toolbar.setNavigationOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        finish()
                    }
                }
        )
    }

    private fun initViewModel() {
        // The intent extras go to BundleAwareViewModelFactory together with the application
        // factory. ViewModelProviders scopes the instance to this activity, so the same view model
        // is returned after a configuration change.
        viewModel = ViewModelProviders.of(this, BundleAwareViewModelFactory(intent.extras, ViewModelProvider.AndroidViewModelFactory.getInstance(application))).get(InserCreditCardViewModel::class.java)

        //Recebe os eventos do ciclo de vida e mostra algo na tela (se necessário)
        lifecycle.addObserver(viewModel)


        //Essa observa erros e mudanças de estado
        viewModel.screenState.observe(this, androidx.lifecycle.Observer {
            // A null state is not tolerated: it throws NullPointerException instead of being
            // skipped.
            changeScreenState(it ?: throw java.lang.NullPointerException())
        })
        viewModel.canAddCreditCard.observe(this, androidx.lifecycle.Observer {
            // Null values are skipped, so the button keeps its last background; true selects the
            // green shape and false the red one.
            it?.let { canDo ->
                rlContinue.background = ResourcesCompat.getDrawable(resources,
                        if (canDo) R.drawable.shape_green_less_corner
                        else R.drawable.shape_red_less_corner,
                        null
                )

            }
        })
    }


    // The when is a statement with no else branch, so states not listed here have no effect on
    // this screen. These include EnableButton, DisableButton and InsertSucess, which the CPF/CNPJ
    // screen handles.
    private fun changeScreenState(newState: GenericState) {
        when (newState) {
            GenericState.Init -> {
                onInitScreen()
            }
            GenericState.Load -> {
                onLoad()
            }
            GenericState.WithResult -> {
                onShowResult()
            }
            GenericState.Error -> {
                onShowError()
            }
        }
    }


    private fun onShowError() {
        toggleProgressBar(false)
        ViewHelper.enableView(rlContinue)
        // The message is read from throwableError when the Error state arrives. If there is no
        // throwable or no message, tvMsg keeps its previous text and colour.
        val errorTxt = viewModel.throwableError.value?.message
        if (errorTxt != null) {
            tvMsg.text = errorTxt
            tvMsg.setTextColor(ContextCompat.getColor(this, R.color.md_red_500))
        }

    }

    private fun onShowResult() {
        // The caller receives result code 336 with no data Intent attached.
        setResult(336)
        this.finish()
        toggleProgressBar(false)
        ViewHelper.enableView(rlContinue)
    }

    private fun onInitScreen() {
        initView()
        ViewHelper.enableView(rlContinue)
        toggleProgressBar(false)
    }

    // While loading, continue is disabled so register cannot be triggered again until an Init,
    // WithResult or Error state re-enables it.
    private fun onLoad() {
        ViewHelper.disableView(rlContinue)
        toggleProgressBar(true)
    }

    private fun toggleProgressBar(show: Boolean) {
        // GONE rather than INVISIBLE, so the bar gives up its layout space when hidden.
        progressbar.visibility = if (show) View.VISIBLE else View.GONE
    }

}
