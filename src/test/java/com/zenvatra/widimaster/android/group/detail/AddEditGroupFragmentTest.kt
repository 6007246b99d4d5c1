/*
 * Robolectric tests of the group editor, where devices are dropped onto the central view, the
 * peripheral slots or the unassigned pool and the group is then saved under a name. The drop
 * helper calls the target's drag listener directly with a synthetic drop event carrying the device
 * as JSON clip data, then waits for the background list diffs. Tests check the save errors in
 * order, reading a saved group back from the Realm store, the drag rules, and the configuration
 * written to the simulated central and peripherals, including one peripheral that is not bonded.
 */
package com.zenvatra.widimaster.android.group.detail

import android.content.ClipData
import android.view.DragEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceInfo
import app.norverex.ProductType
import com.google.gson.Gson
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.group.DeviceDraggableView
import com.zenvatra.widimaster.android.main.MainActivity
import io.realm.Realm
import model.Category
import navhost.findHostNavController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.DragEventBuilder
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers
import sim.AppHost
import sim.SimAdapter
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp") // room for the four peripheral slots
class AddEditGroupFragmentTest {
    private lateinit var main: MainActivity

    @Before
    fun setUp() = SimAdapter.setUp()

    private fun idle(ms: Long = 0) = AppHost.idle(Duration.ofMillis(ms))

