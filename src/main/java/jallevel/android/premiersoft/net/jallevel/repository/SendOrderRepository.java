/*
 * Keeps the order being built (restaurant, items, coupon, shipment and delivery address) in static
 * fields shared by the whole process, each starting as a blank placeholder object. Every accessor
 * is static, so the instance from get() carries no state of its own. getOrderTotal combines the
 * order, the shipment and the coupon. redoOrder and the clear methods reset parts of this state to
 * blank values rather than null.
 */
package jallevel.android.premiersoft.net.jallevel.repository;

import jallevel.android.premiersoft.net.jallevel.model.Address;
import jallevel.android.premiersoft.net.jallevel.model.Coupon;
import jallevel.android.premiersoft.net.jallevel.model.Payment;
import jallevel.android.premiersoft.net.jallevel.model.Restaurant;
import jallevel.android.premiersoft.net.jallevel.model.Shipment;
import jallevel.android.premiersoft.net.jallevel.model.TimeTable;
import jallevel.android.premiersoft.net.jallevel.model.interfaces.SendOrder;
import jallevel.android.premiersoft.net.jallevel.model.interfaces.SendOrderItems;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class SendOrderRepository {

    private static SendOrderRepository instance;

    /**
     * A blank coupon. Its discount and shipment-free flag feed getOrderTotal, so this field must
     * stay non-null.
     */
    private static Coupon couponDelivery = new Coupon("", "", 0, false, 0, false, 0f, "");
    private static SendOrder sendOrder = new SendOrder(new ArrayList<>(), new ArrayList<>(), new Payment(), 0f, "", "", "");
    private static Address addressDelivery = new Address("", "", "", "", "", "", "", "", "", "", false);
    private static Shipment shipmentDelivery = new Shipment();

    private static Restaurant restaurantDelivery = new Restaurant("",
            "",
            "",
            "",
            0f,
            0f,
            false,
            0,
            "",
            false,
            0f,
            new ArrayList<>(),
            0,
            0f,
            0,
            0,
            new TimeTable(new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList()));


    public static SendOrderRepository get() {
        if (instance == null) {
            instance = new SendOrderRepository();
        }
        return instance;
    }

    /**
     * Private, so get() is the only way to create an instance.
     */
    private SendOrderRepository() {
    }

    public static Coupon getCoupon() {
        return couponDelivery;
    }

    public static void setCoupon(@NotNull Coupon coupon) {
        couponDelivery = coupon;
    }

    public static Shipment getShipment() {
        return shipmentDelivery;
    }

    public static void setShipment(@NotNull Shipment shipment) {
        shipmentDelivery = shipment;
    }

    /**
     * The fallback object is returned but not stored, so edits to it do not reach the shared
     * order; the stored order changes only through setSendOrder, redoOrder or clearSendOrder.
     */
    @NotNull
    public static SendOrder getSendOrder() {
        if (sendOrder == null) {
            return new SendOrder(new ArrayList<>(), new ArrayList<>(), new Payment(), 0f, "", "", "");
        } else {
            return sendOrder;
        }
    }

    /**
     * Example: items summing to 50, a shipment of 5 and a discount of 10 give 50 + 5 - 10 = 45.
     * With a shipment-free coupon the fee is skipped and the result is 40.
     */
    public static float getOrderTotal() {
        if (sendOrder == null) {
            return 0.0f;
        } else {
            float orderTotal = sendOrder.sumTotal();

            // the shipment fee is charged unless the coupon waives it
            if (!couponDelivery.getShipmentFeeFree()) {
                orderTotal = orderTotal + shipmentDelivery.getShipment();
            }

            return orderTotal - couponDelivery.getDiscount();
        }
    }

    public static void setSendOrder(SendOrder sendOrder) {
        SendOrderRepository.sendOrder = sendOrder;
    }

    public static Address getAddressDelivery() {
        if (addressDelivery == null) {
            return new Address("", "", "", "", "", "", "", "", "", "", false);
        } else {
            return addressDelivery;
        }
    }

    public static void setAddressDelivery(@NotNull Address address) {
        addressDelivery = address;
    }

    public static Restaurant getRestaurant() {
        return restaurantDelivery;
    }

    public static void setRestaurant(@NotNull Restaurant restaurant) {
        restaurantDelivery = restaurant;
    }

    /**
     * Starts a new order for the given restaurant with the given items and drops the address and
     * coupon. The shipment is left as it was.
     */
    public static void redoOrder(Restaurant restaurant, ArrayList<SendOrderItems> order) {
        setRestaurant(restaurant);
        clearAddressDelivery();
        clearCoupon();
        // The restaurant's guid is read here, so restaurant must not be null.
        sendOrder = new SendOrder(order, new ArrayList<>(), new Payment(), 0f, restaurant.getGuid(), "", "");
    }

    /**
     * Resets to an empty order instead of null, so getOrderTotal sums an empty order.
     */
    public static void clearSendOrder() {
        sendOrder = new SendOrder(new ArrayList<>(), new ArrayList<>(), new Payment(), 0f, "", "", "");
    }

    public static void clearAddressDelivery() {
        addressDelivery = new Address("", "", "", "", "", "", "", "", "", "", false);
    }

    public static void clearCoupon() {
        couponDelivery = new Coupon("", "", 0, false, 0, false, 0f, "");
    }
}
