package jallevel.android.premiersoft.net.jallevel

import android.os.Looper
import androidx.lifecycle.LiveData
import backend.StandInServer
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in once per JVM and points the app's ApiClient at it. */
object Backend {
    val server: StandInServer by lazy {
        StandInServer.start(0).also { System.setProperty("jallevel.api.url", it.url()) }
    }
}

/** Runs the main looper until the LiveData holds a value; background calls post their result there. */
fun <T> LiveData<T>.awaitValue(): T {
    observeForever { }
    val end = System.currentTimeMillis() + 10_000
    while (value == null && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return value ?: throw AssertionError("no value in 10 s")
}
