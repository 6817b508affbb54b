/*
 * Abstract application-scoped ViewModel base whose subclasses must take data from a non-null
 * Bundle and supply a separate follow-up hook.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public abstract class ParcelableViewModel extends AndroidViewModel
{
    public ParcelableViewModel(@NonNull Application application)
    {
        super(application);
    }

    /**
     * The non-null annotation means callers must pass a Bundle, even an empty one.
     */
    public abstract void onReceiveBundle(@NonNull Bundle bundle);
    public abstract void postReceiveBundle();
}
