package jallevel.android.premiersoft.net.jallevel

import android.os.Looper
import androidx.lifecycle.LiveData
import aws.AwsStandIn
import backend.StandInServer
import com.sun.net.httpserver.HttpServer
import facebook.FacebookStandIn
import jallevel.android.premiersoft.net.jallevel.network.ApiClient
import org.robolectric.Shadows.shadowOf

/**
 * The backend stand-in (stubs/backend) for the start command and the tests: started once and
 * named to ApiClient by the system property jallevel.api.url, which must be set before the app's
 * first request (ApiClient keeps its Retrofit). With it start the stand-ins for Facebook's sign-in
 * (stubs/facebook) and AWS's Cognito and SNS (stubs/aws), their hosts routed to them (HttpsRoutes).
 * Once per Robolectric sandbox, that is per JVM for tests of one configuration: each sandbox has
 * its own classes, ApiClient's included. The port is the system property backend.port, or a free one.
 */
object Backend {

    val server: StandInServer by lazy {
        StandInServer.start(Integer.getInteger("backend.port", 0)).also {
            System.setProperty("jallevel.api.url", it.url())
            println("[backend] stand-in listening on ${it.url()}")
        }
    }

    private val facebook: FacebookStandIn by lazy {
        FacebookStandIn.start(0).also { HttpsRoutes.route("facebook.com", it.url()) }
    }

    val aws: AwsStandIn by lazy {
        AwsStandIn.start(0).also { HttpsRoutes.route("amazonaws.com", it.url()) }
    }

    fun start(): StandInServer = server.also { facebook; aws }

    /** Runs [block] while the stand-in answers [path] and what lies below it as a failing server does: 500, no body. */
    fun failing(path: String, block: () -> Unit) {
        val http = StandInServer::class.java.getDeclaredField("http").apply { isAccessible = true }.get(server) as HttpServer
        http.createContext(path) { it.sendResponseHeaders(500, -1); it.close() }
        try { block() } finally { http.removeContext(path) }
    }

    /**
     * Runs [block] with the network down for the app: ApiClient, made again, points at a closed
     * port, so its requests fail to connect; then it points at the stand-in again.
     */
    fun <T> offline(block: () -> T): T {
        val retrofit = ApiClient::class.java.getDeclaredField("retrofit").apply { isAccessible = true }
        System.setProperty("jallevel.api.url", "http://127.0.0.1:1/")
        retrofit.set(null, null)
        try {
            return block()
        } finally {
            System.setProperty("jallevel.api.url", server.url())
            retrofit.set(null, null)
        }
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
