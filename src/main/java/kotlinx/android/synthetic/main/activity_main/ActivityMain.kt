/*
 * Extension properties that find the main layout's toolbar, drawer and navigation view by id each
 * time they are read, with no caching.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.zenvatra.widimaster.android.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.drawerLayout: DrawerLayout get() = findViewById(R.id.drawerLayout)
val Activity.navView: NavigationView get() = findViewById(R.id.navView)
