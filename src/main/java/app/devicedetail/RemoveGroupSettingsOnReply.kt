package app.devicedetail

/**
 * Callback — on a response, runs the view model's removeGroupSettings;
 * a failure there posts status 1 via `PostStatusOne`.
 */
class RemoveGroupSettingsOnReply(
    private val viewModel: DeviceViewModel,
) : (ByteArray) -> Unit {
    /**
     * The content is not checked; any reply starts removeGroupSettings.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") response: ByteArray) {
        viewModel.removeGroupSettings(
            onSuccess = PostStatusZero(viewModel),
            onFailure = PostStatusOne(viewModel),
        )
    }
}
