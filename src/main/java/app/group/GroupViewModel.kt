/*
 * Runs the setup of a device group. It loads a Category by title from Realm and splits scan
 * results into a central, up to four child slots and the remaining devices. Connection then walks
 * the children with connectIndex through connectNextPeripheral and the PeripheralCallback
 * handlers, and each step re-enters connectCentral. Once every child has been attempted,
 * connectCentral identifies the central over the shared SysexQueue. configureNextPeripheral then
 * walks the children again with configIndex. Progress reaches the UI through eventLiveData, and
 * each error or final event cancels all pending main-handler work.
 */
package app.group

import android.bluetooth.BluetoothGattCharacteristic
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.bluetooth.BlePeripheral
import app.bluetooth.BondState
import app.bluetooth.ConnectionStatus
import app.bluetooth.GattStatus
import ble.BlePeripheral as BleDevice
import ble.BleService
import app.device.DeviceInfo
import app.device.data.FirmwareViewModel
import app.peripheral.task.PeripheralTask
import app.scan.ScanManager
import app.util.localized
import app.util.localizedText
import app.util.toVersionCode
import app.norverex.ProductIdentifier
import app.norverex.ProductType
import app.codec.FrameCodec
import com.zenvatra.widi.WidiApplication
import com.zenvatra.widi.model.WidiSettings
import com.zenvatra.widimaster.android.R
import io.realm.Realm
import model.Category
import sysex.SysexMessage
import sysex.SysexQueue
import java.util.UUID

/**
 * 编码职责：配对与分配流程编排与状态推进。
 *
 * - 依赖外部：Realm 仓库、BLE 扫描/连接管理器、ProductIdentifier、SysexQueue。
 * - 对外能力：发送 ConfigEvent 流程事件，驱动 fragment 展示与导航。
 * - 内部细节：设备配对、组配置。
 */
