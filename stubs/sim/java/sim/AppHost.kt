// Stand-in host for the app: runs it in Robolectric (no phone or emulator here) with two simulated
// adapters and the stand-in firmware server (serving -Dfirmware.root, default target/firmware),
// renders the screen with native graphics and writes it to target/app-screen.png.
// The start command, optionally opening the device screen of one adapter:
//   mvn -B -q test -Dtest=AppHost [-Ddevice=48:00:00:00:00:01]
package sim

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import app.norverex.ProductType
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.main.MainActivity
import com.zenvatra.widimaster.android.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import navhost.findHostNavController
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppHost {

    @Test
    fun run() {
        val root = File(System.getProperty("firmware.root") ?: "target/firmware").apply { mkdirs() }
        val server = FirmwareServer(root)
        System.setProperty("firmware.baseUrl", server.baseUrl)
        SimAdapter.setUp()
        SimAdapter("WIDI Master", "48:00:00:00:00:01", ProductType.WidiMaster).advertise()
        SimAdapter("WIDI Bud Pro", "48:00:00:00:00:02", ProductType.WidiBudPro).advertise()
        val main = startApp()
        idle(Duration.ofSeconds(3))
        System.getProperty("device")?.let {
            findHostNavController(main).navigate(R.id.device_detail, bundleOf("address" to it))
            idle(Duration.ofSeconds(15))
        }
        println("Screen written to " + screenshot(main, File("target/app-screen.png")).absolutePath)
        server.stop()
    }

    companion object {
        /** Launches the splash screen and follows it to the main screen, as a device would. */
        fun startApp(): MainActivity {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            idle(Duration.ofMillis(1500))
            val next: Intent = shadowOf(splash).nextStartedActivity
            return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        }

        fun idle(time: Duration) {
            shadowOf(Looper.getMainLooper()).idleFor(time)
        }

        fun screenshot(activity: AppCompatActivity, file: File): File {
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return file
        }
    }
}
