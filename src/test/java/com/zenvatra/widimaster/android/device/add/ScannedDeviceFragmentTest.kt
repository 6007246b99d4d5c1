/*
 * Robolectric tests of the scan list shown when the main activity starts. One test advertises two
 * simulated adapters, checks that each is listed by name and address, then taps one and expects
 * the detail screen with that address. The other two answer the scan permission request under
 * request code 17: a denial must show the permission error dialog, while a grant with Bluetooth
 * off shows no dialog and leaves the enable button visible.
 */
package com.zenvatra.widimaster.android.device.add

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.norverex.ProductType
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.main.MainActivity
import navhost.findHostNavController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sim.SimAdapter
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScannedDeviceFragmentTest {

    @Test
    fun listsBothAdaptersAndOpensTheTappedOne() {
        SimAdapter.setUp()
        val master = SimAdapter("WIDI Master", "48:00:00:00:00:01", ProductType.WidiMaster).advertise()
        val bud = SimAdapter("WIDI Bud Pro", "48:00:00:00:00:02", ProductType.WidiBudPro).advertise()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // One second of looper time lets the scan find both adverts and the list lay out its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val recycler = main.findViewById<RecyclerView>(R.id.recycler)
        // Reads only the attached child views, so the check depends on both rows being laid out.
        val rows = (0 until recycler.childCount).map { recycler.getChildAt(it) }
        fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
        // Compared as sets: order is ignored and a repeated row would collapse, but a missing or
        // extra adapter fails.
        assertEquals(
            setOf(master.name to master.address, bud.name to bud.address),
            rows.map { it.text(R.id.tvName) to it.text(R.id.tvAddress) }.toSet()
        )

        rows.first { it.text(R.id.tvAddress) == bud.address }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val nav = findHostNavController(main)
        assertEquals(R.id.device_detail, nav.currentDestination?.id)
        // The tapped row's address must arrive as the address argument of the detail destination.
        assertEquals(bud.address, nav.currentBackStackEntry?.arguments?.getString("address"))
    }

    /**
     * The scan list is the nav host's primary fragment; the cast fails if another screen is
     * showing.
     */
    private fun scanList(main: MainActivity) = (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment as ScannedDeviceFragment

    @Test
    fun refusedScanPermissionShowsTheErrorDialog() {
        SimAdapter.setUp()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        scanList(main).onRequestPermissionsResult(17, arrayOf(Manifest.permission.BLUETOOTH_SCAN), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(main.getString(R.string.bluetooth_permission_error), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun bluetoothOffShowsEnableButton() {
        SimAdapter.setUp(enabled = false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btnEnableBluetooth).visibility)
        // A granted permission with Bluetooth off leaves it to the enable button.
        scanList(main).onRequestPermissionsResult(17, arrayOf(Manifest.permission.BLUETOOTH_SCAN), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Null here means no dialog was shown during this test.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
