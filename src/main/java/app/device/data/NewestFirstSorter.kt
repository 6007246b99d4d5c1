package app.device.data

import com.zenvatra.widi.model.Firmware
import java.util.Comparator

class NewestFirstSorter : Comparator<Firmware> {
    override fun compare(o1: Firmware, o2: Firmware): Int {
        // Same ordering as NewestFirstComparator: later dates first, null dates last.
        return compareValues(o2.date, o1.date)
    }
}
