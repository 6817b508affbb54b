/*
 * Shows a delivery fee string passed in by the caller. start puts the string into the launch
 * Intent under a private key, and onCreate writes it into the text_delivery_fee view. When the
 * extra is absent, the view keeps the text from the layout.
 */
package jallevel.android.premiersoft.net.jallevel.view.order;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import jallevel.android.premiersoft.net.jallevel.R;

public class DeliveryFeeActivity extends AppCompatActivity {

    private final static String EXTRA_DELIVERY_FEE = "extra_delivery_fee";

    /**
     * The fee arrives as ready-made text; the activity displays it as given and never parses it.
     */
    public static void start(Context context, String deliveryFee) {
        context.startActivity(new Intent(context, DeliveryFeeActivity.class).putExtra(EXTRA_DELIVERY_FEE, deliveryFee));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_delivery_fee);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // hasExtra covers launches that bypass start. A null fee passed through start still counts
        // as present, and TextView shows null text as empty.
        if (getIntent().hasExtra(EXTRA_DELIVERY_FEE))
            ((TextView)findViewById(R.id.text_delivery_fee)).setText(getIntent().getStringExtra(EXTRA_DELIVERY_FEE));
    }
}
