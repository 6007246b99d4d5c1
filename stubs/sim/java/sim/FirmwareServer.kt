// Stand-in for the vendor's firmware server: real HTTP on 127.0.0.1 (the JDK's HttpServer). The
// metadata is built on every request from root/<product>/<type>/<version>/<firmware file>, with
// optional password.txt, date.txt (ISO-8601), changelog.txt and changelog.<lang>.txt beside the file.
package sim

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Instant

class FirmwareServer(val root: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"

    /** When not 0, the metadata request is answered with this HTTP status and no JSON. */
    @Volatile var failStatus = 0

    init {
        server.createContext("/widi/widi_firmware_v5.json") { ex ->
            if (failStatus != 0) send(ex, failStatus, ByteArray(0))
            else send(ex, 200, metadata(ex.requestHeaders.getFirst("Host")).toByteArray())
        }
        server.createContext("/files/") { ex ->
            val file = File(root, ex.requestURI.path.removePrefix("/files/")).canonicalFile
            when {
                !file.path.startsWith(root.canonicalPath) -> send(ex, 403, ByteArray(0))
                !file.isFile -> send(ex, 404, ByteArray(0))
                else -> send(ex, 200, file.readBytes())
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun send(ex: HttpExchange, status: Int, body: ByteArray) {
        ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun metadata(host: String): String {
        val versions = JsonArray()
        val changelogs = JsonObject().apply { add("ble", JsonObject()); add("usb", JsonObject()) }
        for (product in dirs(root)) for (type in dirs(product)) for (version in dirs(type)) {
            val files = version.listFiles().orEmpty().filter { it.isFile }
            val fw = files.firstOrNull { !it.name.endsWith(".txt") } ?: continue
            fun text(name: String) = File(version, name).takeIf { it.exists() }?.readText()?.trim()
            versions.add(JsonObject().apply {
                addProperty("product", product.name)
                addProperty("type", type.name)
                addProperty("version", version.name)
                addProperty("pwd", text("password.txt"))
                addProperty("url", "http://$host/files/${product.name}/${type.name}/${version.name}/${fw.name}")
                addProperty("date", text("date.txt") ?: Instant.ofEpochSecond(fw.lastModified() / 1000).toString())
            })
            val log = JsonObject()
            for (f in files.filter { it.name.startsWith("changelog") }) {
                val lang = f.name.removePrefix("changelog").removeSuffix(".txt").removePrefix(".").ifEmpty { "default" }
                log.add(lang, JsonArray().apply { f.readLines().filter { it.isNotBlank() }.forEach { add(it) } })
            }
            if (log.size() > 0) {
                val byType = changelogs.getAsJsonObject(type.name) ?: JsonObject().also { changelogs.add(type.name, it) }
                byType.add(version.name, log)
            }
        }
        return JsonObject().apply { add("versions", versions); add("changelogs", changelogs) }.toString()
    }

    private fun dirs(dir: File) = dir.listFiles().orEmpty().filter { it.isDirectory }.sortedBy { it.name }
}
