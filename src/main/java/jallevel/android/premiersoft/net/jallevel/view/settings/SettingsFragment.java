/*
 * Builds the settings menu and routes each tapped item to a screen, a mail chooser or a logout.
 * The list used depends on whether MainRepository holds an authenticated user. onViewCreated reads
 * the "count" argument, binds views, sets the status bar, fills enumSettings, and then passes the
 * list, a click handler and count to SettingsAdapter. A delayed task greets a signed-in user by
 * first name in tvUser. Logging out clears the authentication and the stored order data before
 * starting HomeActivity.
 */
package jallevel.android.premiersoft.net.jallevel.view.settings;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

import jallevel.android.premiersoft.net.jallevel.HomeActivity;
import jallevel.android.premiersoft.net.jallevel.R;
import jallevel.android.premiersoft.net.jallevel.model.EnumSetting;
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository;
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository;
import jallevel.android.premiersoft.net.jallevel.view.address.AddressActivity;
import jallevel.android.premiersoft.net.jallevel.view.adpters.SettingsAdapter;
import jallevel.android.premiersoft.net.jallevel.view.cupons.CouponsActivity;
import jallevel.android.premiersoft.net.jallevel.view.edit_data.InsertOrEditUserActivity;
import jallevel.android.premiersoft.net.jallevel.view.faq.FaqActivity;
import jallevel.android.premiersoft.net.jallevel.view.order.OrdersActivity;
import jallevel.android.premiersoft.net.jallevel.view.payment.ChoicePaymentActivity;
import jallevel.android.premiersoft.net.jallevel.view.profile.LoginChoiceActivity;
import jallevel.android.premiersoft.net.jallevel.view.restaurant.FavoriteRestaurantsActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment {

    private static final String TAG = "SettingsFragment";

    @BindView(R.id.rvRestaurantsFavorites)
    RecyclerView recyclerView;

    @BindView(R.id.imgSideMenu)
    ImageView imgSideMenu;

    @BindView(R.id.tvUser)
    TextView tvUser;

    /**
     * Holds the "count" argument that SettingsActivity puts in the bundle; Bundle.getInt gives 0
     * if the key is absent. It is only passed on to SettingsAdapter.
     */
    private int count = 0;
    /**
     * Filled once per onViewCreated by createMenu and shared with the adapter. Entries are
     * appended, never cleared, so rebuilding the view on the same instance repeats them.
     */
    private List<EnumSetting> enumSettings = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this,view);
        // Read after binding and before initRecyclerView, which needs the value when it builds the
        // adapter.
        count = getArguments().getInt("count");

        initStatusBarColorManager();
        // The menu must be filled before initRecyclerView hands enumSettings to the adapter.
        createMenu();
        initRecyclerView(count);
        initButtonNavigation();

        tvUser.setVisibility(View.VISIBLE);

        // Greets the user by first name after a short delay
        new Handler().postDelayed(() -> {
            // Runs about 100 ms later on the looper of the thread that created the Handler, which
            // is the main thread here. If no user is authenticated by then, tvUser keeps whatever
            // text the layout gives it.
            if (isUserExist()) {
                tvUser.setText("Oi, " + MainRepository.get().getAuthentication().getUser().getFirstName() + "!");
                Log.i("Settings->", MainRepository.get().getAuthentication().getUser().getFirstName());
            }
        }, 100);
    }

    private void initButtonNavigation(){
        imgSideMenu.setOnClickListener(view -> finishActivity());
    }

    private void finishActivity(){
        if (getActivity() != null) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }


    /**
     * The guest or user menu is chosen only when the view is created. Signing in or out afterwards
     * does not rebuild the list until onViewCreated runs again.
     */
    private void createMenu(){
        if (isUserExist())
            createUserMenu();
        else
            createMenuWithoutUser();
    }


    /**
     * The guest menu starts with SIGN_IN_OR_REGISTER and is the only one holding WARING and
     * FORM_OF_PAYMENT.
     */
    private void createMenuWithoutUser(){

        enumSettings.add(EnumSetting.SIGN_IN_OR_REGISTER);

        enumSettings.add(EnumSetting.FAVORITES);
        enumSettings.add(EnumSetting.ORDER);
        enumSettings.add(EnumSetting.ADD_CREDIT_CARD);
        enumSettings.add(EnumSetting.WARING);
        enumSettings.add(EnumSetting.COUPONS);
        enumSettings.add(EnumSetting.FORM_OF_PAYMENT);
        enumSettings.add(EnumSetting.SETTINGS);
        enumSettings.add(EnumSetting.SUGGEST_RESTAURANT);
        enumSettings.add(EnumSetting.HELP);
    }



    /**
     * The signed-in menu opens with EDIT_DATA and ADDRESS and ends with EXIT_ACCOUNT. It has no
     * sign-in entry.
     */
    private void createUserMenu(){

        enumSettings.add(EnumSetting.EDIT_DATA);
        enumSettings.add(EnumSetting.ADDRESS);

        enumSettings.add(EnumSetting.ORDER);
        enumSettings.add(EnumSetting.ADD_CREDIT_CARD);
        enumSettings.add(EnumSetting.FAVORITES);
        enumSettings.add(EnumSetting.COUPONS);

        enumSettings.add(EnumSetting.SETTINGS);
        enumSettings.add(EnumSetting.SUGGEST_RESTAURANT);
        enumSettings.add(EnumSetting.HELP);
        enumSettings.add(EnumSetting.EXIT_ACCOUNT);
    }

    /**
     * Returns true only when both the authentication and its user are non-null. The greeting
     * depends on this check so that getFirstName is never reached through a null.
     */
    private boolean isUserExist(){

        if (MainRepository.get().getAuthentication() != null &&
                MainRepository.get().getAuthentication().getUser() != null)
            return true;
        else
            return false;
    }

    private void initStatusBarColorManager() {
        if (getActivity() != null) {
            StatusBarColorManager statusBarColorManager = new StatusBarColorManager(getActivity());
            statusBarColorManager.setStatusBarColor(Color.WHITE, false, false);
            statusBarColorManager.setLightStatusBar(true);
        }
    }


    /**
     * count is passed through unchanged as the third argument of SettingsAdapter.
     */
    private void initRecyclerView(int count) {
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setAdapter(new SettingsAdapter(enumSettings, enumSetting -> {
            switch (enumSetting) {
                case SIGN_IN_OR_REGISTER:
                    startActivity(new Intent(getContext(), LoginChoiceActivity.class));
                    break;
                case SUGGEST_RESTAURANT:
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    // Builds a mailto URI with an encoded subject and an empty body. ACTION_SENDTO
                    // with a mailto scheme narrows the chooser to apps that handle email.
                    intent.setData(Uri.parse("mailto:" + Uri.encode("contact@mail.example") + "?subject=" +
                            Uri.encode("Sugestão de restaurante.") + "&body=" + Uri.encode("")));
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                    break;
                case FAVORITES:
                    startActivity(new Intent(getContext(), FavoriteRestaurantsActivity.class));
                    break;
                case COUPONS:
                    startActivity(new Intent(getContext(), CouponsActivity.class));
                    break;
                case ORDER:
                    startActivity(new Intent(getContext(), OrdersActivity.class));
                    break;
                case ADD_CREDIT_CARD:
                    // ChoicePaymentActivity supplies the intent through its companion helper,
                    // while most other entries build an explicit Intent here.
                    startActivity(ChoicePaymentActivity.Companion.createMyCreditCards(getContext()));
                    break;
                case SETTINGS:
                    AboutVersionActivity.Companion.start(getContext());
                    break;
                case HELP:
                    startActivity(new Intent(getContext(), FaqActivity.class));
                    break; case ADDRESS:
                    startActivity(new Intent(getContext(), AddressActivity.class));
                    break;
                case EDIT_DATA:
                    callSettings();
                    break;
                case EXIT_ACCOUNT:
                    // Logging out clears the authentication first, then the delivery address,
                    // pending order and coupon held by SendOrderRepository, and only then opens
                    // the home screen.
                    MainRepository.get().clearAuthentication();
                    MainRepository.get().clearAuthentication();

                    SendOrderRepository.clearAddressDelivery();
                    SendOrderRepository.clearSendOrder();
                    SendOrderRepository.clearCoupon();

                    HomeActivity.Companion.start(getContext());
                    break;
                // Entries with no case of their own reach this branch and are only logged; in the
                // guest menu that applies to WARING and FORM_OF_PAYMENT.
                default:
                    Log.e(TAG, "Invalid enum option");
                    break;
            }
        }, count));

        // Refreshes the list against the adapter's data, which createMenu filled before the
        // adapter was created.
        recyclerView.getAdapter().notifyDataSetChanged();
    }


    /**
     * Hands the current authentication object to the edit screen. It is reached only from
     * EDIT_DATA, which appears only in the signed-in menu.
     */
    private void callSettings() {
        InsertOrEditUserActivity.Companion.start(getContext(),MainRepository.get().getAuthentication());
    }

}
