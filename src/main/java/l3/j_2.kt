package l3

import e3.p_2
import i3.c_2

/** Holds the event store [c] and the client metrics store [i]. */
class j_2(@JvmField val c: Store, @JvmField val i: Metrics) {
    interface Store {
        fun J(command: p_2): Any?
        fun k(events: Iterable<*>)
    }

    interface Metrics {
        fun a(count: Int, reason: c_2.a_2, name: String)
    }
}
