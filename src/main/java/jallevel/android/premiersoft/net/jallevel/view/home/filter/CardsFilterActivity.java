package jallevel.android.premiersoft.net.jallevel.view.home.filter;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import jallevel.android.premiersoft.net.jallevel.R;

/**
 * The filter's cards screen: a toolbar with a title over a list. Nothing starts it yet, and nothing
 * hands it cards, so its list stays empty; the toolbar's back arrow closes it.
 */
public class CardsFilterActivity extends AppCompatActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.toolbar_title) TextView toolbarTitle;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cards_filter);

        // The binding searches the decor view, so the content view must be set first.
        ButterKnife.bind(this);

        toolbar.setNavigationOnClickListener(v -> finish());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }
}
