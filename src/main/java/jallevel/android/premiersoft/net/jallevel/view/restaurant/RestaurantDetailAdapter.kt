/*
 * Shows a restaurant menu in a RecyclerView as one flat list that mixes section names (String
 * headers) with Product rows, telling the two apart by runtime type. Assigning originalList
 * flattens the sections and sends them through setDataSourceFilter, which builds the
 * header-to-products map and the list of visible rows. Clicking a header inserts or removes that
 * section's products in the visible rows. The Filter searches originalList and sends its result
 * back through the same setDataSourceFilter path. When fromSearch is true, rows are shown flat,
 * header arrows are hidden and sections cannot be collapsed.
 */
package jallevel.android.premiersoft.net.jallevel.view.restaurant

import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.menu.Product
import jallevel.android.premiersoft.net.jallevel.model.menu.ProductSection
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.OnItemClickListener
import jallevel.android.premiersoft.net.jallevel.util.ViewHelper
import jallevel.android.premiersoft.net.jallevel.util.visible
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.BaseViewHolder

/**
 * When fromSearch is true, the adapter keeps every header and product visible and gives headers no
 * click handling.
 */
class RestaurantDetailAdapter(
    listener: OnItemClickListener<Product>?,
    private val fromSearch: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val TYPE_HEADER = 1
    private val TYPE_OBJECT = 2

    /**
     * Names of the sections whose products are currently hidden; a header's click toggles its
     * membership here.
     */
    internal val listCollapsed: ArrayList<String> = arrayListOf()
    /**
     * Maps each section name to its products; the expand and collapse logic reads it to know which
     * rows to insert or remove.
     */
    internal var mapProductToHeader: HashMap<String, MutableList<Any>> = hashMapOf()
    /**
     * Rows currently displayed, in order; position, view type and item count all read from this
     * list.
     */
    internal var dataSourceFilter: ArrayList<Any> = arrayListOf()
    var originalList: ArrayList<ProductSection>? = null
    set(value) {
        // Runs before the field is stored, which is fine here because setDataSourceFilter reads
        // only the list it is given.
        value?.let { setDataSourceFilter(adapterProductSectionList(value)) }
        field = value
    }
    internal var onItemClickListener: OnItemClickListener<Product>? = null

    init {
        onItemClickListener = listener
    }

    // Groups the flat list under its headers; sections start collapsed, so only headers are shown.
    private fun setDataSourceFilter(value: ArrayList<Any>) {
        if(!fromSearch) {
            mapProductToHeader.clear()
            listCollapsed.clear()
            var headerKey = ""
            value.forEach { item ->
                if (item is String) {
                    headerKey = item
                    mapProductToHeader[item] = mutableListOf()
                    listCollapsed.add(item)
                } else {
                    mapProductToHeader[headerKey]?.add(item)
                }
            }
            // Every header was just added to listCollapsed, so the contains check is false for
            // each one and only the headers remain.
            dataSourceFilter = value
                .filterIsInstance<String>()
                .flatMapTo(ArrayList()) { key ->
                    val rows = mutableListOf<Any>(key)
                    if (!listCollapsed.contains(key)) {
                        mapProductToHeader[key]?.let { value -> rows.addAll(value) }
                    }
                    rows
                }
        } else {
            // Search results are already a flat list of headers and their matching products, so
            // they are shown as they are.
            dataSourceFilter = value
        }

        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        val item = dataSourceFilter[position]
        // Headers are the only String rows, so a type check is enough to pick the layout.
        return if (item is String) TYPE_HEADER
        else TYPE_OBJECT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            HeaderHolder.getInstance(parent)
        } else {
            ViewHolder.getInstance(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderHolder) {
            val name = getItem(position) as String
            with(holder.itemView) {
                findViewById<TextView>(R.id.text_header).text = name
                // The expand click is attached again on each bind, so a recycled header view
                // always toggles the section it currently shows.
                if(!fromSearch) handleExpandListener(this, name) else findViewById<ImageView>(R.id.img_arrow).visible(false)
            }
        } else {
            val item = getItem(position) as Product
            val holderView = (holder as ViewHolder).itemView
            with(holder.itemView) {
                findViewById<TextView>(R.id.text_title).text = item.title

                // A zero or negative price is shown as a fixed label instead of a formatted
                // amount.
                if (item.price <= 0)
                    findViewById<TextView>(R.id.text_price).text = "Valor variado"
                else
                    findViewById<TextView>(R.id.text_price).text = FormatHelper.formatPrice(item.price)

                if (item.description.isNullOrBlank().not() && item.description.length > 0) {
                    findViewById<TextView>(R.id.text_description).text = item.description
                    findViewById<TextView>(R.id.text_description).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.text_description).visibility = View.GONE
                }
                val promotion = item.promotion
                // With a promotion, the original price is struck through in text_old_price and
                // text_price shows the promotional price.
                if (promotion != null) {

                    findViewById<TextView>(R.id.text_old_price).strikeThrough(true)
                    findViewById<TextView>(R.id.text_old_price).text =
                        FormatHelper.formatPrice(item.price)
                    findViewById<TextView>(R.id.text_price).text =
                        FormatHelper.formatPrice(promotion.newPrice) + " - "
                    findViewById<TextView>(R.id.text_old_price).visibility = View.VISIBLE

                } else findViewById<TextView>(R.id.text_old_price).visibility = View.GONE

                setImage(holderView, item)
                setOnClickListener {
                    onItemClickListener?.onClick(item)
                }

            }
        }
    }

    override fun getItemCount(): Int = dataSourceFilter.size

    fun getItem(position: Int) = dataSourceFilter[position]

    /**
     * Clicking an expanded header removes its products from the visible rows; clicking a collapsed
     * one inserts them right after the header.
     */
    private fun handleExpandListener(view: View, item: String) {
        view.setOnClickListener {
            with(view) {
                if (!listCollapsed.contains(item)) {
                    // removeAll matches by equality, so it takes out every visible row that equals
                    // one of this section's products.
                    mapProductToHeader[item]?.let { dataSourceFilter.removeAll(it) }
                    findViewById<ImageView>(R.id.img_arrow).rotation = 0f
                    findViewById<View>(R.id.separator).visible(false)
                    listCollapsed.add(item)
                } else {
                    // Products are placed after the header in their stored order: for header A at
                    // index 0 with products p1 and p2, p1 goes to 1 and p2 to 2, giving [A, p1,
                    // p2, B].
                    val index = dataSourceFilter.indexOf(item)
                    mapProductToHeader[item]?.forEachIndexed { adapterIndex, itemProduct ->
                        dataSourceFilter.add(adapterIndex + index + 1, itemProduct)
                    }
                    findViewById<ImageView>(R.id.img_arrow).rotation = 180f
                    findViewById<View>(R.id.separator).visible(true)
                    listCollapsed.remove(item)
                }
                // The whole list is refreshed because rows were inserted or removed at positions
                // other than the one clicked.
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Gives each section's name followed by its items, for example [Drinks, p1, p2, Desserts, p3];
     * an empty input gives an empty list.
     */
    fun adapterProductSectionList(productSectionList: ArrayList<ProductSection>): ArrayList<Any> {

        val list = arrayListOf<Any>()

        if (productSectionList.isNotEmpty()) {
            productSectionList.forEach {sectionProduct ->
                list += sectionProduct.name
                list.addAll(sectionProduct.items)
            }
        }

        return list

    }

    private fun setImage(view: View, item: Product) {
        Glide.with(view.context!!)
            .load((item.logo))
            .transform(CenterCrop(), RoundedCorners(ViewHelper.dpToPx(10)))
            .error(R.drawable.ic_placeholder_pratos)
            .into(view.findViewById<ImageView>(R.id.image))

    }

    private fun TextView.strikeThrough(show: Boolean) {
        // OR sets only the strike-through bit, and AND with its inverse clears only that bit, so
        // the view's other paint flags are kept.
        paintFlags = if (show) {
            paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }
    }

    fun getFilter(): Filter {
        return object : Filter() {

            /**
             * Android's Filter runs this off the main thread. It always searches the full
             * originalList, not the rows on screen. A null originalList gives an empty result.
             */
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val charSearch = charSequence.toString()
                val listResult = arrayListOf<Any>()

                originalList?.forEach { section ->

                    val listFill = section.items.filter {
                        // A match on the section name keeps all of that section's items. An empty
                        // query matches every title, so every section that has items is returned.
                        it.title.contains(charSearch, ignoreCase = true) ||
                        section.name.contains(charSearch, ignoreCase = true)
                    }

                    // Sections left with no matching products are dropped along with their header.
                    if (listFill.isNotEmpty()) {

                        listResult += section.name
                        listResult.addAll(listFill)

                    }

                }

                val filterResults = FilterResults()
                filterResults.values = listResult

                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // Runs on the main thread; when fromSearch is false, this rebuild collapses every
                // section again.
                setDataSourceFilter(filterResults?.values as ArrayList<Any>)
            }

        }
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        companion object {
            fun getInstance(parent: ViewGroup): ViewHolder {
                // Row layout for a single product, used for TYPE_OBJECT rows.
                val view = inflateLayout(R.layout.listitem_restaurant_item, parent)
                return ViewHolder(view)
            }
        }
    }

    class HeaderHolder(view: View) : BaseViewHolder(view) {

        companion object {
            fun getInstance(parent: ViewGroup): HeaderHolder {
                // Layout with the section title, arrow and separator views that the header binding
                // and click handler use.
                val view = inflateLayout(R.layout.vh_header_restaurant, parent)
                return HeaderHolder(view)
            }
        }
    }
}
