/*
 * Sends reads for one device through DeviceViewModel.sendCommand, each paired with a handler and
 * an extra action, after setting the matching result LiveData to Loading. Bud-family products also
 * read register 15 and send request 9. Firmware code 134 or higher reads register 7 again for
 * auto-learn.
 */
package app.tasks

import app.codec.FrameCodec
import app.devicedetail.*
import app.norverex.ProductType
import app.util.toVersionCode

/** Kind 3: after identification, reads the settings the screen shows (the queue keeps their order). */
class ProductRunnable(val type: ProductType, val viewModel: DeviceViewModel, val kind: Int) : Runnable {
    override fun run() {
        val vm = viewModel
        val id = vm.midiDeviceId
        vm.txPowerResult.value = DeviceViewModel.Result.Loading
        vm.sendCommand(FrameCodec.buildReadRegister(id, 2), TxPowerReadHandler(vm), ResetIdleStateAction(vm))
        vm.bleRoleResult.value = DeviceViewModel.Result.Loading
        vm.sendCommand(FrameCodec.buildReadRegister(id, 7), BleRoleReadHandler(vm), BleRoleReadFailed(vm))
        vm.settingPrefResult.value = DeviceViewModel.Result.Loading
        vm.sendCommand(FrameCodec.buildReadRegister(id, 12), SettingPrefReadHandler(vm), SettingPrefReadFailed(vm))
        if (type.isBudFamily()) {
            vm.usbSoftThruResult.value = DeviceViewModel.Result.Loading
            vm.sendCommand(FrameCodec.buildReadRegister(id, 15), ThruStateResponseHandler(vm), UsbSoftThruReadFailed(vm))
            // Unlike the other sends, this request sets no result to Loading first.
            vm.sendCommand(FrameCodec.buildRequest(id, 9), UsbStatusResponseHandler(vm), ResetVersionAction(vm))
        }
        // A null fw gives 0 and unparsable text gives -1, so both skip this block; "1.3.4" gives
        // 134 and qualifies.
        if ((vm.settings.fw?.toVersionCode() ?: 0) >= 134) {
            // Auto-learn is on while the role register holds 0 (auto), as GroupAutoLearnPrompt writes it.
            vm.autoLearnGroupResult.value = DeviceViewModel.Result.Loading
            vm.sendCommand(FrameCodec.buildReadRegister(id, 7), AutoLearnGroupReadHandler(vm), PostStatusZero(vm))
        }
    }
}
