/*
 * Seeds three Realm categories, opens the group list through the app's navigation and checks that
 * the rows appear in descending createdAt order. It then swipes one row and confirms the dialog to
 * delete it. Finally it taps the top row, which must navigate with that category's title passed as
 * the "group" argument.
 */
package com.zenvatra.widimaster.android.group.list

import android.content.DialogInterface
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import grouplist.GroupSwipeCallback
import com.zenvatra.widimaster.android.R
import io.realm.Realm
import model.Category
import navhost.findHostNavController
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import sim.AppHost
import sim.SimAdapter
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class GroupListFragmentTest {

    @Test
    fun listsGroupsNewestFirstByNameAndDeletesASwipedOne() {
        SimAdapter.setUp()
        // The rows are written before startApp, so the list finds them on its first query. The
        // createdAt values 3000, 2000 and 1000 give the order New, Mid, Old whatever the insertion
        // order.
        Realm.getDefaultInstance().executeTransaction { realm ->
            listOf("Old" to 1000L, "New" to 3000L, "Mid" to 2000L).forEach { (name, time) ->
                realm.insertOrUpdate(Category().apply { title = "id-$name"; summary = name; createdAt = Date(time) })
            }
        }
        val main = AppHost.startApp()
        findHostNavController(main).navigate(R.id.group_list)
        AppHost.idle(Duration.ofMillis(500))
        val recycler = main.findViewById<RecyclerView>(R.id.recycler)
        // Reads the attached child views in layout order, which the assertions treat as adapter
        // order.
        fun names() = (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() }
        assertEquals(listOf("New", "Mid", "Old"), names())

        val fragment = (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as GroupListFragment
        // Adapter position 1 is "Mid". The swipe opens a confirmation dialog, and its positive
        // button carries out the delete.
        GroupSwipeCallback(fragment).onSwiped(recycler.findViewHolderForAdapterPosition(1)!!, ItemTouchHelper.LEFT)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.idle(Duration.ofMillis(500))
        assertEquals(listOf("New", "Old"), names())

        recycler.getChildAt(0).performClick()
        AppHost.idle(Duration.ofMillis(500))
        // The title, not the summary, is passed as the argument, so the value is "id-New" rather
        // than "New".
        assertEquals("id-New", findHostNavController(main).currentBackStackEntry?.arguments?.getString("group"))
    }
}
