package oad

/** Progress of an OAD transfer, as reported by OadTransfer. */
sealed class UpdateState {
    object UpdateStateProgressing : UpdateState()
    object UpdateStateUnrecognized : UpdateState()
    data class UpdateStateDownloading(@JvmField val progressPercent: Int?, @JvmField val status: Int) : UpdateState()
    data class UpdateStateSucceeded(@JvmField val message: String?) : UpdateState()
    data class UpdateStateFailed(@JvmField val errorMessage: String?) : UpdateState()
}
