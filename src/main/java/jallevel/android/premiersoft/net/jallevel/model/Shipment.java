/*
 * Gson-mapped, Serializable holder for a single amount read from the "shipment" key, defaulting to
 * 0.0 so the getter yields zero rather than null until it is set.
 */
package jallevel.android.premiersoft.net.jallevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Shipment implements Serializable {


    //region Local Properties (Field)
    @SerializedName("shipment")
    @Expose
    private Float shipment = 0.0f;


    public Float getShipment() {
        return shipment;
    }

    public void setShipment(Float shipment) {
        this.shipment = shipment;
    }
    // endregion

}
