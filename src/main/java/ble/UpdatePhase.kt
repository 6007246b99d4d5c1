/*
 * Three phases of an update: idle, updating and ended.
 */
package ble

enum class UpdatePhase {
    IDLE,
    UPDATING,
    END
}
