/*
 * Maps small 1-based int codes to fixed names, widths and levels, and hands out value arrays from
 * IntArrays with fixed size arguments. The name lookups come in two kinds: oadEventName and
 * sysxStatusName run throw null, which raises NullPointerException, for an unknown code. The
 * OrNull variants, authResultName, sysxSettingName and constraintName instead return the
 * four-letter string "null". checkLevel and lookupWidth also throw for unknown codes. Every method
 * is static and shares no state.
 */
package app.oad;

import util.IntArrays;

/**
 * Name and value lookups for the int-coded OAD and SYSX enums.
 */
public final class OadCodes {

    /**
     * Concatenates left to right, converting the ints to decimal text; e.g. joinMixed("a", 1, "-",
     * 2) gives "a1-2".
     */
    public static String joinMixed(String value, int first, String middle, int second) {
        return value + first + middle + second;
    }

    /**
     * Mutates the caller's builder and returns its whole content, not only the two appended parts;
     * e.g. a builder holding "x" with "y" and "z" returns "xyz".
     */
    public static String appendBoth(StringBuilder builder, String second, String third) {
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }

    /**
     * Passes 15, the number of codes sysxSettingName accepts (1 to 15).
     */
    public static int[] sysxSettingValues() {
        return IntArrays.values(15);
    }

    /**
     * Delegates exactly as sysxSettingValues does, with the same argument 15.
     */
    public static int[] createBlockBuffer() {
        return IntArrays.values(15);
    }

    /**
     * Same call and argument as sysxSettingValues and createBlockBuffer.
     */
    public static int[] createPayloadBuffer() {
        return IntArrays.values(15);
    }

    /**
     * Passes 9, the number of codes sysxStatusName accepts (1 to 9).
     */
    public static int[] sysxStatusValues() {
        return IntArrays.values(9);
    }

    /**
     * Returns 1 to 4 unchanged; any other level, including 0 or a negative value, throws
     * NullPointerException, so the method acts as a range check.
     */
    public static int checkLevel(int level) {
        if (level == 1) return 1;
        if (level == 2) return 2;
        if (level == 3) return 3;
        if (level == 4) return 4;
        throw null;
    }

    /**
     * Only 1 to 15 are mapped: 1 gives 32, 8 to 11 give 6, and every other code in range gives 1;
     * e.g. lookupWidth(9) returns 6, while lookupWidth(16) throws NullPointerException.
     */
    public static int lookupWidth(int cmd) {
        if (cmd == 1) return 32;
        if (cmd == 2) return 1;
        if (cmd == 3) return 1;
        if (cmd == 4) return 1;
        if (cmd == 5) return 1;
        if (cmd == 6) return 1;
        if (cmd == 7) return 1;
        if (cmd == 8) return 6;
        if (cmd == 9) return 6;
        if (cmd == 10) return 6;
        if (cmd == 11) return 6;
        if (cmd == 12) return 1;
        if (cmd == 13) return 1;
        if (cmd == 14) return 1;
        if (cmd == 15) return 1;
        throw null;
    }

