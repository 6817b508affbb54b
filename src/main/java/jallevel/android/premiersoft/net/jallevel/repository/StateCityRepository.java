/*
 * Serves city and state lists through LiveData held in a lazily created singleton. Each list is
 * filled from in-memory values the first time it is requested, and later calls hand back the same
 * LiveData with that first value.
 */
package jallevel.android.premiersoft.net.jallevel.repository;

import androidx.lifecycle.MutableLiveData;

import jallevel.android.premiersoft.net.jallevel.model.City;
import jallevel.android.premiersoft.net.jallevel.model.State;

import java.util.ArrayList;

public class StateCityRepository {
    private static StateCityRepository instance;

    private MutableLiveData<ArrayList<City>> responseLiveData = new MutableLiveData<>();

    private MutableLiveData<ArrayList<State>> responseLiveDataState = new MutableLiveData<>();

    public static StateCityRepository get() {
        if (instance == null) {
            instance = new StateCityRepository();
        }
        return instance;
    }

    /**
     * The state argument only matters on the first call. Once a list is set, later calls return it
     * whatever state they pass.
     */
    public MutableLiveData<ArrayList<City>> getCity(String state) {

        if (responseLiveData.getValue() == null) {
            responseLiveData.setValue(getCitys(state));
        }

        return responseLiveData;
    }

    public MutableLiveData<ArrayList<State>> getState() {

        if (responseLiveDataState.getValue() == null) {
            responseLiveDataState.setValue(getStates());
        }
        return responseLiveDataState;

    }

    private ArrayList<City> getCitys(String state) {

        ArrayList<City> citites = new ArrayList<>();
        City city = new City("dasd", "Pomerode");
        City city2 = new City("das1d", "Blumenau");

        citites.add(city);
        citites.add(city2);

        return citites;
    }

    /**
     * Returns an empty list. Because it is non-null, getState sets it only once and keeps it.
     */
    private ArrayList<State> getStates() {

        ArrayList<State> states = new ArrayList<>();

        return states;
    }

}
