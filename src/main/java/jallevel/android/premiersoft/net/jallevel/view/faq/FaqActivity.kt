/*
 * Shows a searchable FAQ list whose screen is driven by the screen-state LiveData of FaqViewModel.
 * onCreate only wires up the view model; the views are set up and the fetch is started only once
 * the Init state arrives. After that, Load, WithResult, ResultEmpty and Error switch between the
 * progress bar, the list and the empty view. On a result, the view model's sections are flattened
 * into one list that mixes title strings and Faq items for the nested Adapter. Typing in the
 * search box re-filters that list through the adapter's Filter.
 */
package jallevel.android.premiersoft.net.jallevel.view.faq

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Filter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.chenglei1986.statusbar.StatusBarColorManager
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.Faq
import jallevel.android.premiersoft.net.jallevel.model.FaqSection
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.BaseViewHolder
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState
import jallevel.android.premiersoft.net.jallevel.viewmodel.FaqViewModel

class FaqActivity : AppCompatActivity() {
    private lateinit var viewModel: FaqViewModel
    /**
     * Stays null until the Init state runs initRecycleView, so every use goes through a safe call.
     */
    private var adapter: Adapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        // initView is not called here; onInitScreen calls it when the view model first emits Init.
        initViewModel()
    }

    private fun initView(){
        initRecycleView()
        initToolbar()
        initInsideMenu()
        initMessage()
        findViewById<EditText>(R.id.edit_search).addTextChangedListener(object: TextWatcher {
            // Every edit re-runs the filter on the full text. Android's Filter computes results
            // off the main thread and publishes them back on it.
            override fun afterTextChanged(p: Editable?) { adapter?.filter?.filter(p.toString()) }
            override fun beforeTextChanged(p: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

        findViewById<EditText>(R.id.edit_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            // Returning true marks Done as handled; any other action returns false and keeps the
            // default editor behaviour.
            override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?) = when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    with(getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager) {
                        hideSoftInputFromWindow(view.windowToken, 0)
                    }
                    // Turning focusable off makes the search box drop its focus (and cursor).
                    // Turning on focusable-in-touch-mode lets a later tap focus it again.
                    findViewById<EditText>(R.id.edit_search).isFocusable = false
                    findViewById<EditText>(R.id.edit_search).isFocusableInTouchMode = true
                    true
                }
                else -> false
            }
        })
    }
    private fun initMessage(){
        // The empty view is shown for both empty results and errors, and its message texts are
        // always left blank.
        findViewById<TextView>(R.id.ept_view__tv__message1).text = ""
        findViewById<TextView>(R.id.ept_view__tv__message2).text = ""
    }

    private fun initInsideMenu() {
        findViewById<ImageView>(R.id.image_side_menu).setOnClickListener(object  : View.OnClickListener{
            override fun onClick(p: View?) {
                // The side-menu icon closes this screen, with a slide-out-to-the-right transition.
                finish()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            }
        })
    }

    private fun initToolbar(){
        initStatusBarColorManager()

        findViewById<TextView>(R.id.tv_toolbar_title).text = resources.getString(R.string.help)
    }

    private fun initRecycleView() {
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        adapter = Adapter()
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(FaqViewModel::class.java)
        // Registers the view model for this activity's lifecycle events, so it must be a lifecycle
        // observer.
        lifecycle.addObserver(viewModel)
        viewModel.screenState.observe(this, object : Observer<GenericState>{
            override fun onChanged(state: GenericState?) {
                // Assumes the LiveData never emits null; a null state throws here.
                changeScreenState(state!!)
            }
        })
    }

    private fun changeScreenState(newState: GenericState) {
        // Any state not listed here leaves the screen unchanged.
        if (newState == GenericState.Init) onInitScreen()
        else if (newState == GenericState.Load) onLoad()
        else if (newState == GenericState.Reload) onReLoad()
        else if (newState == GenericState.WithResult) onShowResult()
        else if (newState == GenericState.ResultEmpty) onShowEmptyResult()
        else if (newState == GenericState.Error) onShowError()
    }

    /**
     * An error gets the same treatment as an empty result: the list is hidden and the empty view
     * is shown.
     */
    private fun onShowError() {
        toggleProgressBar(false)
        toggleViewList(false)
        toggleViewEmptyResult(true)
    }

    private fun onReLoad() {
        // Reload only hides the progress bar and leaves the list and empty view as they are.
        toggleProgressBar(false)
    }

    private fun toggleViewEmptyResult(show: Boolean) {
        findViewById<LinearLayout>(R.id.ept_view).visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun toggleViewList(show: Boolean) {
        findViewById<RecyclerView>(R.id.recycler_view).visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun toggleProgressBar(show: Boolean) {
        findViewById<ProgressBar>(R.id.progressbar).visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun onShowEmptyResult() {
        toggleProgressBar(false)
        toggleViewList(false)
        toggleViewEmptyResult(true)
    }

    private fun onShowResult() {
        toggleProgressBar(false)
        // Flatten the sections into a title followed by its questions
        val itemList = ArrayList<Any>()
        val list = viewModel.list
        for (section in list){
            val title = section.title
            // A section with no items adds neither a title nor rows. Example: A with 2 items, B
            // with 0 and C with 1 give [A, a1, a2, C, c1], which is 5 rows.
            if (section.items.size > 0) itemList.add(title)
            for (item in section.items){
                itemList.add(item)
            }
        }
        // The setter resets the expanded row and refreshes the list. originalList keeps the
        // sections, because the filter rebuilds rows from them and not from the flattened list.
        adapter?.dataSourceFilter = itemList
        adapter?.dataSource = itemList
        adapter?.originalList = list
        toggleViewList(true)
        toggleViewEmptyResult(false)
    }

    private fun onLoad() {
        toggleProgressBar(true)
    }

    private fun onInitScreen() {
        initView()
        toggleProgressBar(false)
        viewModel.fetch()
    }

    class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Source for filtering; each filter pass starts again from these sections.
         */
        var originalList: List<FaqSection> = listOf()
        /**
         * Rows actually displayed. A String row is a section header and any other row is a Faq.
         */
        var dataSourceFilter = listOf<Any>()
            set(value) {
                field = value
                mExpandedPosition = -1
                notifyDataSetChanged()
            }
        var dataSource = ArrayList<Any>()

        private val typeHeader = 1
        private val typeFaq = 2
        /**
         * Position of the single open answer, or -1 when none is open. Only one answer can be
         * expanded at a time.
         */
        private var mExpandedPosition: Int = -1
        /**
         * Set while binding the expanded row, so the next click can rebind it and collapse it.
         */
        private var previousExpandedPosition: Int = -1

        class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
            companion object {
                fun getInstance(parent: ViewGroup): ViewHolder {
                    val layout = BaseViewHolder.inflateLayout(R.layout.vh_faq, parent)
                    return ViewHolder(layout)
                }
            }
        }
        class HeaderHolder(itemView: View) : BaseViewHolder(itemView) {
            companion object {
                fun getInstance(parent: ViewGroup): HeaderHolder {
                    return HeaderHolder(BaseViewHolder.inflateLayout(R.layout.vh_header_faq, parent))
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is HeaderHolder) {
                // Header rows only ever hold the section title string.
                val title = getItem(holder.adapterPosition) as String
                holder.itemView.findViewById<TextView>(R.id.text_header).text = title
            } else {
                val viewHolder = holder as ViewHolder
                val faq = getItem(position) as Faq
                val isExpanded = viewHolder.adapterPosition == mExpandedPosition
                // Records which row is currently open, so a click on another row can refresh it.
                if (isExpanded) previousExpandedPosition = viewHolder.adapterPosition
                with(viewHolder.itemView) {
                    findViewById<TextView>(R.id.text_answer).text = faq.answer
                    findViewById<TextView>(R.id.text_question).text = faq.question.trim()
                    findViewById<LinearLayout>(R.id.view_answer).visibility = if (isExpanded) View.VISIBLE else View.GONE
                    findViewById<LinearLayout>(R.id.view_answer).isActivated = isExpanded
                    // The arrow points up while the answer is shown and down while it is hidden.
                    if (findViewById<LinearLayout>(R.id.view_answer).visibility == View.VISIBLE)
                        findViewById<ImageButton>(R.id.bt_collapse).setImageResource(R.drawable.ic_arrow_small_upper_2)
                    else findViewById<ImageButton>(R.id.bt_collapse).setImageResource(R.drawable.ic_arrow_small_bottom_2)
                }
                viewHolder.itemView.setOnClickListener {
                    // isExpanded is taken from this bind, so tapping the open row closes it.
                    // Example: row 2 is open and row 5 is tapped; mExpandedPosition becomes 5, row
                    // 2 rebinds collapsed and row 5 rebinds open.
                    mExpandedPosition = if (isExpanded) -1 else position
                    notifyItemChanged(previousExpandedPosition)
                    notifyItemChanged(position)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                // Any view type other than header is treated as a FAQ row.
                typeHeader -> HeaderHolder.getInstance(parent)
                else -> ViewHolder.getInstance(parent)
            }
        }

        override fun getItemViewType(position: Int): Int {
            // The row's type is chosen from its runtime class; this must stay in step with how
            // onShowResult and the filter build rows.
            return when (dataSourceFilter[position]) {
                is String -> typeHeader
                else -> typeFaq
            }
        }

        override fun getItemCount() = dataSourceFilter.size

        fun getItem(position: Int): Any = dataSourceFilter[position]

        /**
         * Each access creates a new Filter object, which reads originalList when filtering runs.
         */
        val filter: Filter
            get() = object : Filter() {
                override fun performFiltering(charSequence: CharSequence?):FilterResults {
                    val query = charSequence.toString()
                    val listFilter = ArrayList<Any>()
                    for (section in originalList){
                        val childList = ArrayList<Any>()
                        // Matching is case-insensitive and checks only the answer, not the
                        // question. An empty query matches every answer, which brings back every
                        // section that has items.
                        for (faq in section.items) { if (faq.answer.contains(query, true)) childList.add(faq) }
                        // A title is added only when its section has at least one match. Example:
                        // if "pay" matches one of three answers in A, the result is [A, that faq].
                        if (childList.isNotEmpty()){
                            listFilter.add(section.title)
                            listFilter.addAll(childList)
                        }
                    }
                    val results = FilterResults()
                    results.values = listFilter
                    return results
                }
                override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                    // Assigning through the setter resets the expanded row and redraws the list.
                    dataSourceFilter = results?.values as List<Any>
                }
            }
    }

    private fun initStatusBarColorManager() {
        with(StatusBarColorManager(this)) {
            // Makes the status bar white, and the call below asks for light-status-bar mode,
            // meaning dark icons, so the icons stay visible on white.
            setStatusBarColor(Color.WHITE, false, false)
            setLightStatusBar(true)
        }
    }

}
