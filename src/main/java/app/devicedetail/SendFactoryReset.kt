package app.devicedetail

import app.codec.FrameCodec

/**
 * Sends an action-4 command. The response resolves the callback through
 * `FactoryResetReplyHandler`; a failed send resolves it with false.
 */
class SendFactoryReset(
    private val viewModel: DeviceViewModel,
    private val callback: (Boolean) -> Unit,
) : Function0<Unit> {
    /**
     * Builds a new frame on each call, using the device id current at that moment.
     */
    override fun invoke() {
        val frame = FrameCodec.buildActionCommand(
            viewModel.midiDeviceId, null, 4,
        )
        viewModel.sendCommand(
            frame,
            FactoryResetReplyHandler(callback),
            FalseCallbackAction(callback),
        )
    }
}
