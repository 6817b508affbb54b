/*
 * Holds the home screen's filter and derives two things from it: how many criteria are active, and
 * whether any are active. A criterion is active when the delivery fee or delivery time is below
 * its Filter default, or when orderBy is non-empty. setFilter and hasFilter use this ViewModel's
 * own filter LiveData, while the other accessors read and write the shared FilterRepository
 * singleton.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import jallevel.android.premiersoft.net.jallevel.model.CardSection
import jallevel.android.premiersoft.net.jallevel.model.Cuisines
import jallevel.android.premiersoft.net.jallevel.model.Filter
import jallevel.android.premiersoft.net.jallevel.model.FilterOrderBy
import jallevel.android.premiersoft.net.jallevel.model.SearchResult
import jallevel.android.premiersoft.net.jallevel.network.ApiResponse
import jallevel.android.premiersoft.net.jallevel.repository.FilterRepository
import java.util.ArrayList

class HomeViewModelFilter() : ViewModel() {

    val filter = MutableLiveData<Filter>()
    /**
     * Custom getter with no backing field, so every read returns the repository's LiveData.
     */
    val filterOrderBy:MutableLiveData<ArrayList<FilterOrderBy>>
    get() {
        return FilterRepository.get().filterOrderBy
    }

    private val searchResult = MutableLiveData<ApiResponse<SearchResult>>()

    // Counts each active filter criterion
    fun getCountFilter():MutableLiveData<Int> {
        // A new LiveData is built on each call, so it holds a snapshot of the count and does not
        // update when filter changes later.
        val value =  MutableLiveData<Int>()
        var count = 0
        // A null filter gives 0. For example, a fee below default with an empty orderBy gives 1.
        filter.value?.let {
            if (it.deliveryFee < Filter.DEFAULT_DELIVERY_FEE) {
                count++
            }
            if (it.deliveryTime < Filter.DEFAULT_DELIVERY_TIME){
                count++
            }
            if (!TextUtils.isEmpty(it.orderBy)) {
                count++
            }
        }
        value.value = count
        return value
    }

    fun getFilterRespository() : LiveData<Filter> {
        return FilterRepository.get().getFilter()
    }

    fun getCardSection() : MutableLiveData<ApiResponse<ArrayList<CardSection>>> {
        return FilterRepository.get().cardSection
    }

    /**
     * Recomputed on each new filter value with the same three tests as getCountFilter, so the two
     * must change together.
     */
    private val hasFilter: LiveData<Boolean> = Transformations.map(filter) {
        checkHasFilter(it)
    }

    /**
     * Declared nullable but always returns true or false; null input gives false.
     */
    fun checkHasFilter(filter: Filter?): Boolean? {
        var has = false

        filter?.let {
            if (it.deliveryFee < Filter.DEFAULT_DELIVERY_FEE || it.deliveryTime < Filter.DEFAULT_DELIVERY_TIME || !TextUtils.isEmpty(it.orderBy)) {
                has = true
            }
        }

        return has
    }

    fun setSearchResult(search: ApiResponse<SearchResult>){
        searchResult.value = search
    }

    fun setFilter(filter: Filter) {
        this.filter.value = filter
    }

    fun hasFilter() : LiveData<Boolean> {
        return hasFilter
    }

    fun setFilterRespository(filter: Filter)  {
        FilterRepository.get().setFilter(filter)
    }

    lateinit var list: Cuisines
}
