package scheduling

import persistence.EventStore
import persistence.MetricsStore

/** Holds the event store [eventStore] and the client metrics store [metricsStore]. */
class Uploader(@JvmField val eventStore: EventStore, @JvmField val metricsStore: MetricsStore)
