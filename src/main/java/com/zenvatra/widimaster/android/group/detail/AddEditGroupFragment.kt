/*
 * A screen for building a device group by drag and drop. A central slot, a list of undefined
 * devices and a list of peripheral slots each take drops and each follow their own LiveData from
 * GroupViewModel. onCreate must build FirmwareViewModel first, because the GroupViewModel factory
 * needs it along with the optional "group" argument. onViewCreated then wires the views to
 * observers and listeners, which call back into this fragment. When the view is destroyed, BLE
 * connections to the configured parent and its children are cancelled.
 */
package com.zenvatra.widimaster.android.group.detail

import android.app.AlertDialog
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.AppFragment
import ble.BleService
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.group.DeviceDraggableView
import decoration.SpacingItemDecoration
import app.device.data.FirmwareViewModel
import app.device.data.FirmwareViewModelFactory
import app.group.CopyLogsClickListener
import app.group.DragDropListener
import app.group.GroupConfirmClickListener
import app.group.GroupDragListener
import app.group.GroupFragmentObserver
import app.group.GroupStateObserver
import app.group.GroupViewModel
import app.group.GroupViewModelFactory
import app.group.PeripheralListAdapter
import app.group.SaveGroupClickListener
import app.group.UndefinedListAdapter
import app.scan.ScanManager
import util.setClickHandler

class AddEditGroupFragment: AppFragment() {
    override fun getLayoutResId() = R.layout.fragment_add_edit_group
    lateinit var groupViewModel: GroupViewModel
    lateinit var firmwareViewModel: FirmwareViewModel

    lateinit var undefinedListAdapter: UndefinedListAdapter
    lateinit var peripheralListAdapter: PeripheralListAdapter
    /**
     * ViewModels are created in onCreate, not onViewCreated, so they are in place before any view
     * wiring reads groupViewModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws if the fragment has no activity at this point.
        val firmwareViewModelFactory = FirmwareViewModelFactory(activity?.application!!)
        firmwareViewModel = ViewModelProvider(this, firmwareViewModelFactory).get(FirmwareViewModel::class.java)

        // This is null when there are no arguments or no "group" key, and it is passed through to
        // the factory unchanged.
        val argument = arguments?.getString("group")
        val groupViewModelFactory = GroupViewModelFactory(argument, firmwareViewModel)
        groupViewModel = ViewModelProvider(this,
                                        groupViewModelFactory).get(GroupViewModel::class.java)
    }

    /**
     * Devices that ScanManager cannot find are skipped, and so is a null parent or a null child
     * list. Cancelling happens before super.onDestroyView().
     */
    override fun onDestroyView() {
        ScanManager.get().getDevice(groupViewModel.configuration.parent?.key)
            ?.let { BleService.get().cancelConnection(it.peripheral) }
        groupViewModel.configuration.children?.forEach { tag ->
            ScanManager.get().getDevice(tag.key)
                ?.let { BleService.get().cancelConnection(it.peripheral) }
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // central
        requireView().findViewById<DeviceDraggableView>(R.id.centralView).apply {
            // The central slot starts empty with emptyMode 1, so it shows the "drag and drop
            // central here" text until centralLiveData updates it.
            device = null
            emptyMode = 1
            refreshAppearance()
        }
        // Observers use the viewLifecycleOwner, so they stop when the view is destroyed even if
        // the fragment lives on. The central slot uses GroupFragmentObserver code 1, and the
        // configuration observer below uses 0.
        groupViewModel.centralLiveData.observe(viewLifecycleOwner, GroupFragmentObserver(this, 1))
        requireView().findViewById<DeviceDraggableView>(R.id.centralView)
            .setOnDragListener(GroupDragListener(this))


        // undefined

        undefinedListAdapter = UndefinedListAdapter()

        // The undefined list and the peripheral list are set up the same way, but with different
        // observer and drop codes. The undefined list uses GroupStateObserver 2 and
        // DragDropListener 1; the peripheral list uses 1 and 0.
        requireView().findViewById<RecyclerView>(R.id.undefinedRecycler)
            .layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.undefinedRecycler).addItemDecoration(SpacingItemDecoration())
        undefinedListAdapter.let { requireView().findViewById<RecyclerView>(R.id.undefinedRecycler).adapter = it }
        groupViewModel.undefinedDevices.observe(viewLifecycleOwner, GroupStateObserver(this, 2))
        requireView().findViewById<RecyclerView>(R.id.undefinedRecycler)
            .setOnDragListener(DragDropListener(this, 1))

        // peripherials

        peripheralListAdapter = PeripheralListAdapter()

        requireView().findViewById<RecyclerView>(R.id.peripheralRecycler)
            .layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.peripheralRecycler).addItemDecoration(SpacingItemDecoration())
        peripheralListAdapter.let { requireView().findViewById<RecyclerView>(R.id.peripheralRecycler).adapter = it }
        groupViewModel.slotsLiveData.observe(viewLifecycleOwner, GroupStateObserver(this, 1))
        requireView().findViewById<RecyclerView>(R.id.peripheralRecycler)
            .setOnDragListener(DragDropListener(this, 0))


        // button
        requireView().findViewById<Button>(R.id.btnDownload).setClickHandler(
            SaveGroupClickListener(this)
                                                                               )

        // logs
        requireView().findViewById<TextView>(R.id.tvLogs).movementMethod = ScrollingMovementMethod()
        requireView().findViewById<TextView>(R.id.tvLogs).setClickHandler(CopyLogsClickListener(this))
        // Events use GroupStateObserver code 0, so codes 0, 1 and 2 map to events, slots and
        // undefined devices.
        groupViewModel.eventLiveData.observe(viewLifecycleOwner, GroupStateObserver(this, 0))

        groupViewModel.configurationLiveData.observe(viewLifecycleOwner, GroupFragmentObserver(this, 0))
    }

    /**
     * The dialog's single neutral OK button goes to GroupConfirmClickListener, which is given the
     * finish flag and this fragment.
     */
    fun showMessageDialog(message: String, finish: Boolean) {
        AlertDialog.Builder(requireContext()).setMessage(message).setNeutralButton(
            R.string.ok,
            GroupConfirmClickListener(finish, this)
                                                                     ).show()
    }

    /**
     * Does a new findViewById lookup on each call and caches nothing. It throws
     * IllegalStateException if the view has not been created.
     */
    fun findCachedView(id: Int): View = requireView().findViewById(id)
}
