package ble

/**
 * Three states of an update, in order: IDLE, UPDATING, END.
 */
enum class UpdateState {
    IDLE,
    UPDATING,
    END
}
