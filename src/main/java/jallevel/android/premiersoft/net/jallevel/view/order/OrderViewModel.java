/*
 * Holds an order result and a user as LiveData that outlives configuration changes. The getters
 * return the mutable holders typed as plain LiveData, so callers can observe them but see no
 * setter.
 */
package jallevel.android.premiersoft.net.jallevel.view.order;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import jallevel.android.premiersoft.net.jallevel.model.Order;
import jallevel.android.premiersoft.net.jallevel.model.User;
import jallevel.android.premiersoft.net.jallevel.network.ApiResponse;

public class OrderViewModel extends ViewModel {

    private final MutableLiveData<ApiResponse<Order>> mOrder = new MutableLiveData<>();

    public LiveData<ApiResponse<Order>> getOrder() {
        return mOrder;
    }

    private final MutableLiveData<User> mUser = new MutableLiveData<>();

    public void setOrder(Order order) {

    }

    public LiveData<User> getUser() {
        return mUser;
    }
}
