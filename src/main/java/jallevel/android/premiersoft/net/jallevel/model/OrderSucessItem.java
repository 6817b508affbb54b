package jallevel.android.premiersoft.net.jallevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The order just placed, as far as the confirmation reads it: its delivery window in minutes.
 */
public class OrderSucessItem implements Serializable {

    //region Local Properties (Field)
    @SerializedName("minTime")
    @Expose
    private int minTime;

    @SerializedName("maxTime")
    @Expose
    private int maxTime;
    // endregion

    // region Methods and Override Functions

    public int getMinTime() {
        return minTime;
    }

    public int getMaxTime() {
        return maxTime;
    }

    // endregion

}
