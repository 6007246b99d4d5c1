/*
 * Orders firmware by date, newest first, by comparing the second argument's date against the
 * first's.
 */
package app.device.data

import com.zenvatra.widi.model.Firmware
import java.util.Comparator

class NewestFirstComparator : Comparator<Firmware> {
    override fun compare(o1: Firmware, o2: Firmware): Int {
        return compareValues(o2.date, o1.date)
    }
}
