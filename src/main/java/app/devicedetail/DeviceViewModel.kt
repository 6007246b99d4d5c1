/*
 * Holds the state of one device screen. It looks up the peripheral by address, connects with a
 * 10-second timeout, sorts the discovered services into a ConnectionState, and publishes settings,
 * product, version and command results as LiveData. Commands go through sendCommand into
 * commandQueue as SysexMessages carrying success and failure callbacks. The batch helpers count
 * these outcomes and report only once four have arrived. gattCallback is registered at
 * construction; onCleared removes it, cancels the connection, drops pending handler work and
 * clears the queue.
 */
package app.devicedetail

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.bluetooth.BlePeripheral
import app.bluetooth.ConnectionStatus
import app.bluetooth.GattStatus
import app.codec.FrameCodec
import app.protocol.Frame
import app.protocol.HexUtil
import app.scan.ScanManager
import app.norverex.ProductType
import ble.BlePeripheral as BleDevice
import ble.BleService
import ble.PeripheralCallback
import com.zenvatra.widi.model.WidiSettings
import kotlin.jvm.internal.Ref
import sysex.SysexMessage
import sysex.SysexQueue
import java.util.UUID

class DeviceViewModel(address: String) : ViewModel() {
    @JvmField val connectionState = MutableLiveData<ConnectionState>()
    val peripheralState = MutableLiveData<BleDevice?>()
    val settingsLiveData = MutableLiveData<WidiSettings>()
    val productLiveData = MutableLiveData<ProductType>()
    val versionLiveData = MutableLiveData<String>("-")
    /**
     * Replaced as a whole by ProductSelectedHandler, which also pushes the same object to
     * settingsLiveData.
     */
    @JvmField var settings = WidiSettings()
    val txPowerResult = MutableLiveData<Result>()
    val bleRoleResult = MutableLiveData<Result>()
    val settingPrefResult = MutableLiveData<Result>()
    val usbSoftThruResult = MutableLiveData<Result>()
    @JvmField val autoLearnGroupResult = MutableLiveData<Result>()
    private val gattCallback: GattCallback = GattCallback()
    /**
     * Bound to the main looper, so every posted runnable here runs on the main thread, where
     * LiveData.value may be set.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    @JvmField val commandQueue = SysexQueue()

    /**
     * Null when ScanManager knows no device for the address; startConnecting and sendCommand then
     * silently do nothing.
     */
    @JvmField var peripheral: BleDevice?

    @JvmField var midiDeviceId: Byte = -1

    /**
     * Posted 10000 ms after startConnecting; onServicesDiscovered and onCleared remove it, so it
     * only runs if discovery never happens.
     */
    private val timeoutTask = ConnectionRunnable(this, 0)

    /**
     * Both counters are reset at the start of each removeGroupSettings call.
     */
    private var responseCount = 0
    private var failureCount = 0

    /**
     * Set once, on the first successful notification update; it stops onCharacteristicChanged from
     * re-requesting notify and keeps the follow-up runnable from being posted twice.
     */
    private var notificationsEnabled = false
    /**
     * Adds 5000 ms to the follow-up delay in onNotificationStateUpdate: 6000 ms when true, 1000 ms
     * when false.
     */
    private var needsLongDelay = true

    /**
     * finishFirstBatch acts when these two sum to 4; nothing in this class resets them.
     */
    var firstBatchOkCount = 0
    var firstBatchFailCount = 0

    init {
        // Registered before the peripheral lookup, so GATT events are received even if the lookup
        // returns null.
        BleService.get().addCallback(gattCallback)
        peripheral = ScanManager.HOLDER.get().getDevice(address)

        // Devices that advertise manufacturer data need no extra delay after enabling notifications
        val manufacturerData =
            peripheral?.scanResult?.scanRecord?.manufacturerSpecificData
        // A null scan record or an empty SparseArray keeps needsLongDelay true.
        if (manufacturerData != null && manufacturerData.size() != 0) {
            needsLongDelay = false
        }

        peripheralState.value = peripheral
    }

    override fun onCleared() {
        peripheral?.let {
            // Only runs when a peripheral was found; the callback removals below happen in either
            // case.
            BleService.get().cancelConnection(it.peripheral)
        }
        BleService.get().removeCallback(gattCallback)
        mainHandler.removeCallbacks(timeoutTask)
        // Pending timeouts, follow-ups and queued messages are dropped, so no command callback runs
        // after clearing.
        mainHandler.removeCallbacksAndMessages(null)
        commandQueue.clear()
        BleService.get().removeCallback(commandQueue)
        BleService.get().removeCallback(gattCallback)
    }

