/*
 * Supplies the filter screens' data from values built in memory: a fixed list of sort options,
 * fixed payment-card sections wrapped as a successful ApiResponse, and one shared LiveData holding
 * the chosen Filter. Callers reach it through the lazily created singleton from get(), so
 * setFilter and getFilter share one LiveData across the app. The other two getters build a new
 * LiveData on every call.
 */
package jallevel.android.premiersoft.net.jallevel.repository;

import androidx.lifecycle.MutableLiveData;

import jallevel.android.premiersoft.net.jallevel.model.Card;
import jallevel.android.premiersoft.net.jallevel.model.CardSection;
import jallevel.android.premiersoft.net.jallevel.model.Filter;
import jallevel.android.premiersoft.net.jallevel.model.FilterOrderBy;
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ICuisines;
import jallevel.android.premiersoft.net.jallevel.network.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class FilterRepository {

    /**
     * Created by the first get() call and reused by every later call.
     */
    private static FilterRepository instance;

    /**
     * Holds the current Filter, so observers of getFilter see every value passed to setFilter.
     */
    private MutableLiveData<Filter> responseLiveData = new MutableLiveData<>();

    public static List<ICuisines.Cuisines> cousines = new ArrayList<>();

    public static FilterRepository get() {
        if (instance == null) {
            instance = new FilterRepository();
        }
        return instance;
    }

    /**
     * Returns the five sort options in a fixed order with ids "1" to "5", which callers can match
     * by id.
     */
    public  MutableLiveData<ArrayList<FilterOrderBy>> getFilterOrderBy(){

        MutableLiveData<ArrayList<FilterOrderBy>> responseLiveDataFilterOrderBy = new MutableLiveData<>();
        ArrayList<FilterOrderBy> arrayList = new ArrayList<>();

        arrayList.add(new FilterOrderBy("1","Menor distância"));

        arrayList.add(new FilterOrderBy("2","Mais bem avaliado"));

        arrayList.add(new FilterOrderBy("3","Menor preço"));

        arrayList.add(new FilterOrderBy("4","Menor tempo de entrega"));

        arrayList.add(new FilterOrderBy("5","Menor taxa de entrega"));

        if (responseLiveDataFilterOrderBy.getValue() == null) {
            responseLiveDataFilterOrderBy.setValue(arrayList);
        }

        return responseLiveDataFilterOrderBy;
    }

    /**
     * Returns the shared LiveData itself, so its value stays null until setFilter is first called.
     */
    public MutableLiveData<Filter> getFilter() {

        return  responseLiveData;
    }

    /**
     * LiveData.setValue has to run on the main thread.
     */
    public void setFilter(Filter filter){

        responseLiveData.setValue(filter);
    }

    /**
     * Builds a credit section "1" and a debit section "2", each holding cards with guids "1" and
     * "2". The same guid repeats across sections, so a card is told apart by its guid together
     * with its sectionGuid.
     */
    public MutableLiveData<ApiResponse<ArrayList<CardSection>>> getCardSection(){
        MutableLiveData<ApiResponse<ArrayList<CardSection>>> apiResponseMutableLiveData = new MutableLiveData<>();

        ArrayList<Card> cards = new ArrayList<>();
        ArrayList<Card> cards2 = new ArrayList<>();

        Card visa = new Card();
        visa.setGuid("1");
        visa.setName("Visa");
        visa.setSectionGuid("1");

        Card master = new Card();
        master.setGuid("2");
        master.setName("Mastercard");
        master.setSectionGuid("1");

        cards.add(visa);
        cards.add(master);

        Card visa_d = new Card();
        visa_d.setGuid("1");
        visa_d.setName("Visa");
        visa_d.setSectionGuid("2");

        Card master_d = new Card();
        master_d.setGuid("2");
        master_d.setName("Mastercard");
        master_d.setSectionGuid("2");

        cards2.add(visa_d);
        cards2.add(master_d);

        ArrayList<CardSection> cardSections = new ArrayList<>();
        cardSections.add(new CardSection("1", "Cartão de Crédito", cards));
        cardSections.add(new CardSection("2", "Cartão de Débito", cards2));

        apiResponseMutableLiveData.setValue(ApiResponse.success(cardSections));
        return apiResponseMutableLiveData;
    }
}
