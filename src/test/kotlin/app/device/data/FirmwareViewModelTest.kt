/*
 * Serves firmware trees laid out as product/type/version/file from a local HTTP server and checks
 * how FirmwareViewModel lists, picks and describes them. The first test covers filtering by
 * product and type, newest-first order, the default selection, release notes that depend on the
 * locale, and the case with no match. The second pins the version-code rule, and the third covers
 * an error status on the listing and a 404 on download.
 */
package app.device.data

import app.device.data.FirmwareViewModel.ViewState
import app.norverex.ProductType
import app.util.toVersionCode
import com.zenvatra.widi.WidiApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = [TestServer.SANDBOX])
class FirmwareViewModelTest {

    @Test
    fun filtersByProductAndTypeNewestFirstWithChangelogInTheDeviceLanguage() {
        TestServer.serve(mapOf(
            "widimaster/ble/1.3.4/m134.bin" to "a", "widimaster/ble/1.3.4/date.txt" to "2024-01-10",
            "widimaster/ble/1.3.4/changelog.txt" to "Fix A\nFix B", "widimaster/ble/1.3.4/changelog.de.txt" to "Behoben A",
            "widimaster/ble/1.3.5/m135.bin" to "b", "widimaster/ble/1.3.5/date.txt" to "2024-03-01",
            "widimaster/usb/1.4.0/m140.hex" to "c", "widimaster/usb/1.4.0/date.txt" to "2024-06-01",
            "widihost/ble/2.0.0/h200.bin" to "d", "widihost/ble/2.0.0/date.txt" to "2024-07-01",
        ))
        val vm = TestServer.readyViewModel()
        assertEquals(ViewState.Ready, vm.state.value)

        // Only the two widimaster/ble versions qualify, while the usb and widihost builds are left
        // out. The first entry becomes the selection.
        vm.filterFirmwares(ProductType.WidiMaster, "ble")
        val list = vm.filteredFirmwares.value!!
        assertEquals(listOf("1.3.5", "1.3.4"), list.map { it.version })
        assertEquals("1.3.5", vm.selectedFirmware!!.version)
        // 135 is "1.3.5" with its dots removed.
        assertEquals(135, vm.getLatestVersionCode(ProductType.WidiMaster, "ble"))

        // The default locale is global to the JVM, so it is restored in finally to keep other
        // tests unaffected.
        val saved = Locale.getDefault()
        try {
            Locale.setDefault(Locale.GERMANY)
            vm.selectFirmware(list[1])
            assertEquals("Behoben A", vm.releaseNotes)
            // With no changelog.fr.txt, the plain changelog.txt is used, and each of its lines is
            // turned into "\n- " followed by its text.
            Locale.setDefault(Locale.FRANCE)
            vm.selectFirmware(list[1])
            assertEquals("\n- Fix A\n- Fix B", vm.releaseNotes)
            vm.selectFirmware(list[0])
            // 1.3.5 has no changelog at all, which gives null rather than an empty string.
            assertEquals(null, vm.releaseNotes)
        } finally {
            Locale.setDefault(saved)
        }

        vm.filterFirmwares(ProductType.WidiJack, "ble")
        assertEquals(ViewState.NotAvailable, vm.state.value)
        // With no matching firmware, the state is NotAvailable and the latest code is -1.
        assertEquals(-1, vm.getLatestVersionCode(ProductType.WidiJack, "ble"))
    }

    @Test
    fun versionCodeJoinsTheDigitsAndRejectsOtherText() {
        assertEquals(134, "1.3.4".toVersionCode())
        // Digits are joined without regard to where the dots fall, so "1.34" and "1.3.4" give the
        // same code.
        assertEquals(134, "1.34".toVersionCode())
        assertEquals(-1, "v1.3".toVersionCode())
    }

    @Test
    fun serverErrors() {
        TestServer.serve(mapOf("widicore/ble/1.0.0/c100.bin" to "x"))
        TestServer.server.failStatus = 500
        val vm = TestServer.readyViewModel()
        // An error status has no body: Ready with no list, so nothing is available.
        vm.filterFirmwares(ProductType.WidiCore, "ble")
        assertEquals(ViewState.NotAvailable, vm.state.value)

        TestServer.server.failStatus = 0
        val vm2 = TestServer.readyViewModel()
        vm2.filterFirmwares(ProductType.WidiCore, "ble")
        // The file is deleted after the listing was read, so only the download request meets the
        // 404.
        File(TestServer.server.root, "widicore/ble/1.0.0/c100.bin").delete()
        vm2.downloadFirmware(WidiApplication.appContext)
        TestServer.await { vm2.state.value is ViewState.Error }
        assertTrue((vm2.state.value as ViewState.Error).errorMessage!!.startsWith("HTTP 404"))
    }
}
