/*
 * Reads the adapter state once at construction, then updates a LiveData from ACTION_STATE_CHANGED
 * broadcasts caught by a receiver registered in init and unregistered by free.
 */
package ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.lang.ref.WeakReference

/** Follows the Bluetooth adapter's on/off state until [free] is called. */
@SuppressLint("MissingPermission")
class BluetoothStateMonitor(private val context: WeakReference<Context>) {
    /**
     * Null when the context is already gone or there is no adapter; isEnabled and the initial
     * state are then false.
     */
    private val adapter: BluetoothAdapter? = context.get()?.getSystemService(BluetoothManager::class.java)?.adapter
    private val enabled = MutableLiveData(adapter?.isEnabled == true)
    val state: LiveData<Boolean>? = enabled
    /**
     * Asks the adapter each time, so it can differ from state until the broadcast arrives.
     */
    val isEnabled: Boolean get() = adapter?.isEnabled == true

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            // Transitional states and a missing extra (-1) leave the value unchanged.
            when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                BluetoothAdapter.STATE_ON -> enabled.value = true
                BluetoothAdapter.STATE_OFF -> enabled.value = false
            }
        }
    }

    init {
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.get()?.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        else context.get()?.registerReceiver(receiver, filter)
    }

    fun free() {
        context.get()?.unregisterReceiver(receiver)
    }

    /** Turns Bluetooth on, or asks the user where that is not allowed. */
    fun enableBluetooth() {
        // A null adapter or a false result from enable() falls back to the system request screen.
        if (adapter?.enable() != true) {
            // NEW_TASK is needed because the held context need not be an Activity.
            context.get()?.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
