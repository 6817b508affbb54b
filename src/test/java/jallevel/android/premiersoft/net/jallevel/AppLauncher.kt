package jallevel.android.premiersoft.net.jallevel

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.annotation.experimental.LazyApplication
import kotlin.system.exitProcess

/**
 * The start command (tools/run-app.sh): runs the app under Robolectric from its launcher Activity
 * (or the one named as the first argument), with the backend stand-in, printing each screen as text
 * and taking commands from stdin (see README, "Start"). Not a test: surefire skips the name. The
 * Application is made lazily, so the backend is up and named to ApiClient before its onCreate.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppLauncher {

    @Test
    fun start() {
        val app = AppDriver().launch(System.getProperty("app.launcher"))
        print(app.screen())
        val console = System.console() != null
        val input = System.`in`.bufferedReader()
        while (app.activities.isNotEmpty()) {
            if (console) print("> ")
            val line = input.readLine() ?: break
            if (!console) println("> $line")
            if (line.isBlank()) continue
            if (!app.run(line)) break
            print(app.screen())
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            args.firstOrNull()?.let { System.setProperty("app.launcher", it) }
            val result = JUnitCore().run(AppLauncher::class.java)
            for (f in result.failures) {
                if (f.exception is IllegalStateException) System.err.println("error: ${f.exception.message}") else System.err.println(f.trace)
            }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
