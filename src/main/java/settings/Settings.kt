/*
 * Settings with a fixed event limit, eight by default, kept in one snapshot.
 */
package settings

interface SettingsSource

class SettingsImpl(maxEvents: Int = 8) : SettingsSource {
    private val snapshot = Snapshot(Limits(maxEvents))

    fun settings() = snapshot

    class Snapshot(@JvmField val limits: Limits)

    class Limits(@JvmField val maxEvents: Int)
}
