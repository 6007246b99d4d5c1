package oad

import app.bluetooth.WriteType

/** An OAD write that is re-sent until the device answers. */
class PendingCommand(val characteristicUUID: String, val data: ByteArray, val writeType: WriteType)
