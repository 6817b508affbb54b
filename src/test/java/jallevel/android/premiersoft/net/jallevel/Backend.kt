package jallevel.android.premiersoft.net.jallevel

import android.os.Looper
import androidx.lifecycle.LiveData
import backend.StandInServer
import org.robolectric.Shadows.shadowOf

/**
 * The backend stand-in (stubs/backend) for the start command and the tests: started once and
 * named to ApiClient by the system property jallevel.api.url, which must be set before the app's
 * first request (ApiClient keeps its Retrofit). Once per Robolectric sandbox, that is per JVM for
 * tests of one configuration: each sandbox has its own classes, ApiClient's included. The port is
 * the system property backend.port, or a free one.
 */
object Backend {

    val server: StandInServer by lazy {
        StandInServer.start(Integer.getInteger("backend.port", 0)).also {
            System.setProperty("jallevel.api.url", it.url())
            println("[backend] stand-in listening on ${it.url()}")
        }
    }

    fun start(): StandInServer = server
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
