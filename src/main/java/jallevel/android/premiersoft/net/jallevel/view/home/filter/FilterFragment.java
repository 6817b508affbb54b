/*
 * onViewCreated builds a working Filter and fills the three option lists from the arguments and
 * from whatever values the view model holds at that moment. It then runs initLists, initSeekBars
 * and showFilter in that order, because showFilter needs the adapters and listeners to be in
 * place. The adapters and seek-bar listeners read and write the fragment's fields directly, so a
 * tap or a drag changes filter at once. Replacing filter in the clean action takes effect on the
 * next redraw. Nothing here observes the view model, so lists that arrive later are not shown.
 */
package jallevel.android.premiersoft.net.jallevel.view.home.filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import jallevel.android.premiersoft.net.jallevel.R;
import jallevel.android.premiersoft.net.jallevel.model.CardSection;
import jallevel.android.premiersoft.net.jallevel.model.Filter;
import jallevel.android.premiersoft.net.jallevel.model.FilterOrderBy;
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ICuisines;
import jallevel.android.premiersoft.net.jallevel.network.ApiResponse;
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper;
import jallevel.android.premiersoft.net.jallevel.view.home.search.SearchActivity;
import jallevel.android.premiersoft.net.jallevel.viewmodel.HomeViewModelFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Filter screen hosted by FilterActivity: order, cuisines, delivery fee and time. "Filtrar" hands
 * the Filter to SearchActivity under SearchActivity.FILTER: as the result REQUEST_FILTER of request
 * 111 when SearchActivity opened the filter, or by starting SearchActivity with it when Home did,
 * since Home reads no result for 111. The last applied Filter is kept in FilterRepository.
 */
public class FilterFragment extends Fragment {

