package jallevel.android.premiersoft.net.jallevel.view.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import jallevel.android.premiersoft.net.jallevel.R;

public class SettingsActivity  extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        // The launching intent must carry "count" as an Integer extra; it is passed on unchanged
        // to SettingsFragment.
        int count = (int) getIntent().getExtras().get("count");

        Bundle args = new Bundle();
        args.putInt("count", count);

        SettingsFragment frag = new SettingsFragment();
        frag.setArguments(args);
        // The fragment is placed in R.id.content of the inflated layout. After recreation the
        // fragment manager restores it itself, so adding it again would duplicate it.
        if (savedInstanceState == null) this.getSupportFragmentManager().beginTransaction().add(R.id.content, frag).commit();
    }
}
