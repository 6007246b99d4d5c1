/*
 * Starts the app and checks that it lands on the scan page. It then walks each drawer entry and
 * checks which fragment the navigation host shows afterwards. Pages are told apart by fragment
 * class, and the DummyFragment pages must also have inflated their text view.
 */
package com.zenvatra.widimaster.android.main

import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.navigation.NavigationView
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.device.add.ScannedDeviceFragment
import com.zenvatra.widimaster.android.dummy.DummyFragment
import com.zenvatra.widimaster.android.group.list.GroupListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sim.AppHost
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun splashOpensMainScreenOnScanPage() {
        val main = AppHost.startApp()
        assertEquals(main.getString(R.string.menu_scan), main.supportActionBar!!.title.toString())
        assertTrue(current(main) is ScannedDeviceFragment)
    }

    @Test
    fun eachDrawerEntryOpensItsPage() {
        val main = AppHost.startApp()
        // The map iterates in insertion order, so the scan page comes last and is reached from
        // another page rather than already being on screen.
        val pages = mapOf(
            R.id.group_list to GroupListFragment::class.java,
            R.id.nav_my_devices to DummyFragment::class.java,
            R.id.nav_about_us to DummyFragment::class.java,
            R.id.nav_contact to DummyFragment::class.java,
            R.id.scanned_devices to ScannedDeviceFragment::class.java
        )
        val navView = main.findViewById<NavigationView>(R.id.navView)
        for ((id, page) in pages) {
            // The drawer is reopened on each pass before its menu action is performed.
            main.findViewById<DrawerLayout>(R.id.drawerLayout).open()
            navView.menu.performIdentifierAction(id, 0)
            AppHost.idle(Duration.ofMillis(500))
            val fragment = current(main)
            assertEquals(page, fragment.javaClass)
            if (fragment is DummyFragment) assertTrue(fragment.requireView().findViewById<TextView>(R.id.text_gallery) != null)
        }
    }

    /**
     * Returns the primary navigation fragment of the host's child manager, which is the
     * destination on screen. The !! fails the test if none is set.
     */
    private fun current(main: MainActivity) =
        (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!
}
