package jallevel.android.premiersoft.net.jallevel

import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.textfield.TextInputLayout
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.time.Duration
import java.util.WeakHashMap
import kotlin.math.abs

/**
 * Drives the app under Robolectric as a user would, for the start command (AppLauncher) and tests:
 * starts an Activity with the backend stand-in up, follows the Activities the app starts and their
 * results, prints the screen as text, clicks, types, goes back, answers dialogs. Needs
 * @LooperMode(PAUSED); shot needs @GraphicsMode(NATIVE). A view is named by its id's entry name,
 * else by its text or content description. Actions settle the app before they return.
 */
class AppDriver(private val out: PrintStream = System.out) {

    private class Entry(val controller: ActivityController<out Activity>, val caller: Entry?, val requestCode: Int, val request: Intent?) {
        val activity: Activity get() = controller.get()
        var resumed = true
    }

    private val stack = ArrayList<Entry>()
    private val loaded = WeakHashMap<WebView, String>()
    private var toasts = 0
    private var lastStep = System.currentTimeMillis()
    private val appActivities by lazy { app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!.map { it.name } }

    /** Intents for other apps (call, mail, browser...): printed, not opened. */
    val outsideIntents = ArrayList<Intent>()
    val app get() = RuntimeEnvironment.getApplication()!!
    val activities get() = stack.map { it.activity }
    val top get() = stack.lastOrNull()?.activity ?: error("the app is closed")

