package app.navigation

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

/** Null when the fragment is not inside a navigation host. */
fun findNavControllerOrNull(fragment: Fragment): NavController? =
    try {
        NavHostFragment.findNavController(fragment)
    } catch (e: IllegalStateException) {
        null
    }
