/*
 * Offers options for one shopping-cart item and returns the choice to the activity that started it
 * for a result. The title view and the clicks on the background container and three option buttons
 * are bound through ButterKnife to onClick. onClick either closes with no result or sets RESULT_OK
 * with EXTRA_OPTION holding one of the OPTION constants, then finishes.
 */
package jallevel.android.premiersoft.net.jallevel.view.order;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import jallevel.android.premiersoft.net.jallevel.R;

public class ShoppingCartOptionsActivity extends AppCompatActivity {

    /**
     * The result Intent carries the chosen option as an int under this key. When the result is
     * canceled there is no Intent, so callers must check the result code before reading it.
     */
    public static final String EXTRA_OPTION = "extra_option";
    public static final int OPTION_EDIT_ITEM = 1,
            OPTION_EDIT_OBSERVATION = 2,
            OPTION_REMOVE_ITEM = 3;

    @BindView(R.id.text_title) TextView text_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shopping_cart_options);

        // Binding has to follow setContentView because the views it looks up come from that
        // layout.
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @OnClick({R.id.container, R.id.button_edit_item, R.id.button_edit_observation, R.id.button_remove_item})
    void onClick(View view) {
        // Only the four ids listed in @OnClick are wired to this method, so no other view reaches
        // this switch.
        switch (view.getId()) {
            case R.id.container:
                // Closing from the container sets no result here, so the caller gets
                // RESULT_CANCELED.
                finish();
                break;
            case R.id.button_edit_item:
                // setResult does not close the activity. The result reaches the caller only when
                // the activity finishes, so each option finishes it.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_OPTION, OPTION_EDIT_ITEM));
                finish();
                break;
            case R.id.button_edit_observation:
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_OPTION, OPTION_EDIT_OBSERVATION));
                finish();
                break;
            case R.id.button_remove_item:
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_OPTION, OPTION_REMOVE_ITEM));
                finish();
                break;
        }
    }
}
