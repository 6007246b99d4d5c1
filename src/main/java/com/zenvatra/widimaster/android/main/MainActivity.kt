/*
 * Hosts the app's navigation graph beneath a toolbar and a navigation drawer, and creates the
 * firmware view model at startup. onCreate wires the toolbar and drawer menu to the host's nav
 * controller through one AppBarConfiguration, which onSupportNavigateUp then reuses. Activity
 * results and permission results that reach this activity are passed on to every fragment the nav
 * host currently holds.
 */
package com.zenvatra.widimaster.android.main

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import app.device.data.FirmwareViewModel
import app.device.data.FirmwareViewModelFactory
import com.zenvatra.widimaster.android.R
import kotlinx.android.synthetic.main.activity_main.*
import navhost.findHostNavController

class MainActivity : AppCompatActivity() {

    private lateinit var appBarConfiguration: AppBarConfiguration

    override fun onSupportNavigateUp(): Boolean {
        val navController = findHostNavController(this)
        // With a drawer set, a top-level destination opens the drawer instead of popping.
        // Otherwise the controller pops one level. Only when both give false does the default up
        // handling run.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    /**
     * Mirrors the window title onto the support toolbar.
     */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        supportActionBar?.title = title
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The !! throws if the layout has no navHostFragment.
        val fragment = supportFragmentManager.findFragmentById(R.id.navHostFragment)!!
        val fragments = fragment.childFragmentManager.fragments
        // Each hosted fragment gets the same result, so each must check requestCode itself.
        fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        // init view model
        ViewModelProvider(
            this,
            FirmwareViewModelFactory(application)
        )[FirmwareViewModel::class.java]
        val navController = findHostNavController(this)
        // These destinations show the drawer icon rather than an up arrow.
        val topLevelDestinationIds = setOf(
            R.id.scanned_devices,
            R.id.group_list,
            R.id.nav_my_devices,
            R.id.nav_about_us,
            R.id.nav_contact
        )
        // FalseSupplier makes an unhandled up press report false, so onSupportNavigateUp falls
        // through to super.
        appBarConfiguration = AppBarConfiguration(topLevelDestinationIds, drawerLayout = drawerLayout, fallbackOnNavigateUpListener = FalseSupplier)
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)
        // Throws if the first drawer header has no tvVersion view.
        navView.getHeaderView(0)?.findViewById<TextView>(R.id.tvVersion)!!.text = "1.5.0"
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val fragment = supportFragmentManager.findFragmentById(R.id.navHostFragment)!!
        val fragments = fragment.childFragmentManager.fragments
        fragments.forEach {
            // Unlike onActivityResult, null entries are skipped here.
            it?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

}