    /** Starts the backend (and the other stand-ins), the Application, Play services' stand-in, then [activity] (class name or ".Name"; default: the manifest's launcher). */
    fun launch(activity: String? = null, intent: Intent? = null): AppDriver {
        Backend.start()
        out.println("application: ${app.javaClass.name}")
        // Android grants the normal permission INTERNET at install, and starts the manifest's
        // content providers with the app (Facebook's sets up its SDK); the device has Play services
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET)
        PlayServices.install(app)
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority)
        }
        val name = (activity ?: app.packageManager.getLaunchIntentForPackage(app.packageName)?.component?.className
            ?: error("the manifest names no launcher")).let { if (it.startsWith(".")) app.packageName + it else it }
        val cls = try { Class.forName(name).asSubclass(Activity::class.java) } catch (e: Throwable) {
            throw IllegalStateException("the launcher Activity $name can't be loaded ($e): is it compiled?")
        }
        out.println("launcher: $name")
        stack += Entry(Robolectric.buildActivity(cls, intent).setup(), null, -1, null)
        settle()
        return this
    }

    /** Runs one command line (README, "Start"); false for quit. Errors are printed, not thrown. */
    fun run(line: String): Boolean {
        val w = line.trim().split(Regex("\\s+"))
        val rest = line.trim().substringAfter(' ', "").trim()
        try {
            when (w[0]) {
                "quit" -> return false
                "click" -> if (w.size in 3..4 && w[2].toIntOrNull() != null && isList(w[1])) clickRow(w[1], w[2].toInt(), w.getOrNull(3)) else click(rest)
                "type" -> if (w.size >= 4 && w[2].toIntOrNull() != null && isList(w[1])) type(w[3], line.trim().split(Regex("\\s+"), 5).getOrElse(4) { "" }, row(w[1], w[2].toInt()))
                    else type(w[1], rest.substringAfter(' ', ""))
                "enter" -> enter(rest)
                "back" -> back()
                "up" -> up()
                "dialog" -> dialog(rest)
                "facebook" -> System.setProperty("facebook.person", rest)
                "rotate" -> rotate()
                "grant" -> shadowOf(app).grantPermissions(*w.drop(1).map { if ('.' in it) it else "android.permission.$it" }.toTypedArray())
                "wait" -> settle(1000, 5000)
                "shot" -> shot(File(rest)).also { out.println("shot: ${File(rest).absolutePath}") }
                "dump" -> settle()
                else -> out.println("unknown command: ${w[0]} (click, type, enter, back, up, dialog, rotate, grant, facebook, wait, shot, dump, quit)")
            }
        } catch (e: Throwable) {
            report(e)
            settle()
        }
        return true
    }

    fun click(name: String) = act { tap(view(name)) }

    /** Clicks row [row] of the list [list] (scrolled to it), or the view [child] in that row. */
    fun clickRow(list: String, row: Int, child: String? = null) = act {
        val r = row(list, row)
        tap(if (child != null) view(child, r) else if (r.isClickable || r.parent is AdapterView<*>) r else all(r).firstOrNull { it.isClickable } ?: r)
    }

    /** Sets an EditText's text (its TextWatchers fire), a RatingBar's rating, a SeekBar's progress; [within] a list row. */
    fun type(name: String, text: String, within: View? = null) = act {
        when (val v = view(name, within)) {
            is RatingBar -> v.rating = text.toFloat()
            is ProgressBar -> v.progress = text.toInt()
            is TextView -> v.text = text
            else -> error("$name takes no text")
        }
    }

    /** The keyboard's action key (done, search...) on a text field. */
    fun enter(name: String) = act {
        val v = view(name) as TextView
        v.onEditorAction((v.imeOptions and EditorInfo.IME_MASK_ACTION).takeIf { it > 1 } ?: EditorInfo.IME_ACTION_DONE)
    }

    /** Closes the open dialog, or else goes back from the top Activity. */
    fun back() = act { dialogs().lastOrNull()?.onBackPressed() ?: top.onBackPressed() }

    /** The toolbar's navigation (up) button. */
    fun up() = act {
        val bar = all(top.window.decorView).firstOrNull { it is Toolbar || it is android.widget.Toolbar } as ViewGroup? ?: error("no toolbar")
        (shown(bar).firstOrNull { it is ImageButton } ?: error("no up button")).performClick()
    }

    /** Pulls the list [name] (a SwipeRefreshLayout) down: its spinner turns and its listener runs, as the gesture does. */
    fun pull(name: String) = act {
        val swipe = view(name) as SwipeRefreshLayout
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Turns the device: the top Activity is made again, with its saved state and view models, as on a configuration change. */
    fun rotate() = act { stack.last().controller.recreate() }

    /** Clicks the button (or any text) [text] in the open dialog or bottom sheet. */
    fun dialog(text: String) = act {
        val d = dialogs().lastOrNull() ?: error("no dialog open")
        tap(all(d.window!!.decorView).firstOrNull { (it as? TextView)?.text?.toString().equals(text, true) } ?: error("no \"$text\" in the dialog"))
    }

    /** Scrolls the list [list] to [row] and returns that row's view. */
    fun row(list: String, row: Int): View {
        val l = view(list)
        if (l is RecyclerView) l.scrollToPosition(row) else (l as? AdapterView<*> ?: error("$list is not a list")).setSelection(row)
        settle(100, 1000)
        return (if (l is RecyclerView) l.findViewHolderForAdapterPosition(row)?.itemView
        else (l as AdapterView<*>).getChildAt(row - l.firstVisiblePosition)) ?: error("$list has no row $row")
    }

    /** The first shown view, open dialogs first, whose id name, else text or description, is [name]. */
    fun view(name: String, within: View? = null): View {
        val views = (within?.let { listOf(it) } ?: (dialogs().reversed().map { it.window!!.decorView } + top.window.decorView)).flatMap { all(it) }
        return views.firstOrNull { idName(it) == name }
            ?: views.firstOrNull { (it as? TextView)?.text?.toString().equals(name, true) || it.contentDescription?.toString().equals(name, true) }
            ?: throw NoSuchElementException("no view \"$name\" on the screen")
    }

    fun text(name: String) = (view(name) as TextView).text.toString()

    /** The top Activity's open dialogs, oldest first. */
    fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing && owner(it.context) === stack.lastOrNull()?.activity }

    /** Runs the main looper, its clock kept with real time, until the screen holds for [quietMs] ([capMs] at most). */
    fun settle(quietMs: Long = 300, capMs: Long = 2000) {
        val end = System.currentTimeMillis() + capMs
        var last: String? = null
        var since = 0L
        while (true) {
            step()
            val now = System.currentTimeMillis()
            val screen = render(false)
            if (screen != last) { last = screen; since = now } else if (now - since >= quietMs) return
            if (now >= end) return
            Thread.sleep(20)
        }
    }

    /** Settles until [done] holds ([capMs] at most); whether it did. */
    fun waitFor(capMs: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + capMs
        while (!done()) {
            if (System.currentTimeMillis() > end) return false
            settle(100, 200)
        }
        return true
    }

    /** The screen as text: the top Activity, its shown views, open dialogs, a new toast. */
    fun screen() = render(true)

    /** A PNG of the top Activity's window, open dialogs drawn over it. */
    fun shot(file: File) {
        val root = top.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        for (v in dialogs().map { it.window!!.decorView }) {
            canvas.drawColor(0x80000000.toInt())
            canvas.save()
            canvas.translate((bitmap.width - v.width) / 2f, (bitmap.height - v.height) / 2f)
            v.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun act(action: () -> Unit): AppDriver {
        action()
        settle()
        return this
    }

    private fun isList(name: String) = runCatching { view(name) }.getOrNull().let { it is RecyclerView || it is AdapterView<*> }

    private fun step() {
        val now = System.currentTimeMillis()
        guard { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((now - lastStep).coerceIn(0, 200))) }
        lastStep = now
        // a ViewPager moves to its new page as Android draws frames; nothing draws here
        stack.lastOrNull()?.let { e -> guard { all(e.activity.window.decorView).filterIsInstance<ViewPager>().forEach { it.computeScroll() } } }
        var rounds = 0
        while (rounds++ < 20 && follow()) guard { shadowOf(Looper.getMainLooper()).idle() }
        stack.lastOrNull()?.let { guard { browse() } }
    }

    /** As a browser would, a WebView on the screen loads its new URL (WebView shows no page here). */
    private fun browse() {
        val roots = dialogs().map { it.window!!.decorView } + top.window.decorView
        for (w in roots.flatMap { webViews(it) }) {
            val url = shadowOf(w).lastLoadedUrl
            if (url != null && loaded[w] != url) {
                loaded[w] = url
                load(w, url)
            }
        }
    }

    /**
     * Fetches [start], following the server's redirects; where one leaves http(s) (an app's redirect
     * URI), the WebView's client gets it, as on a device; else the page has finished.
     */
    private fun load(w: WebView, start: String) {
        val client = shadowOf(w).webViewClient ?: return
        var url = start
        client.onPageStarted(w, url, null)
        repeat(10) {
            val c = URL(url).openConnection() as HttpURLConnection
            c.instanceFollowRedirects = false
            val next = if (c.responseCode in 300..399) c.getHeaderField("Location")?.let { URI(url).resolve(it).toString() } else null
            c.disconnect()
            when {
                next == null -> return client.onPageFinished(w, url)
                !next.startsWith("http:") && !next.startsWith("https:") -> { client.shouldOverrideUrlLoading(w, next); return }
                else -> url = next
            }
        }
    }

    /** WebViews in [v], shown or not (a page shows once loaded). */
    private fun webViews(v: View): List<WebView> = if (v is WebView) listOf(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { webViews(g.getChildAt(it)) } } ?: emptyList()

    /** Opens the Activities the app started, closes the finished ones and returns their results. */
    private fun follow(): Boolean {
        val caller = stack.lastOrNull() ?: return false
        val shadow = shadowOf(caller.activity)
        val started = generateSequence { shadow.nextStartedActivityForResult }.toList().reversed()
        while (shadow.nextStartedActivity != null) Unit
        for (s in started) start(s.intent, caller, s.requestCode)
        val finished = stack.filter { it.activity.isFinishing }.reversed()
        finished.forEach(::finish)
        return started.isNotEmpty() || finished.isNotEmpty()
    }

    private fun start(intent: Intent, caller: Entry, requestCode: Int) {
        val name = intent.component?.className
        if (name == null || name !in appActivities) {
            outsideIntents += intent
            val extras = intent.extras?.let { b -> b.keySet().joinToString(", ", " {", "}") { "$it=${b.get(it)}" } } ?: ""
            return out.println("outside intent: ${intent.action} ${intent.dataString ?: ""}$extras")
        }
        val cls = try { Class.forName(name).asSubclass(Activity::class.java) } catch (e: Throwable) {
            return out.println("can't start $name: $e")
        }
        val below = stack.last()
        if (below.resumed) guard { below.controller.pause().stop(); below.resumed = false }
        // as Android does, an Activity started for a result knows its caller (callingActivity)
        guard { stack += Entry(Robolectric.buildActivity(cls, parcelled(intent)).also { c ->
            if (requestCode >= 0) shadowOf(c.get()).setCallingActivity(caller.activity.componentName)
        }.setup(), caller, requestCode, intent) }
        if (stack.last() === below) guard { below.controller.restart().resume(); below.resumed = true }
    }

    private fun finish(e: Entry) {
        val wasTop = e === stack.last()
        stack.remove(e)
        if (e.resumed) guard { e.controller.pause() }
        val back = stack.lastOrNull()?.takeIf { wasTop && !it.resumed }
        back?.let { guard { it.controller.restart() } }
        // to whoever asked, as Robolectric recorded it: the Activity, a fragment (its index in the code's high bits), a view
        if (e.requestCode >= 0 && e.caller in stack) guard {
            shadowOf(e.caller!!.activity).receiveResult(e.request, shadowOf(e.activity).resultCode, shadowOf(e.activity).resultIntent?.let(::parcelled))
        }
        back?.let { guard { it.controller.resume() }; it.resumed = true }
        guard { (if (e.resumed) e.controller.stop() else e.controller).destroy() }
        if (stack.isEmpty()) out.println("the app's last Activity finished: the app is closed")
    }

    /** As Android hands an Intent to another Activity: parcelled, so its extras arrive as copies. */
    private fun parcelled(intent: Intent): Intent {
        val p = Parcel.obtain()
        try {
            intent.writeToParcel(p, 0)
            p.setDataPosition(0)
            return Intent.CREATOR.createFromParcel(p).apply { setExtrasClassLoader(app.classLoader) }
        } finally {
            p.recycle()
        }
    }

    private fun render(mark: Boolean): String = buildString {
        val t = stack.lastOrNull()?.activity ?: return "(no Activity: the app is closed)\n"
        append("== ${t.javaClass.simpleName} ==")
        if (stack.size > 1) append("  (stack: ${activities.joinToString(" > ") { it.javaClass.simpleName }})")
        append('\n')
        dump(t.window.decorView, 1)
        for (d in dialogs()) {
            append("dialog ${d.javaClass.simpleName}:\n")
            dump(d.window!!.decorView, 1)
        }
        val n = ShadowToast.shownToastCount()
        if (n > toasts) append("toast: ${q(ShadowToast.getTextOfLatestToast() ?: "")}\n")
        if (mark) toasts = n
    }

    /** A line per shown view, but for layout containers with no id, text or state; list rows by index. */
    private fun StringBuilder.dump(v: View, depth: Int, label: String = "") {
        val id = idName(v)
        val props = props(v)
        var d = depth
        if (v !is ViewGroup || label.isNotEmpty() || props.isNotEmpty() || (id != null && id !in DECOR)) {
            append("  ".repeat(depth)).append(label).append(if (id != null) "#$id " else "")
            append(v.javaClass.simpleName.ifEmpty { v.javaClass.superclass.simpleName }).append(props).append('\n')
            d++
        }
        if (v is ViewGroup) for (c in shown(v)) dump(c, d, when (v) {
            is RecyclerView -> "[${v.getChildAdapterPosition(c)}] "
            is AdapterView<*> -> "[${v.getPositionForView(c)}] "
            else -> ""
        })
    }

    private fun props(v: View) = buildString {
        if (v is TextView) {
            if (!v.text.isNullOrEmpty()) append(" ${q(v.text)}") else if (!v.hint.isNullOrEmpty()) append(" hint=${q(v.hint)}")
            v.error?.let { append(" error=${q(it)}") }
        }
        if (v is TextInputLayout) {
            v.hint?.let { append(" hint=${q(it)}") }
            v.error?.let { append(" error=${q(it)}") }
        }
        if (v is CompoundButton && v.isChecked) append(" checked")
        if (v is RatingBar) append(" rating=${v.rating}") else if (v is ProgressBar && !v.isIndeterminate) append(" progress=${v.progress}")
        if (v !is TextView && !v.contentDescription.isNullOrEmpty()) append(" desc=${q(v.contentDescription)}")
        if (!v.isEnabled) append(" enabled=false")
        if (v.isSelected) append(" selected")
        if (v.isActivated) append(" activated")
        if (v is WebView) shadowOf(v).lastLoadedUrl?.let { append(" url=${q(it)}") }
        if (v is RecyclerView) append(" (${v.adapter?.itemCount ?: 0} rows)")
        if (v is AdapterView<*>) append(" (${v.count} rows)")
    }

    /** Shown children: of a ViewPager, the current page only. */
    private fun shown(g: ViewGroup) = (0 until g.childCount).map { g.getChildAt(it) }
        .filter { it.visibility == View.VISIBLE && (g !is ViewPager || abs(it.left - g.scrollX) < g.width / 2) }

    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { shown(it).flatMap(::all) } ?: emptyList())

    private fun idName(v: View) = if (v.id == View.NO_ID) null else try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { null }

    /** A tap: the nearest clickable view from [v] up (in a ListView: an item click), focused first as a touch would; none if disabled. */
    private fun tap(v: View) {
        var c = v
        while (!c.isClickable) {
            val p = c.parent as? View ?: break
            if (p is AdapterView<*>) return p.getPositionForView(c).let { p.performItemClick(c, it, p.getItemIdAtPosition(it)); Unit }
            c = p
        }
        if (!c.isClickable) c = v
        // a disabled view takes the touch and does nothing
        check(c.isEnabled) { "${idName(c) ?: c.javaClass.simpleName} is disabled" }
        if (c.isFocusableInTouchMode) c.requestFocus()
        c.performClick()
    }

    private fun owner(c: Context?): Activity? = c as? Activity ?: (c as? ContextWrapper)?.let { owner(it.baseContext) }

    private fun q(s: CharSequence) = "\"" + s.toString().replace("\n", "\\n").let { if (it.length > 120) it.take(117) + "..." else it } + "\""

    private inline fun guard(action: () -> Unit) = try { action() } catch (e: Throwable) { report(e) }

    /** The error, with the app's own lines of its stack and causes. */
    private fun report(e: Throwable) {
        out.println("error: $e")
        var c: Throwable? = e
        while (c != null) {
            if (c !== e) out.println("  caused by: $c")
            c.stackTrace.filter { it.className.startsWith("jallevel.") && it.fileName !in OWN }.take(5).forEach { out.println("    at $it") }
            c = c.cause?.takeIf { it !== c }
        }
    }

    private companion object {
        val OWN = setOf("AppDriver.kt", "AppLauncher.kt")
        /** Window decor containers: no line of their own. */
        val DECOR = setOf("content", "action_bar_root", "decor_content_parent", "action_bar_container", "statusBarBackground", "navigationBarBackground")
    }
}