    private fun open(group: String? = null): AddEditGroupFragment {
        // Starts the app only once per test so a second open reuses the same activity, as the
        // read-back test needs.
        if (!::main.isInitialized) main = AppHost.startApp()
        idle(1000)
        // In these tests a null group opens an empty editor, while a saved group's title reloads
        // it.
        findHostNavController(main).navigate(R.id.add_edit_group, bundleOf("group" to group))
        idle(100)
        return (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as AddEditGroupFragment
    }

    /**
     * Three simulators of different product types, named Sim 0 to Sim 2, at addresses ending 01 to
     * 03.
     */
    private fun sims() = listOf(ProductType.WidiMaster, ProductType.WidiHost, ProductType.WidiJack)
        .mapIndexed { i, p -> SimAdapter("Sim $i", "48:00:00:00:00:0${i + 1}", p).advertise() }

    private fun info(sim: SimAdapter) = DeviceInfo(sim.name, sim.address)

    /** Drops [device] on [target] (over peripheral slot [slot]), dragged from a card outside it. */
    private fun AddEditGroupFragment.drop(target: Int, device: DeviceInfo, slot: Int = 0) {
        // For the peripheral list the drop point is one pixel inside the slot's item view; other
        // targets use (1, 1).
        val at = (findCachedView(target) as? RecyclerView)?.findViewHolderForAdapterPosition(slot)?.itemView
        val view = findCachedView(target)
        // Reads the registered drag listener through View's private listener fields and calls it
        // directly.
        ReflectionHelpers.getField<View.OnDragListener>(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnDragListener").onDrag(
            view, DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setX((at?.x ?: 0f) + 1).setY((at?.y ?: 0f) + 1)
                .setLocalState(DeviceDraggableView(main, null))
                .setClipData(ClipData.newPlainText(device.deviceName, Gson().toJson(device))).build()
        )
        // Ten rounds of 20 ms real sleep plus 50 ms looper time give the diff time to finish and
        // post its result.
        repeat(10) { Thread.sleep(20); idle(50) } // the lists are diffed on a background thread
    }

    private fun message() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    private fun AddEditGroupFragment.save(name: String) {
        (findCachedView(R.id.etName) as EditText).setText(name)
        // Clicking the download button saves, or shows the first error if a part is missing.
        findCachedView(R.id.btnDownload).performClick()
        idle()
    }

    @Test
    fun saveShowsTheFirstMissingPart() {
        val f = open()
        // Errors come in order: name, then central, then peripheral, each only once the earlier
        // part is filled.
        f.save("")
        assertEquals(main.getString(R.string.group_error_name_empty), message())
        f.save("Stage")
        assertEquals(main.getString(R.string.group_error_central_empty), message())
        f.drop(R.id.centralView, DeviceInfo("Central", "48:00:00:00:00:01"))
        f.save("Stage")
        assertEquals(main.getString(R.string.group_error_peripheral_empty), message())
    }

    @Test
    fun savedGroupIsReadBackByANewStore() {
        val f = open()
        f.drop(R.id.centralView, DeviceInfo("Central", "48:00:00:00:00:01"))
        f.drop(R.id.peripheralRecycler, DeviceInfo("Left", "48:00:00:00:00:02"), slot = 1)
        f.save("Stage")
        // Opens the Realm store afresh and reads the saved group's title to use as its id.
        Realm.init(RuntimeEnvironment.getApplication())
        val id = Realm.getDefaultInstance().where(Category::class.java).findFirst()!!.title

        val g = open(id)
        assertEquals("Stage", (g.findCachedView(R.id.etName) as EditText).text.toString())
        assertEquals("Central", g.findCachedView(R.id.centralView).findViewById<TextView>(R.id.tvName)!!.text)
        // The device dropped over slot 1 comes back in the first slot, so the slots fill from the
        // start.
        assertEquals(listOf("Left", null, null, null), g.groupViewModel.slotsLiveData.value!!.map { it?.deviceName })
        assertEquals("48:00:00:00:00:02", g.groupViewModel.slotsLiveData.value!![0]!!.address)
    }

    @Test
    fun dragRules() {
        val (a, b, c) = sims()
        val f = open()
        val vm = f.groupViewModel
        fun pool() = vm.undefinedDevices.value!!.map { it!!.address }
        // All three advertising simulators start in the unassigned pool.
        assertEquals(setOf(a, b, c).map { it.address }.toSet(), pool().toSet())

        f.drop(R.id.centralView, info(a))
        assertEquals(a.address, vm.centralLiveData.value!!.address)
        f.drop(R.id.centralView, info(b))
        // A second central is refused with an error, and the first one stays.
        assertEquals(main.getString(R.string.group_error_central_already_defined), message())
        assertEquals(a.address, vm.centralLiveData.value!!.address)

        // Both drops land on slot 0; the slots end with c alone.
        f.drop(R.id.peripheralRecycler, info(b))
        f.drop(R.id.peripheralRecycler, info(c))
        assertEquals(listOf(c.address, null, null, null), vm.slotsLiveData.value!!.map { it?.address })
        assertEquals(emptyList<String>(), pool())

        // Dropping c back on the pool empties its slot and returns it to the pool.
        f.drop(R.id.undefinedRecycler, info(c))
        assertEquals(listOf(c.address), pool())
        assertEquals(listOf(null, null, null, null), vm.slotsLiveData.value)
    }

    private fun configure(central: SimAdapter, left: SimAdapter, right: SimAdapter) {
        val f = open()
        f.drop(R.id.centralView, info(central))
        f.drop(R.id.peripheralRecycler, info(left), slot = 0)
        f.drop(R.id.peripheralRecycler, info(right), slot = 1)
        f.save("Stage")
        // Twelve seconds of looper time let the central and both peripherals be configured before
        // the result dialog is read.
        idle(12_000)
    }

    /**
     * Address bytes in written order: 48:00:00:00:00:02 gives 0x48, 0, 0, 0, 0, 2.
     */
    private fun mac(sim: SimAdapter) = sim.address.split(":").map { it.toInt(16).toByte() }

    @Test
    fun configuresTheCentralWithBothPeripherals() {
        val (central, left, right) = sims()
        configure(central, left, right)
        // One line per step: the central first, then for each peripheral its default connection
        // followed by its own configuration.
        assertEquals(
            listOf(
                main.getString(R.string.success_configuration_set_central, central.name),
                main.getString(R.string.success_set_default_connection, left.name, central.name),
                main.getString(R.string.success_configuration_set_pripheral, left.name),
                main.getString(R.string.success_set_default_connection, right.name, central.name),
                main.getString(R.string.success_configuration_set_pripheral, right.name),
            ).joinToString("\n"),
            message()
        )
        // The central stores each peripheral's address byte-reversed, left in register 8 and right
        // in register 9.
        assertEquals(mac(left).reversed(), central.register(8).toList())
        assertEquals(mac(right).reversed(), central.register(9).toList())
    }

    @Test
    fun notBondedPeripheralIsRecordedAndSkipped() {
        val (central, left, right) = sims()
        // An unbonded right peripheral must be reported and skipped.
        right.bonded = false
        configure(central, left, right)
        assertTrue(message().startsWith(main.getString(R.string.error_configuration_peripheral_not_paired, right.name)))
        assertEquals(mac(left).reversed(), central.register(8).toList())
        // The right slot's register stays at six 0xFF bytes, and the right simulator receives
        // nothing.
        assertEquals(List<Byte>(6) { -1 }, central.register(9).toList())
        assertTrue(right.received.isEmpty())
    }
}
