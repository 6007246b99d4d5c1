/*
 * Resolves string resources through the application context rather than a fragment's, and finds a
 * fragment's NavController. The Int extensions turn a resource id into its text, or an empty
 * string when getString gives null.
 */
package app.coroutines

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.zenvatra.widi.WidiApplication

object FragmentUtils {

    @JvmStatic
    fun getString(@StringRes id: Int): String? = WidiApplication.appContext.getString(id)

    @JvmStatic
    fun findNavController(fragment: Fragment): NavController = NavHostFragment.findNavController(fragment)
}

fun Int.toLocalizedString(): String = FragmentUtils.getString(this) ?: ""

fun Int.toLocalizedMessage(): String = toLocalizedString()
