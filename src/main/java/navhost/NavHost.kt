/*
 * Finds the activity's navigation host fragment by id and returns its NavController; the cast
 * throws if that fragment is missing or of another type.
 */
package navhost

import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.zenvatra.widimaster.android.R

fun findHostNavController(activity: FragmentActivity): NavController =
    (activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
