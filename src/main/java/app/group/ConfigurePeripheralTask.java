/*
 * Configures one group peripheral by queuing up to two sysex messages on the owner's sysexQueue.
 * It first derives a six-byte id from the serial in widiSettings. When that works, it queues a
 * register write carrying the id to the group's central device; otherwise it records and logs a
 * not-found error. In both cases it then queues a request built from the product code to the
 * peripheral itself. The owner's deviceIds, centralDevice, configIndex, errorMessages and
 * sysexQueue are the shared state read or changed here.
 */
package app.group;

import com.zenvatra.widi.WidiApplication;
import com.zenvatra.widi.model.WidiSettings;
import com.zenvatra.widimaster.android.R;
import app.coroutines.FragmentUtils;
import app.protocol.HexUtil;
import app.codec.FrameCodec;
import app.norverex.ProductType;
import ble.BlePeripheral;
import sysex.SysexMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ConfigurePeripheralTask implements Runnable {
    public final GroupViewModel owner;
    public final BlePeripheral peripheral;
    public final ProductType product;
    public final WidiSettings widiSettings;

    public ConfigurePeripheralTask(GroupViewModel groupViewModel, WidiSettings widiSettings, BlePeripheral blePeripheral, ProductType productType) {
        this.owner = groupViewModel;
        this.widiSettings = widiSettings;
        this.peripheral = blePeripheral;
        this.product = productType;
    }

    @Override
    public final void run() {
        byte[] serial;
        // mac stays null unless the serial check below passes, and a null mac routes the task to
        // the error branch.
        byte[] mac = null;
        Intrinsics.checkNotNullParameter(this.owner, "this$0");
        Intrinsics.checkNotNullParameter(this.widiSettings, "$widiSettings");
        Intrinsics.checkNotNullParameter(this.product, "$product");
        String sn = this.widiSettings.getSn();
        if (sn != null) {
            serial = HexUtil.decodeHex(sn);
        } else {
            serial = null;
        }
        // Only a serial decoding to exactly 8 bytes is used. A null serial or any other length
        // leaves mac null and takes the error branch.
        if ((serial != null ? serial.length : 0) == 8) {
            mac = new byte[6];
            for (int i = 0; i < 6; i++) {
                mac[i] = 0;
            }
            // Only the first six of the eight serial bytes are kept, and bytes 6 and 7 are
            // dropped. For example, serial bytes 01 02 03 04 05 06 07 08 give mac 01 02 03 04 05
            // 06.
            for (int i = 0; i < 6; i++) {
                Intrinsics.checkNotNull(serial);
                mac[i] = serial[i];
            }
        }
        // After the length check above, mac is either null or exactly six bytes long.
        if (mac != null && mac.length != 0) {
            GroupViewModel groupViewModel = this.owner;
            LinkedHashMap deviceIds = groupViewModel.deviceIds;
            BlePeripheral centralDevice = groupViewModel.centralDevice;
            Intrinsics.checkNotNull(centralDevice);
            // centralDevice must be set and deviceIds must hold its address. Otherwise this
            // throws.
            Object cachedValue = deviceIds.get(centralDevice.peripheral.getAddress());
            Intrinsics.checkNotNull(cachedValue);
            byte deviceId = ((Number) cachedValue).byteValue();
            // The register number is configIndex plus 7, so configIndex 2 gives register 9. The
            // byte cast below keeps only its low eight bits.
            int register = groupViewModel.configIndex + 7;
            Intrinsics.checkNotNullParameter(mac, "values");
            byte count = (byte) mac.length;
            // The payload grows one byte at a time: register, then count (6), then twelve nibble
            // bytes, so it ends 14 bytes long.
            byte[] copyOf = Arrays.copyOf(new byte[0], 1);
            copyOf[0] = (byte) register;
            int length2 = copyOf.length;
            byte[] payload = Arrays.copyOf(copyOf, length2 + 1);
            payload[length2] = count;
            // Serial bytes go last to first, each split into low nibble then high nibble
            for (int length3 = mac.length - 1; -1 < length3; length3--) {
                byte b = mac[length3];
                int length4 = payload.length;
                byte[] copyOf3 = Arrays.copyOf(payload, length4 + 1);
                // For a byte 0xA5 this appends 0x05 and then 0x0A. The mask after the shift
                // removes the sign extension of negative bytes.
                copyOf3[length4] = (byte) (b & 0xf);
                int length5 = copyOf3.length;
                payload = Arrays.copyOf(copyOf3, length5 + 1);
                payload[length5] = (byte) (b >> 4 & 0xf);
            }
            // The payload length, 14, is also passed as a byte, along with the central device's id
            // and the write-register command.
            byte[] encodeConfig = FrameCodec.buildMessage(deviceId, (byte) FrameCodec.WRITE_REGISTER, payload, (byte) payload.length);
            BlePeripheral blePeripheral = this.owner.centralDevice;
            Intrinsics.checkNotNull(blePeripheral);
            DefaultConnectionSuccessAction defaultConnectionSuccessAction = new DefaultConnectionSuccessAction(this.owner, this.peripheral);
            DefaultConnectionErrorAction defaultConnectionErrorAction = new DefaultConnectionErrorAction(this.owner, this.peripheral);
            // The packet goes to centralDevice. The success and error actions are bound to the
            // peripheral being configured.
            this.owner.sysexQueue.enqueue(new SysexMessage(encodeConfig, blePeripheral, defaultConnectionSuccessAction, defaultConnectionErrorAction));
        } else {
            // The same formatted message, naming the peripheral, is both kept in errorMessages and
            // posted to the log.
            ArrayList<String> arrayList = this.owner.errorMessages;
            String string = WidiApplication.Companion.getAppContext().getString(R.string.error_configuration_peripheral_not_found);
            Intrinsics.checkNotNullExpressionValue(string, "WidiApplication.appConte\u2026ion_peripheral_not_found)");
            String format = String.format(string, this.peripheral.resolveName(WidiApplication.Companion.getAppContext()));
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            arrayList.add(format);
            String string2 = WidiApplication.Companion.getAppContext().getString(R.string.error_configuration_peripheral_not_found);
            Intrinsics.checkNotNullExpressionValue(string2, "WidiApplication.appConte\u2026ion_peripheral_not_found)");
            String format2 = String.format(string2, this.peripheral.resolveName(WidiApplication.Companion.getAppContext()));
            Intrinsics.checkNotNullExpressionValue(format2, "format(format, *args)");
            this.owner.postLog(format2);
        }
        // This request is queued whether or not the register write was. It is addressed to the
        // peripheral being configured, not the central device.
        byte[] encodeRequest = FrameCodec.buildRequest(this.product.code, 1);
        PeripheralConfigSuccessAction peripheralConfigSuccessAction = new PeripheralConfigSuccessAction(this.owner, this.peripheral);
        PeripheralConfigErrorAction peripheralConfigErrorAction = new PeripheralConfigErrorAction(this.owner, this.peripheral);
        SysexMessage sysexMessage = new SysexMessage(encodeRequest, this.peripheral, peripheralConfigSuccessAction, peripheralConfigErrorAction);
        // The log line is posted before the request is enqueued.
        String format3 = String.format(FragmentUtils.getString(R.string.logs_force_peripheral), this.owner.configIndex);
        Intrinsics.checkNotNullExpressionValue(format3, "format(format, *args)");
        this.owner.postLog(format3);
        this.owner.sysexQueue.enqueue(sysexMessage);
    }
}
