/*
 * Gson-mapped, Serializable payment details: an optional change amount, a method name, card data
 * under "inappCard" and a brand, each readable and replaceable through its getter and setter.
 */
package jallevel.android.premiersoft.net.jallevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Payment implements Serializable {

    //region Local Properties (Field)
    @SerializedName("changeFor")
    @Expose
    private Float changeFor;

    @SerializedName("method")
    @Expose
    private String method;

    /**
     * Starts as a fresh InappCard, so getInappCard returns an object rather than null until
     * something replaces it.
     */
    @SerializedName("inappCard")
    @Expose
    private InappCard inappCard = new InappCard();

    @SerializedName("brand")
    @Expose
    private String brand = "";

    // endregion

    // region Methods and Override Functions


    public Float getChangeFor() {
        return changeFor;
    }

    /**
     * Takes a primitive float and boxes it, while getChangeFor returns the boxed Float, which
     * stays null until it is set.
     */
    public void setChangeFor(float changeFor) {
        this.changeFor = changeFor;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public InappCard getInappCard() {
        return inappCard;
    }

    public void setInappCard(InappCard inappCard) {
        this.inappCard = inappCard;
    }

    // endregion

}
