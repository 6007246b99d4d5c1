/*
 * Validates the group form and, if it is valid, fills the view model's configuration from the
 * entered name, the chosen central and the non-empty slots, then starts configuration by
 * connecting to that central. On success it schedules the view model's unexpected-error task,
 * resets the per-run counters and connects through BleService, and the configuration is written to
 * Realm.
 */
package app.group

import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import ble.BleService
import com.zenvatra.widi.WidiApplication
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.group.detail.AddEditGroupFragment
import app.group.GroupViewModel.ConfigEvent
import io.realm.RealmList
import model.Tag
import app.scan.ScanManager
import util.getFormatString
import util.getString
import java.util.Date
import java.util.UUID

internal class SaveGroupClickListener(
  private val fragment: AddEditGroupFragment,
) : (View) -> Unit {

  override fun invoke(view: View) {
    val viewModel = fragment.groupViewModel
    val name = fragment.requireView().findViewById<AppCompatEditText>(R.id.etName).text?.toString()
    // Errors from an earlier save attempt are cleared before validation starts.
    viewModel.errorMessages.clear()

    val central = viewModel.centralLiveData.value
    val peripherals = viewModel.slotsLiveData.value

    var configurationAllowed = false
    // Checks run in order (name, then central, then peripherals), and only the first failure is
    // reported; configurationAllowed stays false in the first two branches.
    if (TextUtils.isEmpty(name)) {
      viewModel.eventLiveData.value = ConfigEvent.ErrorEvent(getString(R.string.group_error_name_empty), false)
    } else if (central == null) {
      viewModel.eventLiveData.value = ConfigEvent.ErrorEvent(getString(R.string.group_error_central_empty), false)
    } else {
      // An empty slot list or one holding only empty slots has no peripheral to configure
      configurationAllowed = peripherals == null || peripherals.any { it != null }
      if (!configurationAllowed) {
        viewModel.eventLiveData.value =
          ConfigEvent.ErrorEvent(getString(R.string.group_error_peripheral_empty), false)
      }
    }
    if (configurationAllowed) {
      val configuration = viewModel.configuration
      // A title is only generated when none exists, so saving an existing configuration again
      // keeps its title.
      if (TextUtils.isEmpty(configuration.title)) {
        configuration.title = UUID.randomUUID().toString()
      }
      configuration.summary = name
      configuration.createdAt = Date()
      configuration.parent = Tag().apply {
        // The central's address becomes the parent key, which is used later to look the device up
        // in ScanManager.
        key = viewModel.centralLiveData.value?.address
        value = viewModel.centralLiveData.value?.deviceName
      }
      // Empty slots are dropped; if the slot list itself is null, children becomes an empty
      // RealmList.
      configuration.children = RealmList(*viewModel.slotsLiveData.value?.filterNotNull()?.map { device ->
        return@map Tag().let { tag ->
          tag.value = device.deviceName
          tag.key = device.address
          return@let tag
        }
      }?.toTypedArray() ?: arrayOf())
      // Schedules unexpectedErrorTask on the view model's handler to run 30000 ms (30 s) from now.
      viewModel.handler.postDelayed(viewModel.unexpectedErrorTask, 30000L)
      viewModel.postLog(getString(R.string.logs_start_configuration))

      // Resets the progress of this run: connectIndex starts at 0 and notifyStates is a fresh
      // empty map.
      viewModel.connectIndex = 0
      viewModel.notifyStates = mutableMapOf()
      // First Step: Connect to central
      val central = ScanManager.HOLDER.get().getDevice(configuration.parent?.key)
      // If the central is not known to ScanManager, an error is posted and no connection is
      // attempted.
      if (central == null) {
        viewModel.postError(getString(R.string.error_configuration_central_not_found))
      } else {
        // The central's address is recorded as false in notifyStates before the connection request
        // is made.
        viewModel.notifyStates[central.peripheral.address] = false
        BleService.get().connect(central.peripheral)
        viewModel.postLog(
          String.format(
            getFormatString(R.string.logs_connect_to_central),
            central.resolveName(WidiApplication.appContext)
          )
        )
      }
      // Stored whether or not the central was found.
      viewModel.realm.executeTransaction { it.insertOrUpdate(viewModel.configuration) }
    }
  }
}
