/*
 * Shows a two-entry list, terms of use and privacy policy, and opens the matching screen when an
 * entry is tapped. onViewCreated binds the views and makes the status bar white with light
 * styling. It then fills aboutVersions and hands that list to AboutVersionAdapter along with a
 * click callback that matches entries by id. The back image finishes the hosting activity with a
 * slide animation, and the header text is set to a fixed title.
 */
package jallevel.android.premiersoft.net.jallevel.view.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.chenglei1986.statusbar.StatusBarColorManager;

import jallevel.android.premiersoft.net.jallevel.R;
import jallevel.android.premiersoft.net.jallevel.model.AboutVersion;
import jallevel.android.premiersoft.net.jallevel.view.adpters.AboutVersionAdapter;
import jallevel.android.premiersoft.net.jallevel.view.terms_use.TermosUseActivity;

import java.util.ArrayList;
import java.util.List;

public class AboutVersionFragment extends Fragment {

    @BindView(R.id.rvRestaurantsFavorites)
    RecyclerView recyclerView;

    @BindView(R.id.imgSideMenu)
    ImageView imgSideMenu;

    @BindView(R.id.tvUser)
    TextView tvUser;

    /**
     * Filled by addEntries and then given to the adapter. Entries are only appended, so each
     * further run of onViewCreated on the same fragment instance adds the same two entries again.
     */
    private List<AboutVersion> aboutVersions = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.frag_about_version, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding has to happen before the init calls below, because they read recyclerView,
        // imgSideMenu and tvUser, which are null until bound.
        ButterKnife.bind(this,view);
        initStatusBarColorManager();
        createMenu();
        // Runs after createMenu so the adapter is given the list already filled.
        initRecyclerView();
        initButtonNavigation();

        tvUser.setVisibility(View.VISIBLE);
        tvUser.setText("Sobre esta versão");
    }

    private void initButtonNavigation(){
        imgSideMenu.setOnClickListener(view -> finishActivity());
    }

    /**
     * getActivity returns null once the fragment is detached, so nothing happens then. Calling
     * overridePendingTransition right after finish sets the slide animation used for closing this
     * screen.
     */
    private void finishActivity(){
        if (getActivity() != null) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }


    private void createMenu(){
        addEntries();
    }


    private void addEntries(){

        aboutVersions.add(AboutVersion.TERMS_OF_USE);
        aboutVersions.add(AboutVersion.PRIVACY_POLICY);
    }


    /**
     * Skipped while the fragment has no activity. A white status bar with the light flag set has
     * its icons drawn dark so they stay visible.
     */
    private void initStatusBarColorManager() {
        if (getActivity() != null) {
            StatusBarColorManager statusBarColorManager = new StatusBarColorManager(getActivity());
            statusBarColorManager.setStatusBarColor(Color.WHITE, false, false);
            statusBarColorManager.setLightStatusBar(true);
        }
    }


    private void initRecyclerView() {
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Taps are matched by comparing getId with each constant's id. An entry matching neither
        // id starts nothing, and both checks always run for every tap.
        this.recyclerView.setAdapter(new AboutVersionAdapter(aboutVersions, aboutVersion -> {
            if (aboutVersion.getId() == AboutVersion.TERMS_OF_USE.getId())
                startActivity(new Intent(getContext(), TermosUseActivity.class));
            if (aboutVersion.getId() == AboutVersion.PRIVACY_POLICY.getId())
                startActivity(new Intent(getContext(), PrivacyPolicy.class));
        }));

        // Asks the list to redraw from the adapter's current data, which already holds the two
        // entries added by createMenu.
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
