// Stand-in for the app's content/analytics server (the real one can't be had): serves stubs/data
// on loopback with the JDK's HttpServer and keeps each body POSTed to /analytics.
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections

class StubServer(private val dataDir: File = File("stubs/data")) : Closeable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
    val baseUrl: String = "http://127.0.0.1:${server.address.port}"
    val received: MutableList<String> = Collections.synchronizedList(mutableListOf())

    init {
        server.createContext("/") { ex ->
            try {
                handle(ex)
            } finally {
                ex.close()
            }
        }
    }

    fun start(): StubServer = apply { server.start() }

    override fun close() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val get = ex.requestMethod == "GET"
        when {
            get && path == "/countries" -> file(ex, File(dataDir, "countries.json"))
            get && path == "/content" -> {
                val country = query(ex)["country"].orEmpty()
                if (country.matches(Regex("[A-Za-z_-]+"))) file(ex, File(dataDir, "content/$country.json"))
                else notFound(ex)
            }
            get && path.startsWith("/files/") -> {
                val name = path.removePrefix("/files/")
                if (name.isNotEmpty() && '/' !in name && !name.startsWith(".")) file(ex, File(dataDir, "files/$name"))
                else notFound(ex)
            }
            ex.requestMethod == "POST" && path == "/analytics" -> {
                received.add(ex.requestBody.readBytes().toString(Charsets.UTF_8))
                send(ex, 200, """{"status":"ok"}""".toByteArray(), "application/json; charset=utf-8")
            }
            else -> notFound(ex)
        }
    }

    private fun notFound(ex: HttpExchange) = send(ex, 404, "not found".toByteArray(), "text/plain")

    private fun query(ex: HttpExchange): Map<String, String> =
        (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun file(ex: HttpExchange, f: File) {
        if (!f.isFile) return notFound(ex)
        when (f.extension) {
            "json" -> send(ex, 200, f.readText().replace("{base}", baseUrl).toByteArray(), "application/json; charset=utf-8")
            "wav" -> send(ex, 200, f.readBytes(), "audio/wav")
            "png" -> send(ex, 200, f.readBytes(), "image/png")
            else -> send(ex, 200, f.readBytes(), "application/octet-stream")
        }
    }

    private fun send(ex: HttpExchange, code: Int, body: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.write(body)
    }
}
