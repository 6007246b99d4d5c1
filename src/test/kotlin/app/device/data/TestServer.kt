package app.device.data

import android.os.Looper
import com.zenvatra.widi.WidiApplication
import org.robolectric.Shadows.shadowOf
import sim.FirmwareServer
import java.io.File
import java.nio.file.Files

/** One firmware stand-in per sandbox; FirmwareApiClient reads its URL once per class loader. */
object TestServer {
    /** Firmware tests share a sandbox of their own, where the app meets FirmwareApiClient after this server. */
    const val SANDBOX = "sim"

    val server: FirmwareServer by lazy {
        FirmwareServer(Files.createTempDirectory("fw").toFile()).also {
            val before = System.setProperty("firmware.baseUrl", it.baseUrl)
            FirmwareApiClient.api
            // Other sandboxes keep their own setting.
            if (before == null) System.clearProperty("firmware.baseUrl") else System.setProperty("firmware.baseUrl", before)
        }
    }

    /** Empties the folder and adds the given files ("product/type/version/file" to content). */
    fun serve(files: Map<String, Any>) {
        server.root.listFiles()?.forEach { it.deleteRecursively() }
        server.failStatus = 0
        files.forEach { (path, content) ->
            File(server.root, path).apply { parentFile!!.mkdirs() }
                .apply { if (content is ByteArray) writeBytes(content) else writeText(content.toString()) }
        }
    }

    /** Runs the main looper until the condition holds, while the HTTP threads answer. */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    fun readyViewModel(): FirmwareViewModel {
        server
        val vm = FirmwareViewModel(WidiApplication.instance)
        await { vm.state.value != FirmwareViewModel.ViewState.Loading }
        return vm
    }
}
