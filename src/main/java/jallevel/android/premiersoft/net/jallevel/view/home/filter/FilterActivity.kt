/*
 * Opens the filter screen for a result, carrying a list of cuisines in the intent. onCreate reads
 * that list back, checks whether the caller was HomeActivity, and passes both to a FilterFragment
 * placed in the content container.
 */
package jallevel.android.premiersoft.net.jallevel.view.home.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import jallevel.android.premiersoft.net.jallevel.HomeActivity
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ICuisines
import jallevel.android.premiersoft.net.jallevel.util.LIST_CUSINES
import jallevel.android.premiersoft.net.jallevel.util.addListCusines

class FilterActivity : AppCompatActivity() {

    companion object {
        /**
         * The list is attached with addListCusines and read back in onCreate under LIST_CUSINES.
         * Starting for a result is what gives the new activity a non-null callingActivity.
         */
        fun startForResult(context: Activity, listCuisines: List<ICuisines.Cuisines>) {
            val intent = Intent(context, FilterActivity::class.java)
            intent.addListCusines(listCuisines)
            context.startActivityForResult(intent, 111)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)

        // callingActivity is non-null only for a start-for-result launch, and a null caller
        // compares as false. shortClassName drops the app package, so a HomeActivity caller
        // appears as ".HomeActivity".
        val isFromHome = callingActivity?.shortClassName == ".${HomeActivity::class.java.simpleName}"

        // The intent must carry extras, or the !! throws. The stored value is cast to an ArrayList
        // without its element type being checked.
        @Suppress("UNCHECKED_CAST") val listCuisines
                : ArrayList<ICuisines.Cuisines> = intent.extras!!.get(LIST_CUSINES) as ArrayList<ICuisines.Cuisines>
        supportFragmentManager.apply {
            beginTransaction()
                .add(R.id.content, FilterFragment.newInstance(listCuisines, isFromHome))
                .commit()
        }
    }
}
