package sorting

import java.io.File

object SortOrders {
    /** Ascending by name, so the oldest zero-padded event comes first. */
    @JvmField val DEFAULT_ORDER: Comparator<File> = compareBy { it.name }
}