    /**
     * Codes 1 to 26 map in order to the event names; e.g. 21 gives tiOADClientImageTransfer, and 0
     * or 27 throws.
     */
    public static String oadEventName(int event) {
        if (event == 1) return "tiOADClientDeviceScanning";
        if (event == 2) return "tiOADClientDeviceNotFound";
        if (event == 3) return "tiOADClientRebootInOAD";
        if (event == 4) return "tiOADClientStartingOAD";
        if (event == 5) return "tiOADClientDeviceConnecting";
        if (event == 6) return "tiOADClientDeviceDiscovering";
        if (event == 7) return "tiOADClientConnectionParametersChanged";
        if (event == 8) return "tiOADClientDeviceMTUSet";
        if (event == 9) return "tiOADClientInitializing";
        if (event == 10) return "tiOADClientPeripheralConnected";
        if (event == 11) return "tiOADClientOADServiceMissingOnPeripheral";
        if (event == 12) return "tiOADClientOADCharacteristicMissingOnPeripheral";
        if (event == 13) return "tiOADClientFileIsNotForDevice";
        if (event == 14) return "tiOADClientDeviceTypeRequestResponse";
        if (event == 15) return "tiOADClientBlockSizeRequestSent";
        if (event == 16) return "tiOADClientGotBlockSizeResponse";
        if (event == 17) return "tiOADClientHeaderSent";
        if (event == 18) return "tiOADClientHeaderOK";
        if (event == 19) return "tiOADClientHeaderFailed";
        if (event == 20) return "tiOADClientOADProcessStartCommandSent";
        if (event == 21) return "tiOADClientImageTransfer";
        if (event == 22) return "tiOADClientImageTransferFailed";
        if (event == 23) return "tiOADClientImageTransferOK";
        if (event == 24) return "tiOADClientEnableOADImageCommandSent";
        if (event == 25) return "tiOADClientCompleteFeedbackOK";
        if (event == 26) return "tiOADClientProgrammingAbortedByUser";
        throw null;
    }

    /**
     * Accepts codes 1 to 9 only; e.g. 7 gives SYSX_CMD_STATUS_MTU_SIZE, and 10 throws
     * NullPointerException.
     */
    public static String sysxStatusName(int type) {
        if (type == 1) return "SYSX_CMD_STATUS_SERIAL";
        if (type == 2) return "SYSX_CMD_STATUS_BLE_ROLE";
        if (type == 3) return "SYSX_CMD_STATUS_BLE_STATE";
        if (type == 4) return "SYSX_CMD_STATUS_BLE_CONNECTED_ADR";
        if (type == 5) return "SYSX_CMD_STATUS_CONNECTED_RSSI";
        if (type == 6) return "SYSX_CMD_STATUS_CONNECTION_INTERVAL";
        if (type == 7) return "SYSX_CMD_STATUS_MTU_SIZE";
        if (type == 8) return "SYSX_CMD_STATUS_BLE_PHY";
        if (type == 9) return "SYSX_CMD_STATUS_USB_IC";
        throw null;
    }

    /**
     * Unknown results, including 0, yield the string "null" and never a null reference, so a null
     * check cannot detect them; compare against "null" instead.
     */
    public static String authResultName(int result) {
        if (result == 1) return "OK";
        if (result == 2) return "BAD_CONFIG";
        if (result == 3) return "AUTH_ERROR";
        return "null";
    }

    /**
     * Same table as oadEventName, so the two must be edited together; e.g. 26 gives
     * tiOADClientProgrammingAbortedByUser in both, while 27 throws there and returns "null" here.
     */
    public static String oadEventNameOrNull(int eventType) {
        if (eventType == 1) return "tiOADClientDeviceScanning";
        if (eventType == 2) return "tiOADClientDeviceNotFound";
        if (eventType == 3) return "tiOADClientRebootInOAD";
        if (eventType == 4) return "tiOADClientStartingOAD";
        if (eventType == 5) return "tiOADClientDeviceConnecting";
        if (eventType == 6) return "tiOADClientDeviceDiscovering";
        if (eventType == 7) return "tiOADClientConnectionParametersChanged";
        if (eventType == 8) return "tiOADClientDeviceMTUSet";
        if (eventType == 9) return "tiOADClientInitializing";
        if (eventType == 10) return "tiOADClientPeripheralConnected";
        if (eventType == 11) return "tiOADClientOADServiceMissingOnPeripheral";
        if (eventType == 12) return "tiOADClientOADCharacteristicMissingOnPeripheral";
        if (eventType == 13) return "tiOADClientFileIsNotForDevice";
        if (eventType == 14) return "tiOADClientDeviceTypeRequestResponse";
        if (eventType == 15) return "tiOADClientBlockSizeRequestSent";
        if (eventType == 16) return "tiOADClientGotBlockSizeResponse";
        if (eventType == 17) return "tiOADClientHeaderSent";
        if (eventType == 18) return "tiOADClientHeaderOK";
        if (eventType == 19) return "tiOADClientHeaderFailed";
        if (eventType == 20) return "tiOADClientOADProcessStartCommandSent";
        if (eventType == 21) return "tiOADClientImageTransfer";
        if (eventType == 22) return "tiOADClientImageTransferFailed";
        if (eventType == 23) return "tiOADClientImageTransferOK";
        if (eventType == 24) return "tiOADClientEnableOADImageCommandSent";
        if (eventType == 25) return "tiOADClientCompleteFeedbackOK";
        if (eventType == 26) return "tiOADClientProgrammingAbortedByUser";
        return "null";
    }

