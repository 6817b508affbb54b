/*
 * Holds the current User in one LiveData inside a lazily created singleton. login, createUser and
 * setUser all replace its value, and getUser hands out that same LiveData.
 */
package jallevel.android.premiersoft.net.jallevel.repository;

import androidx.lifecycle.MutableLiveData;

import jallevel.android.premiersoft.net.jallevel.model.Address;
import jallevel.android.premiersoft.net.jallevel.model.City;
import jallevel.android.premiersoft.net.jallevel.model.User;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class UserRepository {

    private static UserRepository instance;

    private MutableLiveData<User> responseLiveData = new MutableLiveData<>();


    public static UserRepository get() {
        if (instance == null) {
            instance = new UserRepository();
        }
        return instance;
    }

    /**
     * Setting null while the value is already null leaves the value unchanged but still dispatches
     * null to active observers.
     */
    public MutableLiveData<User> getUser() {

        if (responseLiveData.getValue() == null) {
            setUser(null);
        }

        return responseLiveData;
    }

    /**
     * Publishes the user from getMockUser as the logged-in user; email and password are not read.
     */
    public void login(String email, String password){

        setUser(getMockUser());
    }

    public void createUser(User user){
        responseLiveData.setValue(user);
    }

    public void changePassword(@NotNull String email){

    }

    public void setUser(User user) {
        responseLiveData.setValue(user);
    }

    /**
     * Returns a new fixed User on each call, with an empty address list.
     */
    public User getMockUser(){

        City city = new City("das1d", "Blumenau");

        ArrayList<Address> addresses = new ArrayList<>();

        return new User("dasd", "Batman", "Dark Knight", "123123", "batman@batman.com", "479999-4444", null, false, addresses, "https://static-images.ifood.com.br/image/upload/f_auto,t_low/logosgde/d2a276e7-85e8-43d4-a08b-e1f6afaa04c2/201801181605_logo.png");

    }


}