    fun setCallbacksEnabled(enabled: Boolean) {
        if (enabled) {
            BleService.get().addCallback(gattCallback)
        } else {
            BleService.get().removeCallback(gattCallback)
        }
    }

    /**
     * The state becomes Connecting and the timeout is armed even with a null peripheral, so the
     * timeout still fires later in that case.
     */
    fun startConnecting() {
        connectionState.value = ConnectionState.Connecting
        mainHandler.postDelayed(timeoutTask, 10000)
        peripheral?.let {
            BleService.get().connect(it.peripheral)
        }
    }

    // Reports the outcome once all four requests have either answered or failed
    fun removeGroupSettings(onSuccess: () -> Unit, onFailure: () -> Unit) {
        responseCount = 0
        failureCount = 0
        // Writes registers 7, 8, 9 and 10, each with six 0xFF values, so four outcomes are
        // expected in total.
        for (i in 7..10) {
            sendCommand(
                FrameCodec
                    .buildWriteRegister(midiDeviceId, i, IntArray(6) { 0xFF }),
                object : (ByteArray) -> Unit {
                    override fun invoke(response: ByteArray) {
                        // Example: three replies and one failure, in any order; the fourth outcome
                        // sees 3 + 1 == 4 and failureCount 1, so onFailure runs once. If a request
                        // never answers or fails, nothing is reported.
                        responseCount++
                        if (responseCount + failureCount == 4) {
                            if (failureCount > 0) {
                                onFailure.invoke()
                            } else {
                                onSuccess.invoke()
                            }
                        }
                    }
                },
                object : () -> Unit {
                    override fun invoke() {
                        failureCount++
                        if (responseCount + failureCount == 4) {
                            if (failureCount > 0) {
                                onFailure.invoke()
                            } else {
                                onSuccess.invoke()
                            }
                        }
                    }
                })
        }
    }

    sealed class ConnectionState {
        object Connecting : ConnectionState()
        object Ready : ConnectionState()
        object MidiWithoutDeviceService : ConnectionState()
        object NoMidiService : ConnectionState()
        object Disconnected : ConnectionState()
        /**
         * Every Error raised in this class passes close = true.
         */
        data class Error(@JvmField val errorMessage: String?, @JvmField val close: Boolean) : ConnectionState()
    }

    /**
     * In autoLearnGroupResult, Success(1) means auto-learn on and Success(0) off.
     */
    sealed class Result {
        data class Success(val value: Int) : Result()
        object Loading : Result()
        object Idle : Result()
        object Failure : Result()
    }

    inner class GattCallback : PeripheralCallback() {
        /**
         * Setting characteristic in the MIDI service; it is read once the connection is Ready.
         */
        private val settingUuid = UUID.fromString("7772e5db-3868-4112-a1a9-f2669d106bf3")

        override fun onCharacteristicChanged(
            peripheral: BlePeripheral,
            value: ByteArray,
            characteristic: BluetoothGattCharacteristic,
            status: GattStatus
        ) {
            // Until notifications are confirmed, every change notification asks for notify on that
            // characteristic again.
            super.onCharacteristicChanged(peripheral, value, characteristic, status)
            if (!notificationsEnabled) {
                peripheral.setNotify(characteristic)
            }
        }

        override fun onConnectionFailed(peripheral: BlePeripheral, status: ConnectionStatus) {
            connectionState.value =
                ConnectionState.Error("Can't connect to ${peripheral.address}", true)
        }

        override fun onDisconnected(peripheral: BlePeripheral, status: ConnectionStatus) {
            connectionState.value = ConnectionState.Disconnected
        }

        override fun onNotificationStateUpdate(
            peripheral: BlePeripheral,
            characteristic: BluetoothGattCharacteristic,
            status: GattStatus
        ) {
            // Only a confirmed, successful enable counts; a failed status leaves
            // notificationsEnabled false.
            if (peripheral.isNotifying(characteristic) && status == GattStatus.SUCCESS) {
                if (!notificationsEnabled) {
                    notificationsEnabled = true
                    // Example: without manufacturer data, 1000 + 5000 = 6000 ms; with it, 1000 ms.
                    val timeout = 1000L + if (needsLongDelay) 5000 else 0
                    mainHandler.postDelayed(ConnectionRunnable(this@DeviceViewModel, 1), timeout)
                }
            }
        }

        override fun onServicesDiscovered(peripheral: BlePeripheral) {
            // The connect timeout is cancelled as soon as discovery completes, whatever the
            // services turn out to be.
            mainHandler.removeCallbacks(timeoutTask)
            var midiService = false
            var deviceService = false
            var legacyDeviceService = false
            var widiService: BluetoothGattService? = null
            // All services are scanned before deciding; if several match the MIDI UUID,
            // widiService keeps the last one.
            for (service in peripheral.services) {
                if ("f000ffd0-0451-4000-b000-000000000000" == service.uuid.toString()) {
                    deviceService = true
                }
                if ("f000ffc0-0451-4000-b000-000000000000" == service.uuid.toString()) {
                    legacyDeviceService = true
                }

                if ("03b80e5a-ede8-4b33-a751-6ce34ec4c700" == service.uuid.toString()) {
                    widiService = service
                    midiService = true
                }
            }

            // Both the MIDI service and the device service are needed for Ready; the legacy
            // service does not matter then.
            if (midiService && deviceService) {
                connectionState.value =
                    ConnectionState.Ready
                widiService?.let { service ->
                    val characteristic = service.getCharacteristic(settingUuid)
                    if (characteristic != null) {
                        // Reads through the view model's BleDevice rather than the callback's
                        // peripheral argument; with a null peripheral, nothing is read.
                        this@DeviceViewModel.peripheral?.let { device ->
                            BleService.get()
                                .readCharacteristic(device, service.uuid, characteristic.uuid)
                        }
                    }
                }

            } else {
                // With neither the MIDI nor the legacy service, the connection fails as on a connect
                // error.
                if (midiService) {
                    // Example: MIDI service without the device service gives
                    // MidiWithoutDeviceService; legacy service without MIDI gives NoMidiService.
                    connectionState.value = ConnectionState.MidiWithoutDeviceService
                } else if (legacyDeviceService) {
                    connectionState.value = ConnectionState.NoMidiService
                } else {
                    connectionState.value = ConnectionState.Error("Can't connect to ${peripheral.address}", true)
                }
            }
        }

    }