class GroupViewModel(groupId: String?, private val firmwareViewModel: FirmwareViewModel) :
    ViewModel() {

    /**
     * Opened on construction and closed in onCleared. The Category read from it is detached with
     * copyFromRealm, so configuration can be changed outside a write transaction.
     */
    val realm = Realm.getDefaultInstance()
    /**
     * Mostly set directly through setValue, which LiveData only allows on the main thread.
     * postEvent instead delivers 500 ms later through the main-looper handler.
     */
    internal val eventLiveData = MutableLiveData<ConfigEvent>()

    /**
     * Stays an empty Category unless a stored Category has a title equal to groupId. parent.key
     * and each child's key are compared with BLE addresses, and value is used as display text.
     */
    @JvmField var configuration = Category()

    val configurationLiveData = MutableLiveData<Category>()

    /**
     * Null when the configuration has no parent.
     */
    @JvmField val centralLiveData = MutableLiveData<DeviceInfo>()

    /**
     * Scan results with the central and every slotted child removed outright, not left as null
     * gaps.
     */
    @JvmField val undefinedDevices = MutableLiveData<List<DeviceInfo?>>()

    /**
     * Always four entries, indexed like configuration.children; null marks an empty slot.
     */
    @JvmField val slotsLiveData = MutableLiveData<List<DeviceInfo?>>()

    @JvmField val sysexQueue = SysexQueue()

    /**
     * Non-fatal problems collected while connecting and configuring; SucceedEvent hands over this
     * same list object, not a copy.
     */
    @JvmField val errorMessages = arrayListOf<String>()

    /**
     * Position in configuration.children for the connection phase; once it equals the child count,
     * connectCentral moves on to the central.
     */
    @JvmField var connectIndex = 0

    /**
     * Starts at -1 because configureNextPeripheral increments before use, so the first call
     * handles child 0.
     */
    @JvmField var configIndex = -1

    /**
     * Delayed steps run on the main thread, which is where the eventLiveData setters must run.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Goes through postEvent, so a closing ErrorEvent (closeOnError true) reaches observers 500 ms
     * later.
     */
    val unexpectedErrorTask = Runnable {
        val message = R.string.error_unexpected.localizedText
        postEvent(ConfigEvent.ErrorEvent(message, true))
    }

    /**
     * Address to notification readiness: false when connectNextPeripheral starts a connection,
     * true after the first successful notification enable. Absent addresses, such as the
     * central's, are never acted on, because null is neither false nor true.
     */
    var notifyStates = mutableMapOf<String, Boolean>()

    @JvmField val deviceIds = LinkedHashMap<String, Byte>()

    /**
     * Registered with BleService in init and removed in onCleared.
     */
    private val callback = PeripheralCallback()
    @JvmField var centralDevice: BleDevice? = null
    val selectedDevice = MutableLiveData<DeviceInfo?>()

    init {
        BleService.get().addCallback(callback)
        // 读取或者创建分组数据
        if (!groupId.isNullOrEmpty()) {
            realm.where(Category::class.java)
                .equalTo("title", groupId)
                .findFirst()
                ?.let {
                    configuration = realm.copyFromRealm(it)
                }
        }
        configurationLiveData.value = configuration
        // Every current scan result is wrapped; the list is null when the scan has no value yet,
        // and withoutPeripheral keeps it null.
        var devices: List<DeviceInfo?>? = ScanManager.get().liveResults.value?.map { DeviceInfo(it) }
        // 读取主设备信息
        if (configuration.parent == null) {
            centralLiveData.value = null
        } else {
            configuration.parent?.key?.let {
                val scanResult = ScanManager.get().getDevice(it)
                // Prefers the live scan result and falls back to the stored value and key, so a
                // central that is out of range still shows.
                val result = if (scanResult == null) {
                    DeviceInfo(configuration.parent?.value, configuration.parent?.key)
                } else {
                    DeviceInfo(scanResult)
                }
                // replaced = false removes the central from the list instead of leaving a null
                // gap.
                devices = devices.withoutPeripheral(result, false)
                centralLiveData.value = result
            }
        }

        val slots = MutableList<DeviceInfo?>(4) { null }
        // 读取分组子设备信息
        configuration.children?.let {
            for (i in 0 until it.size) {
                val device =
                    it[i]
                // Children past the fourth are ignored. With six children, indices 0 to 3 fill the
                // slots and index 4 breaks out.
                if (i >= 4) {
                    break
                }

                // A child without a key leaves its slot null, so a keyless child at index 1 leaves
                // a gap between slots 0 and 2.
                if (device.key != null) {
                    val scanResult = ScanManager.get().getDevice(device.key!!)
                    val result = if (scanResult == null) {
                        DeviceInfo(device.value, device.key)
                    } else {
                        DeviceInfo(scanResult)
                    }
                    slots[i] = result
                    devices = devices.withoutPeripheral(result, false)
                }
            }
        }
        undefinedDevices.value = devices
        slotsLiveData.value = slots
    }

    override fun onCleared() {
        realm.close()
        BleService.get().removeCallback(callback)
        // Scheduled steps and queued messages would go on configuring for a cleared model.
        handler.removeCallbacksAndMessages(null)
        sysexQueue.clear()
    }

    /**
     * Cancels all pending handler work and queued sysex messages, then delivers the event after
     * 500 ms. If it is called twice within that window, the second call removes the first pending
     * event, so only the last one arrives.
     */
    fun postEvent(event: ConfigEvent) {
        handler.removeCallbacks(unexpectedErrorTask)
        handler.removeCallbacksAndMessages(null)
        sysexQueue.clear()
        handler.postDelayed({
            eventLiveData.value = event
        }, 500)
    }

    /**
     * Used both to start and to re-enter after each child. With two children, calls at
     * connectIndex 0 and 1 connect peripherals, and at 2 the central is identified.
     */
    fun connectCentral() {
        if (configuration.children != null && connectIndex == configuration.children!!.size) {
            val central = ScanManager.get().getDevice(configuration.parent?.key)
            centralDevice = central
            // result is identifyPeripheral's return value, or null when centralDevice is null. The
            // identifier uses the shared sysexQueue, so postEvent's clear also drops its messages.
            val result = centralDevice?.let {
                postLog(R.string.logs_central_product_identifying.localized)
                val identifier = ProductIdentifier(sysexQueue)
                identifier.identifyPeripheral(
                    it,
                    CentralIdentifiedAction(this, it),
                    CentralNotIdentifiedAction(this)
                )
            }

            // centralDevice is null when the central's address is not in the scan results, and
            // that case is reported as an error.
            if (result == null) {
                val message = R.string.error_configuration_central_not_found.localizedText
                postError(message)
                postLog(R.string.logs_central_not_found.localized)
            }
        } else {
            connectNextPeripheral()
        }
    }

    /**
     * Advances configIndex and handles one child per call. Past the end, it cancels handler work
     * and delivers SucceedEvent at once with the collected messages. Children missing from the
     * scan are recorded without duplicates and skipped by recursion, and so are unbonded or
     * not-yet-notifying ones, but without a message. Example with three children where the second
     * is not scanned: call 0 schedules its task, and call 1 logs the error and recurses to 2.
     */
    fun configureNextPeripheral() {
        configIndex++
        if (configIndex >= (configuration.children?.size ?: 0)) {
            handler.removeCallbacks(unexpectedErrorTask)
            handler.removeCallbacksAndMessages(null)
            eventLiveData.value = ConfigEvent.SucceedEvent(errorMessages)
            return
        }
        String.format("Configuring peripheral %d", configIndex).apply {
            System.out.print(this)
        }
        val logsConfigPeri = R.string.logs_configuring_peripheral.localized
        postLog(String.format(logsConfigPeri, configIndex))

        if (configIndex >= (configuration.children?.size
                ?: return)
        ) return
        val item = configuration.children?.get(configIndex)

        // periph is null only when the child item itself is null, and then the walk stops without
        // advancing.
        val periph = item?.let {
            val result = ScanManager.get().getDevice(it.key)
            if (result == null) {
                val errorMessage =
                    WidiApplication.appContext.getString(R.string.error_configuration_peripheral_not_found)
                String.format(errorMessage, item.value).let {
                    postLog(it)
                    if (!errorMessages.contains(it)) {
                        errorMessages.add(it)
                    }
                }
                configureNextPeripheral()
                return
            } else {
                result
            }
        } ?: return
        // Drops any messages still queued from the previous peripheral before this one's task is
        // scheduled.
        sysexQueue.clear()

        // Only children that reached BONDED and whose notifications were confirmed in
        // onNotificationStateUpdate get PeripheralTask mode 2.
        if (periph.peripheral.bondState == BondState.BONDED && notifyStates[periph.peripheral.address] == true) {
            handler.postDelayed({
                groupConfigFunc(periph).run()
            }, 500)
        } else {
            configureNextPeripheral()
        }
    }

    /**
     * A child missing from the scan is recorded (without a duplicate check) and the walk advances
     * through connectCentral. Otherwise the child is marked false in notifyStates, which arms
     * enableNotifications and onNotificationStateUpdate, and the outcome arrives through
     * PeripheralCallback.
     */
    fun connectNextPeripheral() {
        val item = configuration.children?.get(connectIndex) ?: return
        val result = ScanManager.get().getDevice(item.key)
        if (result == null) {
            errorMessages.add(
                WidiApplication.appContext.getString(R.string.error_configuration_peripheral_not_found).format(
                    item.value ?: "Unknown"
                )
            )
            connectIndex++
            connectCentral()
        } else {
            notifyStates[result.peripheral.address] = false
            BleService.get().connect(result.peripheral)
            String.format(
                R.string.logs_connect_to_peripheral.localized,
                result.resolveName(WidiApplication.appContext)
            ).let {
                postLog(it)
            }
        }
    }

    /**
     * LogEvent, ErrorEvent and SucceedEvent compare and hash by their fields, like data classes;
     * IdleEvent is a singleton.
     */
    sealed class ConfigEvent {
        class LogEvent(@JvmField val message: String) : ConfigEvent() {
            override fun toString(): String {
                return "LOGS(message=$message)"
            }

            override fun hashCode(): Int {
                return message.hashCode()
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is LogEvent) {
                    return false
                }
                if (this.message != other.message) {
                    return false
                }
                return true
            }

        }

        object IdleEvent : ConfigEvent()

        /**
         * closeOnError is true only from unexpectedErrorTask; postError always sends false.
         */
        class ErrorEvent(@JvmField val errorMessage: String?, @JvmField val closeOnError: Boolean) : ConfigEvent() {
            override fun toString(): String {
                return "ERROR(errorMessage=$errorMessage, close=$closeOnError)"
            }

            override fun hashCode(): Int {
                var result = errorMessage?.hashCode() ?: 0
                // A null message hashes as 0, so a null message with close true gives 31 * 0 + 1 =
                // 1.
                result = 31 * result + (if (closeOnError) 1 else 0)
                return result
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ErrorEvent) {
                    return false
                }

                if (this.errorMessage != other.errorMessage) {
                    return false
                }
                if (this.closeOnError != other.closeOnError) {
                    return false
                }
                return true
            }

        }

        class SucceedEvent(@JvmField val resultMessages: List<String>) : ConfigEvent() {
            override fun toString(): String {
                return "SUCCEED(resultMessages=$resultMessages)"
            }

            override fun hashCode(): Int {
                return resultMessages.hashCode()
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is SucceedEvent) {
                    return false
                }

                if (this.resultMessages != other.resultMessages) {
                    return false
                }
                return true
            }

        }

    }

    inner class PeripheralCallback : ble.PeripheralCallback() {
        /**
         * Bond state decides the outcome. BONDED enables notifications. NONE fails: for the
         * central this ends the flow through postError, while a child is recorded and skipped. Any
         * other state, such as bonding in progress, is logged and handed to
         * PeripheralCallbackRunnable after 1 s with a count of 0.
         */
        override fun onCharacteristicChanged(
            peripheral: BlePeripheral,
            value: ByteArray,
            characteristic: BluetoothGattCharacteristic,
            status: GattStatus,
        ) {
            if (peripheral.bondState == BondState.BONDED) {
                enableNotifications(peripheral, characteristic)
            } else if (peripheral.bondState == BondState.NONE) {
                // The central is recognised only by comparing its address with parent.key.
                if (peripheral.address == configuration.parent?.key) {
                    val message =
                        R.string.error_configuration_central_not_paired.localizedText
                    this@GroupViewModel.postError(message)
                } else {
                    errorMessages.add(
                        WidiApplication.appContext.getString(R.string.error_configuration_peripheral_not_paired).format(
                            peripheral.name
                        )
                    )
                    connectIndex++
                    connectCentral()
                }
            } else {
                String.format(
                    R.string.logs_waiting_for_bonding.localized,
                    peripheral.name
                ).let {
                    postLog(it)
                }
                handler.postDelayed(
                    PeripheralCallbackRunnable(
                        this,
                        peripheral,
                        characteristic, 0
                    ), 1000
                )
            }
        }

        /**
         * Same split as a failed bond: the central ends the flow through postError, while a child
         * failure is recorded and the connection walk advances.
         */
        override fun onConnectionFailed(peripheral: BlePeripheral, status: ConnectionStatus) {
            String.format(R.string.logs_failed_to_connect_to.localized, peripheral.name).let {
                postLog(it)
            }
            if (peripheral.address == configuration.parent?.key) {
                val message =
                    R.string.error_configuration_central_connection_failed.localized
                this@GroupViewModel.postError(message)
            } else {
                errorMessages.add(
                    WidiApplication.appContext.getString(R.string.error_configuration_peripheral_connection_failed).format(
                        peripheral.name
                    )
                )
                connectIndex++
                connectCentral()
            }
        }

        override fun onNotificationStateUpdate(
            peripheral: BlePeripheral,
            characteristic: BluetoothGattCharacteristic,
            status: GattStatus,
        ) {
            // Ignores disables and failed writes.
            if (!peripheral.isNotifying(characteristic) || status != GattStatus.SUCCESS) return

            String.format(
                R.string.logs_peripheral_on_notification_ready.localized,
                peripheral.name
            ).let {
                postLog(it)
            }
            // Only the first success after connectNextPeripheral flips false to true and schedules
            // PeripheralTask mode 3 after 1 s; later notifications for the same address do
            // nothing.
            if (notifyStates[peripheral.address] == false) {
                notifyStates[peripheral.address] = true
                handler.postDelayed(PeripheralTask(peripheral, this@GroupViewModel, 3), 1000)
            }

        }

        override fun onServicesDiscovered(peripheral: BlePeripheral) {
            String.format(
                R.string.logs_peripheral_ready.localized,
                peripheral.name
            ).let {
                postLog(it)
            }
            // Does nothing if the service, the characteristic or a scan result for the address is
            // missing. The read goes through BleService with the scanned device object.
            peripheral.services.find {
                it.uuid.toString() == "03b80e5a-ede8-4b33-a751-6ce34ec4c700"
            }?.let { service ->
                service.getCharacteristic(UUID.fromString("7772e5db-3868-4112-a1a9-f2669d106bf3"))
                    ?.let {
                        val peri = ScanManager.get().getDevice(peripheral.address)
                        if (peri != null) {
                            BleService.get().readCharacteristic(
                                peri,
                                service.uuid,
                                it.uuid
                            )
                            String.format(
                                R.string.logs_peripheral_read_charcateristic.localized,
                                peripheral.name
                            ).let { log ->
                                postLog(log)
                            }
                        }
                    }
            }
        }


        fun enableNotifications(
            peripheral: BlePeripheral,
            characteristic: BluetoothGattCharacteristic,
        ) {
            // Runs only while the address is still false, so setNotify can be reissued on each
            // characteristic change until the enable is confirmed. Addresses not in notifyStates
            // are never enabled here.
            if (notifyStates[peripheral.address] == false) {
                peripheral.setNotify(characteristic)
                String.format(
                    R.string.logs_peripheral_set_notify_true.localized,
                    peripheral.name
                ).let {
                    postLog(it)
                }
            }
        }
    }

    /**
     * The default replaced = true nulls the match in place and keeps positions, which suits the
     * four-entry slot list.
     */
    fun withoutDevice(device: DeviceInfo, list: List<DeviceInfo?>?, replaced: Boolean = true) = list.withoutPeripheral(device, replaced)

    /**
     * Task that configureNextPeripheral runs, 500 ms later, for each eligible child.
     */
    private fun groupConfigFunc(p: BleDevice): Runnable = PeripheralTask(this, p, 2)

    /**
     * Delegates to the companion; false means the flow was ended with IdleEvent.
     */
    fun checkFirmwareVersion(settings: WidiSettings, product: ProductType) = checkFirmwareVersion(this, settings, product)

    /** Empties the central's four peripheral address registers; the last reply goes on to the peripherals. */
    fun checkCentralMac(device: BleDevice, product: ProductType) {
        // Registers 7 to 10 (i = 0 gives 7, i = 3 gives 10) each get six bytes of 255. The first
        // three use no-op callbacks, so their failures are ignored and only message 3's error
        // reaches CentralConfigErrorAction.
        for (i in 0 until 4) sysexQueue.enqueue(SysexMessage(FrameCodec.buildWriteRegister(product.code, 7 + i, IntArray(6) { 255 }), device,
            if (i == 3) CentralConfigSuccessAction(this, device) else NoOpByteArrayAction, if (i == 3) CentralConfigErrorAction(this, device) else NoOpAction))
    }

    /**
     * Runs ConfigurePeripheralTask synchronously on the caller's thread.
     */
    fun checkPeripheralMac(widiSettings: WidiSettings, peripheral: BleDevice, product: ProductType) =
        ConfigurePeripheralTask(this, widiSettings, peripheral, product).run()

    /**
     * Copies the list and acts only on the first non-null entry with the same address. For [A, B,
     * C] without B, replaced gives [A, null, C] and not replaced gives [A, C]. A null list returns
     * null.
     */
    private fun List<DeviceInfo?>?.withoutPeripheral(
        device: DeviceInfo,
        replaced: Boolean = true,
    ): MutableList<DeviceInfo?>? {
        val result = this?.toMutableList()
        this?.find {
            it != null && it.address == device.address
        }?.let {
            if (replaced) {
                result!![result.indexOf(it)] = null
            } else {
                result!!.remove(it)
            }
        }
        return result
    }

    /**
     * Delivers a non-closing ErrorEvent immediately, unlike postEvent, and then cancels pending
     * handler work; sysexQueue is left untouched.
     */
    fun postError(errorMessage: String?) {
        eventLiveData.value = ConfigEvent.ErrorEvent(errorMessage, false)
        handler.removeCallbacks(unexpectedErrorTask)
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Null strings are dropped; others are delivered immediately.
     */
    fun postLog(string: String?) {
        string ?: return
        eventLiveData.value = ConfigEvent.LogEvent(string)
    }

    companion object {

        /**
         * 校验固件版本并在过旧时发出事件。
         */
        fun checkFirmwareVersion(
            groupViewModel: GroupViewModel,
            settings: WidiSettings,
            productType: ProductType,
        ): Boolean {
            // A device reporting no firmware string counts as up to date.
            if (settings.fw.isNullOrEmpty()) return true
            val latestVersionCode =
                groupViewModel.firmwareViewModel.getLatestVersionCode(
                    productType,
                    "ble"
                )
            // A negative latest code skips the check.
            if (latestVersionCode >= 0) {
                val connectedCode = settings.fw?.toVersionCode() ?: -1
                // Older means a parsed code in [0, latest). With latest 5, connected 3 ends the
                // flow with IdleEvent and returns false; connected 5, or an unparsable -1, returns
                // true.
                if (connectedCode in 0..<latestVersionCode) {
                    groupViewModel.postEvent(ConfigEvent.IdleEvent)
                    return false
                }
            }
            return true
        }
    }

}
