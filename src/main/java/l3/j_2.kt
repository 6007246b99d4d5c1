package l3

import e3.p_2
import persistence.MetricsStore

/** Holds the event store [c] and the client metrics store [i]. */
class j_2(@JvmField val c: Store, @JvmField val i: MetricsStore) {
    interface Store {
        fun J(command: p_2): Any?
        fun k(events: Iterable<*>)
    }
}
