/*
 * Gson-mapped, Serializable holder that receives the JSON object under the "order" key as an
 * OrderSucessItem, read and replaced through a plain getter and setter; the field stays null when
 * the key is absent.
 */
package jallevel.android.premiersoft.net.jallevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderSucess implements Serializable {

    //region Local Properties (Field)
    @SerializedName("order")
    @Expose
    private OrderSucessItem orderSucessItem;
    // endregion

    // region Methods and Override Functions


    public OrderSucessItem getOrderSucessItem() {
        return orderSucessItem;
    }

    public void setOrderSucessItem(OrderSucessItem orderSucessItemes) {
        this.orderSucessItem = orderSucessItemes;
    }


    // endregion

}