    /**
     * With a null peripheral, the message is never enqueued and neither callback runs, so a batch
     * waiting for four outcomes never completes.
     */
    fun sendCommand(
        buffer: ByteArray,
        onSuccess: (ByteArray) -> Unit,
        onFailure: () -> Unit
    ) {
        peripheral?.let {
            commandQueue.enqueue(SysexMessage(buffer, it, onSuccess, onFailure))
        }
    }

    /**
     * Callers bump firstBatchOkCount or firstBatchFailCount first, then call this once per
     * outcome; before the fourth outcome, calls do nothing.
     */
    fun finishFirstBatch() {
        // Acts only on the fourth outcome; any failure reports Success(0), otherwise Success(1)
        // followed by request 0x06.
        if (firstBatchFailCount + firstBatchOkCount == 4) {
            if (firstBatchFailCount > 0) {
                autoLearnGroupResult.value = Result.Success(0)
            } else {
                autoLearnGroupResult.value = Result.Success(1)
                // Sent one second after the batch completes; if it fails, autoLearnGroupResult
                // becomes Success(0).
                mainHandler.postDelayed({
                    // Request 0x06 expects a Command frame with action 5 in reply.
                    sendCommand(FrameCodec.buildRequest(midiDeviceId, 0x06), object : (ByteArray) -> Unit {
                        override fun invoke(response: ByteArray) {
                            val hexResponse = HexUtil.encodeHex(response)
                            val frame = FrameCodec.parse(hexResponse)
                            // A wrong reply is only printed; autoLearnGroupResult stays Success(1).
                            if(frame !is Frame.Command || frame.action != 5) {
                                print("ERROR: no response")
                            }
                        }
                    }, PostStatusZero(this))
                }, 1000)
            }
        }
    }

    /**
     * The counters and flag come in Ref holders shared by the caller's four callbacks, so each
     * outcome sees the running totals.
     */
    fun finishSecondBatch(
        secondBatchFailCount: Ref.IntRef,
        secondBatchOkCount: Ref.IntRef,
        needToSendSeven: Ref.BooleanRef
    ) {
        if (secondBatchOkCount.element + secondBatchFailCount.element == 4) {
            if (needToSendSeven.element) {
                // Request 0x07 expects a Command frame with action 3; a failure goes through
                // PostStatusZero, as in finishFirstBatch.
                sendCommand(FrameCodec.buildRequest(midiDeviceId, 0x07), object : (ByteArray) -> Unit {
                    override fun invoke(response: ByteArray) {
                        val hexResponse = HexUtil.encodeHex(response)
                        val frame = FrameCodec.parse(hexResponse)
                        if(frame !is Frame.Command || frame.action != 3) {
                            print("ERROR: no response for code 7")
                        }
                    }
                }, PostStatusZero(this))
                // Success(1) is posted right after enqueueing, before the reply to request 0x07
                // arrives.
                autoLearnGroupResult.value = Result.Success(1)
            } else {
                autoLearnGroupResult.value = Result.Success(0)
            }
        }
    }

}
