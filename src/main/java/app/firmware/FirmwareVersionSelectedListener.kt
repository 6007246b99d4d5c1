/*
 * Reacts to a pick in the dialog's version spinner: it selects the matching Firmware in the view
 * model, re-evaluates the start button and shows the view model's release notes in the changelog
 * view.
 */
package app.firmware

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.zenvatra.widi.model.Firmware
import com.zenvatra.widimaster.android.R

class FirmwareVersionSelectedListener(
    val owner: FirmwareUpdateDialog,
    val firmwares: List<Firmware>
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position indexes firmwares directly, since the adapter was built from this list in the
        // same order.
        owner.firmwareViewModel.selectFirmware(firmwares.get(position))
        owner.updateStartButton()

        (owner.firmwareViewModel.releaseNotes).let {
            owner.findViewCached<TextView>(R.id.tvChangelogs)!!.text = it
            // Null notes hide the view; an empty string still shows it.
            owner.findViewCached<TextView>(R.id.tvChangelogs)!!.visibility = if (it == null) View.GONE else View.VISIBLE
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
