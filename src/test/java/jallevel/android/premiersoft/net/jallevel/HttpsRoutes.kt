package jallevel.android.premiersoft.net.jallevel

import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler

/**
 * The network's part for the stand-ins of outside services (Facebook's sign-in, AWS): the libraries
 * ask for https://<their host>/..., which can't be had here, so a URL stream handler for https sends
 * a routed host's requests to its stand-in on 127.0.0.1, as plain http with the same path and
 * query. Any other https URL goes to the JDK's own handler. Installed once per JVM; the routes are
 * system properties (https.route.<domain> = the stand-in's URL, for the domain and its subdomains),
 * so every Robolectric sandbox shares them.
 */
object HttpsRoutes {

    fun route(domain: String, url: String) {
        System.setProperty("https.route.$domain", url)
        install()
    }

    @Synchronized
    private fun install() {
        if (System.getProperty("https.routes") != null) return
        // made before the factory, so it keeps the JDK's own handler for https
        val jdk = URL("https://localhost/")
        URL.setURLStreamHandlerFactory { protocol -> if (protocol == "https") Handler(jdk) else null }
        System.setProperty("https.routes", "installed")
    }

    private class Handler(private val jdk: URL) : URLStreamHandler() {
        override fun openConnection(u: URL): URLConnection {
            val target = generateSequence(u.host) { it.substringAfter('.', "").ifEmpty { null } }
                .firstNotNullOfOrNull { System.getProperty("https.route.$it") }
                ?: return URL(jdk, u.toExternalForm()).openConnection()
            return Routed(u, URL(target + u.file).openConnection() as HttpURLConnection)
        }
    }

    /**
     * A routed request made as Android's HttpURLConnection makes it: Facebook's SDK sets chunked
     * streaming on every request, which Android ignores for one with no body, while the JDK's
     * connection then refuses to read (or sends a GET as a POST). So streaming applies once a body
     * is written; the rest is the JDK's connection.
     */
    private class Routed(u: URL, private val c: HttpURLConnection) : HttpURLConnection(u) {
        private var chunk = -1
        override fun setChunkedStreamingMode(chunklen: Int) { chunk = chunklen }
        override fun getOutputStream(): OutputStream = c.apply { if (chunk >= 0) setChunkedStreamingMode(chunk) }.outputStream
        override fun setFixedLengthStreamingMode(contentLength: Int) = c.setFixedLengthStreamingMode(contentLength)
        override fun setFixedLengthStreamingMode(contentLength: Long) = c.setFixedLengthStreamingMode(contentLength)
        override fun setRequestMethod(method: String) = c.setRequestMethod(method)
        override fun getRequestMethod(): String = c.requestMethod
        override fun setRequestProperty(key: String, value: String?) = c.setRequestProperty(key, value)
        override fun addRequestProperty(key: String, value: String?) = c.addRequestProperty(key, value)
        override fun getRequestProperty(key: String): String? = c.getRequestProperty(key)
        override fun getRequestProperties(): Map<String, List<String>> = c.requestProperties
        override fun setDoOutput(dooutput: Boolean) = c.setDoOutput(dooutput)
        override fun getDoOutput() = c.doOutput
        override fun setDoInput(doinput: Boolean) = c.setDoInput(doinput)
        override fun setUseCaches(usecaches: Boolean) = c.setUseCaches(usecaches)
        override fun setConnectTimeout(timeout: Int) = c.setConnectTimeout(timeout)
        override fun setReadTimeout(timeout: Int) = c.setReadTimeout(timeout)
        override fun setInstanceFollowRedirects(followRedirects: Boolean) = c.setInstanceFollowRedirects(followRedirects)
        override fun connect() = c.connect()
        override fun disconnect() = c.disconnect()
        override fun usingProxy() = c.usingProxy()
        override fun getInputStream(): InputStream = c.inputStream
        override fun getErrorStream(): InputStream? = c.errorStream
        override fun getResponseCode() = c.responseCode
        override fun getResponseMessage(): String? = c.responseMessage
        override fun getHeaderField(name: String?): String? = c.getHeaderField(name)
        override fun getHeaderField(n: Int): String? = c.getHeaderField(n)
        override fun getHeaderFieldKey(n: Int): String? = c.getHeaderFieldKey(n)
        override fun getHeaderFields(): Map<String, List<String>> = c.headerFields
    }
}
