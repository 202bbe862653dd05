// Stand-in for the app's backend server (a stand-in, not the real server): HTTPS listener, routing, request parsing.
package stub.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsParameters
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/** One uploaded file part of a multipart request. */
class Upload(val fileName: String, val contentType: String, val bytes: ByteArray)

/** Fields of a form or multipart request; missing fields read as "". */
class Params(val fields: Map<String, String>, val files: Map<String, Upload>) {
    operator fun get(name: String): String = fields[name] ?: ""
}

/** A reply: a status code and either a JSON text (with "{base}" tokens) or raw bytes. */
class Reply(val code: Int, val json: String? = null, val bytes: ByteArray? = null, val type: String = "application/json; charset=utf-8")

class BackendServer(private val requestedPort: Int = 0) {
    private var server: HttpsServer? = null
    private var pool: ExecutorService? = null
    private val dataDir = File(System.getProperty("backend.data", "stubs/backend/data"))
    private val keyStoreFile = File(System.getProperty("backend.keystore", "stubs/backend/localhost.p12"))
    private lateinit var store: Store

    /** Every api call (api/NAME.php) received, in order: the script's name ("ads") and its fields (tests read what reached the server). */
    val apiCalls = java.util.concurrent.CopyOnWriteArrayList<Pair<String, Map<String, String>>>()

    /** The bound port once started (the requested one before). */
    val port: Int get() = server?.address?.port ?: requestedPort
    val baseUrl: String get() = "https://localhost:$port/firebase/"

    fun start(): BackendServer {
        store = Store(dataDir)
        val pass = "changeit".toCharArray()
        val ks = KeyStore.getInstance("PKCS12")
        FileInputStream(keyStoreFile).use { ks.load(it, pass) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(ks, pass)
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(kmf.keyManagers, null, null)
        val s = HttpsServer.create(InetSocketAddress(requestedPort), 0)
        // TLS 1.2 must stay enabled: the app's OkHttp client allows nothing else.
        s.httpsConfigurator = object : HttpsConfigurator(ssl) {
            override fun configure(params: HttpsParameters) {
                val p = ssl.defaultSSLParameters
                p.protocols = arrayOf("TLSv1.3", "TLSv1.2")
                params.setSSLParameters(p)
            }
        }
        s.createContext("/") { ex -> handle(ex) }
        pool = Executors.newCachedThreadPool().also { s.executor = it }
        s.start()
        server = s
        return this
    }

    /** How often a counted action has reached the server (see [Store.counted]). */
    fun counted(key: String): Int = store.counted(key)

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val reply = try { route(ex) } catch (e: Exception) { e.printStackTrace(); Store.error(500, "Server error: ${e.message}") }
        // Image URLs in data and state are written as "{base}images/..." and resolved against the request's host here.
        val base = "https://${ex.requestHeaders.getFirst("Host") ?: "localhost:$port"}/firebase/"
        val body = reply.bytes ?: reply.json!!.replace("{base}", base).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun route(ex: HttpExchange): Reply {
        val path = URLDecoder.decode(ex.requestURI.rawPath, "UTF-8")
        if (!path.startsWith("/firebase/")) return Store.error(404, "Not found")
        val rest = path.removePrefix("/firebase/")
        val name = rest.substringAfter('/')
        val safe = name.matches(Regex("[A-Za-z0-9._-]+"))
        return when {
            rest.startsWith("json/") && safe -> store.json(name)
            rest.startsWith("images/") && safe -> {
                val f = File(dataDir, "images/$name")
                if (f.isFile) Reply(200, bytes = f.readBytes(), type = "image/png") else Store.error(404, "No image $name")
            }
            rest.startsWith("uploads/") && safe -> store.upload(name)
            rest.startsWith("api/") && ex.requestMethod == "POST" -> readParams(ex).let {
                apiCalls.add(name.removeSuffix(".php") to it.fields)
                store.api(name.removeSuffix(".php"), it)
            }
            else -> Store.error(404, "Not found: $path")
        }
    }

    private fun readParams(ex: HttpExchange): Params {
        val body = ex.requestBody.use { it.readBytes() }
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val fields = LinkedHashMap<String, String>()
        val files = LinkedHashMap<String, Upload>()
        ex.requestURI.rawQuery?.let { parseForm(it, fields) }
        if (type.startsWith("multipart/", true)) {
            val boundary = type.substringAfter("boundary=", "").substringBefore(';').trim('"', ' ')
            // ISO-8859-1 maps bytes 1:1 to chars, so binary parts survive the round trip.
            val text = String(body, Charsets.ISO_8859_1)
            for (raw in text.split("--$boundary").drop(1)) {
                if (raw.startsWith("--")) break
                val part = raw.removePrefix("\r\n")
                val cut = part.indexOf("\r\n\r\n")
                if (cut < 0) continue
                val headers = part.substring(0, cut)
                val content = part.substring(cut + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                val disp = headers.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: continue
                val fieldName = Regex("""\bname="([^"]*)"""").find(disp)?.groupValues?.get(1) ?: continue
                val fileName = Regex("""filename="([^"]*)"""").find(disp)?.groupValues?.get(1)
                if (fileName == null) fields[fieldName] = String(content, Charsets.UTF_8)
                else {
                    val ct = headers.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim() ?: ""
                    files[fieldName] = Upload(fileName, ct, content)
                }
            }
        } else parseForm(String(body, Charsets.UTF_8), fields)
        return Params(fields, files)
    }

    private fun parseForm(text: String, into: MutableMap<String, String>) {
        for (pair in text.split('&')) {
            if (pair.isEmpty()) continue
            val k = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
            into[k] = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }
    }
}
