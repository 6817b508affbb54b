/*
 * Pager adapter for two tabs, "General" and "Ingredients", whose positions are the companion
 * constants. The count is fixed at two.
 */
package jallevel.android.premiersoft.net.jallevel.view.home.search

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class SearchPager (fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private var context: Context? = null
    /**
     * Matches the two position constants, 0 and 1.
     */
    private val COUNT_FRAGMENTS = 2

    override fun getItem(position: Int): Fragment {
        return when (position) {
            POSITION_FRAGMENT_GENERAL -> throw NotImplementedError()
            POSITION_FRAGMENT_ITENS -> throw NotImplementedError()

            else -> throw NotImplementedError()
        }
    }

    override fun getCount(): Int {
        return COUNT_FRAGMENTS
    }

    /**
     * Any position outside 0 and 1 gets the title "Error".
     */
    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            POSITION_FRAGMENT_GENERAL -> "General"
            POSITION_FRAGMENT_ITENS -> "Ingredients"

            else -> "Error"
        }
    }

    companion object {
        const val POSITION_FRAGMENT_GENERAL = 0
        const val POSITION_FRAGMENT_ITENS = 1
    }
}