    /**
     * Codes 1 to 15, matching the count that sysxSettingValues passes; e.g. 13 gives
     * SYSX_SETTING_INTERNAL_CLOCK_TEMPO_BPM, and 16 gives "null".
     */
    public static String sysxSettingName(int setting) {
        if (setting == 1) return "SYSX_SETTING_BLE_NAME_RB";
        if (setting == 2) return "SYSX_SETTING_TX_POWER_RB";
        if (setting == 3) return "SYSX_SETTING_BLE_PHY_SWITCH_RC";
        if (setting == 4) return "SYSX_SETTING_SCAN_DURATION_RC";
        if (setting == 5) return "SYSX_SETTING_ADVERTISE_DURATION_RC";
        if (setting == 6) return "SYSX_SETTING_POWER_SAVING_RB";
        if (setting == 7) return "SYSX_SETTING_FORCE_BLE_ROLE_RC";
        if (setting == 8) return "SYSX_SETTING_CONNECT_ADDRESS_1_RC";
        if (setting == 9) return "SYSX_SETTING_CONNECT_ADDRESS_2_RC";
        if (setting == 10) return "SYSX_SETTING_CONNECT_ADDRESS_3_RC";
        if (setting == 11) return "SYSX_SETTING_CONNECT_ADDRESS_4_RC";
        if (setting == 12) return "SYSX_SETTING_PREFER_LATENCY_JITTER";
        if (setting == 13) return "SYSX_SETTING_INTERNAL_CLOCK_TEMPO_BPM";
        if (setting == 14) return "SYSX_SETTING_INTERNAL_CLOCK_TEMPO_MS";
        if (setting == 15) return "SYSX_SETTING_MIDI_IN_THRU";
        return "null";
    }

    /**
     * Same table as sysxStatusName, but a code outside 1 to 9 returns "null" instead of throwing.
     */
    public static String sysxStatusNameOrNull(int eventType) {
        if (eventType == 1) return "SYSX_CMD_STATUS_SERIAL";
        if (eventType == 2) return "SYSX_CMD_STATUS_BLE_ROLE";
        if (eventType == 3) return "SYSX_CMD_STATUS_BLE_STATE";
        if (eventType == 4) return "SYSX_CMD_STATUS_BLE_CONNECTED_ADR";
        if (eventType == 5) return "SYSX_CMD_STATUS_CONNECTED_RSSI";
        if (eventType == 6) return "SYSX_CMD_STATUS_CONNECTION_INTERVAL";
        if (eventType == 7) return "SYSX_CMD_STATUS_MTU_SIZE";
        if (eventType == 8) return "SYSX_CMD_STATUS_BLE_PHY";
        if (eventType == 9) return "SYSX_CMD_STATUS_USB_IC";
        return "null";
    }

    /**
     * Code 1 maps to the name UNKNOWN, while 0 and any code above 8 return "null", so the two
     * cases stay distinguishable.
     */
    public static String constraintName(int constraint) {
        if (constraint == 1) return "UNKNOWN";
        if (constraint == 2) return "HORIZONTAL_DIMENSION";
        if (constraint == 3) return "VERTICAL_DIMENSION";
        if (constraint == 4) return "LEFT";
        if (constraint == 5) return "RIGHT";
        if (constraint == 6) return "TOP";
        if (constraint == 7) return "BOTTOM";
        if (constraint == 8) return "BASELINE";
        return "null";
    }
}
