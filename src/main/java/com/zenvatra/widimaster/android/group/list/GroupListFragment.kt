/*
 * Lists stored Category objects from Realm, newest first, in a RecyclerView. It also adds swipe
 * handling and an add button. The view model is obtained in onViewCreated and its Realm instance
 * is queried directly. The result set goes to GroupAdapter along with a click handler that holds
 * this fragment.
 */
package com.zenvatra.widimaster.android.group.list

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.AppFragment
import com.zenvatra.widimaster.android.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import decoration.SpacingItemDecoration
import grouplist.GroupAdapter
import grouplist.GroupAddClickListener
import grouplist.GroupClickHandler
import grouplist.GroupListViewModel
import grouplist.GroupSwipeCallback
import io.realm.Sort
import model.Category
import app.viewmodel.ViewModelFactory

class GroupListFragment: AppFragment() {
    override fun getLayoutResId() = R.layout.fragment_group_list
    lateinit var groupListViewModel: GroupListViewModel
    lateinit var groupListAdapter: GroupAdapter

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// The view model is fetched in onViewCreated, so it is in place before the Realm query
		// below.
		groupListViewModel = ViewModelProvider(
            this, ViewModelFactory(requireActivity().application)
                                           ).get(GroupListViewModel::class.java)

		val context = requireContext()
		// Groups are listed newest first; this name must match the createdAt field of the
		// stored model.
		val creationDateColumn = "createdAt"
		// findAll() returns every Category, and sort() returns a new result set ordered by
		// createdAt, descending.
		val groups = groupListViewModel.realm.where(Category::class.java).findAll().sort(creationDateColumn, Sort.DESCENDING)
		groupListAdapter = GroupAdapter(context, groups, GroupClickHandler(this))

		requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(requireActivity())
		requireView().findViewById<RecyclerView>(R.id.recycler).addItemDecoration(SpacingItemDecoration())
		requireView().findViewById<RecyclerView>(R.id.recycler).adapter = groupListAdapter

        // ItemTouchHelper attaches GroupSwipeCallback to the same recycler, so swipe gestures on
        // group rows go to that callback.
        ItemTouchHelper(GroupSwipeCallback(this))
            .attachToRecyclerView(requireView().findViewById(R.id.recycler))

        // The add button uses GroupAddClickListener with code 0.
        requireView().findViewById<FloatingActionButton>(R.id.btnAdd)
            .setOnClickListener(GroupAddClickListener(this, 0))
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

}