    /**
     * These are the argument keys of newInstance; IS_FROM_HOME chooses, in onBtFilter, between
     * starting SearchActivity and returning a result.
     */
    private static final String LIST_CUSINES = "LIST_CUSINES";
    private static final String IS_FROM_HOME = "IS_FROM_HOME";

    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.recycler_view_category) RecyclerView recyclerViewCategory;
    @BindView(R.id.recycler_view_card_section) RecyclerView recyclerViewCardSection;
    @BindView(R.id.check_traceable) CheckBox checkTraceable;
    @BindView(R.id.check_money) CheckBox checkMoney;
    @BindView(R.id.check_check) CheckBox checkCheckMoney;
    @BindView(R.id.seekbar_tax_delivery) SeekBar seekBarTaxDelivery;
    @BindView(R.id.seekbar_time_delivery) SeekBar seekBarTimeDelivery;
    @BindView(R.id.text_time_delivery) TextView textTimeDelivery;
    @BindView(R.id.text_tax_delivery) TextView textTaxDelivery;
    @BindView(R.id.show_more) TextView textShowMore;
    @BindView(R.id.view_category) View viewCategory;
    @BindView(R.id.bt_filter) Button btFilter;
    @BindView(R.id.bt_clean_filter) Button btCleanFilter;

    private Unbinder unbinder;
    private HomeViewModelFilter viewModel;
    /**
     * The defaults are kept when no filter has been applied yet. onBtCleanFilter replaces this
     * object, and every adapter and listener reads the field anew rather than a captured copy.
     */
    private Filter filter = new Filter();
    /**
     * These stay empty until onViewCreated fills them, so a list whose source has nothing shows
     * zero rows.
     */
    private List<ICuisines.Cuisines> cuisines = new ArrayList<>();
    private List<FilterOrderBy> ordersBy = new ArrayList<>();
    private List<CardSection> cardSections = new ArrayList<>();
    /**
     * Card sections are not part of Filter, like the three check boxes: they live on this screen.
     */
    private Set<String> cardSectionsChecked = new HashSet<>();

    /**
     * The cuisines are stored as a Serializable, which is why the parameter is an ArrayList;
     * isFrom is true when Home opens the filter.
     */
    public static FilterFragment newInstance(ArrayList<ICuisines.Cuisines> listCuisines, boolean isFrom) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(LIST_CUSINES, listCuisines);
        bundle.putBoolean(IS_FROM_HOME, isFrom);
        FilterFragment fragment = new FilterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        unbinder = ButterKnife.bind(this, view);
        // The view model is scoped to this fragment; it supplies the last applied filter, the
        // order options and the card sections read below.
        viewModel = ViewModelProviders.of(this).get(HomeViewModelFilter.class);

        // A copy of the last applied filter, so closing without "Filtrar" leaves it as it was. The
        // search text is the search screen's own.
        Filter last = viewModel.getFilterRespository().getValue();
        if (last != null) {
            // The cuisine list is copied because the cuisine row toggles ids in filter's own list;
            // sharing that list would change the stored filter before Filtrar is pressed.
            filter = new Filter("", last.getOrderBy(), last.getDeliveryFee(),
                    last.getDeliveryTime(), new ArrayList<>(last.getCusines()));
        }

        // Only the cuisines passed by the opener are offered; when none come, the list stays empty
        // and initLists hides its section.
        if (getArguments() != null && getArguments().getSerializable(LIST_CUSINES) != null) {
            cuisines = (List<ICuisines.Cuisines>) getArguments().getSerializable(LIST_CUSINES);
        }
        // The value is read once: if the order options have not arrived yet, the order row stays
        // empty for the whole life of this screen.
        if (viewModel.getFilterOrderBy().getValue() != null) {
            ordersBy = viewModel.getFilterOrderBy().getValue();
        }
        ApiResponse<ArrayList<CardSection>> response = viewModel.getCardSection().getValue();
        // The sections are used only when ApiResponse.hasData accepts the response; otherwise the
        // card row has no rows.
        if (ApiResponse.hasData(response)) {
            cardSections = response.data;
        }

        // The order matters: showFilter calls notifyDataSetChanged on each list's adapter and sets
        // progress on the bars, so the adapters and listeners must exist first.
        initLists();
        initSeekBars();
        showFilter();
    }

    private void initLists() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(new OptionAdapter() {
            @Override String label(int position) { return ordersBy.get(position).getTitle(); }
            // This is a single choice. A tap sets orderBy, and the redraw in OptionAdapter
            // unchecks the others; tapping the chosen row again keeps it chosen. With options A
            // and B and A chosen, tapping B leaves only B checked.
            @Override boolean isChecked(int position) { return ordersBy.get(position).getId().equals(filter.getOrderBy()); }
            @Override void onClick(int position) { filter.setOrderBy(ordersBy.get(position).getId()); }
            @Override public int getItemCount() { return ordersBy.size(); }
        });

        // Cuisines go into the filter by id.
        viewCategory.setVisibility(cuisines.isEmpty() ? View.GONE : View.VISIBLE);
        recyclerViewCategory.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerViewCategory.setAdapter(new OptionAdapter() {
            @Override String label(int position) { return cuisines.get(position).getDescription(); }
            @Override boolean isChecked(int position) { return filter.getCusines().contains(cuisines.get(position).getId()); }
            @Override void onClick(int position) { toggle(filter.getCusines(), cuisines.get(position).getId()); }
            @Override public int getItemCount() { return cuisines.size(); }
        });

        recyclerViewCardSection.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerViewCardSection.setAdapter(new OptionAdapter() {
            @Override String label(int position) { return cardSections.get(position).getName(); }
            @Override boolean isChecked(int position) { return cardSectionsChecked.contains(cardSections.get(position).getGuid()); }
            @Override void onClick(int position) { toggle(cardSectionsChecked, cardSections.get(position).getGuid()); }
            @Override public int getItemCount() { return cardSections.size(); }
        });
    }

    /**
     * remove reports whether the value was present: with {a}, toggling a leaves {} and toggling b
     * gives {a, b}.
     */
    private static void toggle(Collection<String> collection, String value) {
        if (!collection.remove(value)) collection.add(value);
    }

    /**
     * The bars run from 0 to the defaults, which mean no limit: fee 20, time 90.
     */
    private void initSeekBars() {
        seekBarTaxDelivery.setMax(Filter.DEFAULT_DELIVERY_FEE);
        seekBarTimeDelivery.setMax(Filter.DEFAULT_DELIVERY_TIME);
        seekBarTaxDelivery.setOnSeekBarChangeListener(new OnProgress() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so showFilter's setProgress also writes to the filter,
                // but it writes back the same value it has just read.
                filter.setDeliveryFee(progress);
                textTaxDelivery.setText("Taxa de entrega até " + FormatHelper.formatPrice(progress));
            }
        });
        seekBarTimeDelivery.setOnSeekBarChangeListener(new OnProgress() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                filter.setDeliveryTime(progress);
                textTimeDelivery.setText("Tempo de entrega até " + progress + " min");
            }
        });
    }

    private void showFilter() {
        // This pushes the current filter into every view; it runs on creation and again after
        // cleaning.
        int fee = filter.getDeliveryFee(), time = filter.getDeliveryTime();
        seekBarTaxDelivery.setProgress(fee);
        seekBarTimeDelivery.setProgress(time);
        // setProgress calls the listeners only on a change, so the texts are set here too.
        textTaxDelivery.setText("Taxa de entrega até " + FormatHelper.formatPrice(fee));
        textTimeDelivery.setText("Tempo de entrega até " + time + " min");
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerViewCategory.getAdapter().notifyDataSetChanged();
        recyclerViewCardSection.getAdapter().notifyDataSetChanged();
    }

    @OnClick(R.id.show_more)
    void onShowMore() {
        // All cuisines at once, two per row, instead of one scrolling row.
        recyclerViewCategory.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Wrap content lets the grid grow to fit every row; requestLayout applies the changed
        // params.
        recyclerViewCategory.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        recyclerViewCategory.requestLayout();
        // The link hides itself, and nothing in this class switches the list back to a single row.
        textShowMore.setVisibility(View.GONE);
    }

    @OnClick(R.id.bt_filter)
    void onBtFilter() {
        FragmentActivity activity = getActivity();
        // The activity is null once the fragment is detached; nothing is saved in that case.
        if (activity == null) return;

        // The filter is saved before leaving, so the next opening of this screen starts from it.
        viewModel.setFilterRespository(filter);
        // A missing argument reads as false and takes the result path.
        if (getArguments() != null && getArguments().getBoolean(IS_FROM_HOME)) {
            startActivity(new Intent(activity, SearchActivity.class).putExtra(SearchActivity.FILTER, filter));
        } else {
            // REQUEST_FILTER is passed as the result code, and the filter travels in the Intent
            // under FILTER.
            activity.setResult(SearchActivity.REQUEST_FILTER, new Intent().putExtra(SearchActivity.FILTER, filter));
        }
        // Both paths close the host, so the filter screen does not stay on the back stack.
        activity.finish();
    }

    @OnClick(R.id.bt_clean_filter)
    void onBtCleanFilter() {
        // Fee and time return to their defaults and the screen-only state is cleared along with
        // them; showFilter then redraws everything from the new object.
        filter = new Filter();
        cardSectionsChecked.clear();
        checkMoney.setChecked(false);
        checkTraceable.setChecked(false);
        checkCheckMoney.setChecked(false);
        showFilter();
    }

    @OnClick(R.id.close)
    void onClickClose() {
        // This closes without saving, so the stored filter keeps its last applied value.
        if (getActivity() != null) getActivity().finish();
    }

    /**
     * A tap anywhere on the row toggles its check box.
     */
    @OnClick(R.id.view_money)
    void onViewMoney() {
        checkMoney.toggle();
    }

    @OnClick(R.id.view_traceable)
    void onViewTraceable() {
        checkTraceable.toggle();
    }

    @OnClick(R.id.view_check)
    void onViewCheck() {
        checkCheckMoney.toggle();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This releases the views bound in onViewCreated, which belong to the view being
        // destroyed.
        unbinder.unbind();
    }

    /**
     * One check box per row; a tap hands the row's position to onClick and redraws the list.
     */
    private abstract static class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        abstract String label(int position);

        abstract boolean isChecked(int position);

        abstract void onClick(int position);

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is a bare CheckBox built in code; no layout is inflated.
            return new RecyclerView.ViewHolder(new CheckBox(parent.getContext())) { };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            CheckBox checkBox = (CheckBox) holder.itemView;
            checkBox.setText(label(position));
            // The checked state is set on every bind because a recycled box keeps the state of the
            // row it showed before.
            checkBox.setChecked(isChecked(position));
            checkBox.setOnClickListener(v -> {
                // The holder's current position is read at tap time, since the position bound
                // earlier can be stale once rows move.
                onClick(holder.getAdapterPosition());
                // Redrawing every row is what unchecks the previous order choice, and it also
                // resets a box whose own click flipped it away from the model.
                notifyDataSetChanged();
            });
        }
    }

    /**
     * The start and stop hooks are empty, so each bar's listener only has to override
     * onProgressChanged.
     */
    private abstract static class OnProgress implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
