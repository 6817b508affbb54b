/*
 * One host activity shows whatever fragment the caller names. Each start and startForResult
 * overload stores the fragment's class name under the key Fragment.class.getName(), adds any
 * Bundle and, if given, a theme resource to the Intent, then launches it from a Context, a
 * FragmentActivity or a Fragment. onCreate applies the theme, inflates the layout, creates the
 * named fragment with all Intent extras as its arguments and adds it to R.id.content.
 */
package jallevel.android.premiersoft.net.jallevel.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jallevel.android.premiersoft.net.jallevel.R;

public class GeneralActivity extends AppCompatActivity {
    /**
     * Key for an optional style resource; when it is absent, onCreate reads -1 and keeps the
     * default theme.
     */
    private static final String EXTRA_THEME = "extra_theme";

    public static void start(Context context, Class<? extends Fragment> fragment) {
        Intent intent = new Intent(context, GeneralActivity.class);
        intent.putExtra(Fragment.class.getName(), fragment.getName());
        context.startActivity(intent);
    }

    public static void start(Context context, Class<? extends Fragment> fragment, Bundle bundle) {
        Intent intent = new Intent(context, GeneralActivity.class);
        intent.putExtra(Fragment.class.getName(), fragment.getName());
        // putExtras merges the bundle into the Intent, so a bundle key equal to the class-name key
        // would replace the fragment name.
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void start(Context context, Class<? extends Fragment> fragment, Bundle bundle, @StyleRes int theme) {
        Intent intent = new Intent(context, GeneralActivity.class);
        intent.putExtra(Fragment.class.getName(), fragment.getName());
        intent.putExtras(bundle);
        intent.putExtra(EXTRA_THEME, theme);
        context.startActivity(intent);
    }

    /**
     * The request code goes to the calling Fragment's startActivityForResult.
     */
    public static void startForResult(Fragment caller, Class<? extends Fragment> fragment, int requestCode) {
        Intent intent = new Intent(caller.getContext(), GeneralActivity.class);
        intent.putExtra(Fragment.class.getName(), fragment.getName());
        caller.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(FragmentActivity activity, Class<? extends Fragment> fragment, int requestCode) {
        Intent intent = new Intent(activity, GeneralActivity.class);
        intent.putExtra(Fragment.class.getName(), fragment.getName());
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(FragmentActivity activity, Class<? extends Fragment> fragment, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, GeneralActivity.class);
        intent.putExtra(Fragment.class.getName(), fragment.getName());
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Fragment caller, Class<? extends Fragment> fragment, Bundle bundle, int requestCode) {
        Intent intent = new Intent(caller.getContext(), GeneralActivity.class);
        intent.putExtra(Fragment.class.getName(), fragment.getName());
        intent.putExtras(bundle);
        caller.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Fragment caller, Class<? extends Fragment> fragment, Bundle bundle, int requestCode, @StyleRes int theme) {
        Intent intent = new Intent(caller.getContext(), GeneralActivity.class);
        intent.putExtra(Fragment.class.getName(), fragment.getName());
        intent.putExtra(EXTRA_THEME, theme);
        // The bundle is merged after the theme here, so a bundle entry under EXTRA_THEME wins.
        intent.putExtras(bundle);
        caller.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // setTheme has to run before setContentView so the layout is inflated with that theme.
        int theme = getIntent().getIntExtra(EXTRA_THEME, -1);
        if (theme != -1) {
            setTheme(theme);
        }

        setContentView(R.layout.activity_general);

        // On recreation the fragment manager restores the fragment already added, so adding it
        // again only on first creation avoids a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(Fragment.class.getName()));
            // The fragment gets every Intent extra as its arguments, including the class-name
            // string and any theme value.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, fragment)
                    .commit();
        }
    }
}
