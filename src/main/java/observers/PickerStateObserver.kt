package observers

import android.view.View
import androidx.lifecycle.Observer
import app.devicedetail.DeviceViewModel
import com.zenvatra.widimaster.android.view.DeviceSettingPickerView
import kotlinx.android.synthetic.main.view_device_setting.view.progressBar
import kotlinx.android.synthetic.main.view_device_setting.view.spinner

/** Shows a picker's read/write result: loading, the value the device reports, or idle. */
class PickerStateObserver(private val view: DeviceSettingPickerView, kind: Int) : Observer<DeviceViewModel.Result> {
    override fun onChanged(result: DeviceViewModel.Result) {
        if (result is DeviceViewModel.Result.Loading) {
            view.progressBar.visibility = View.VISIBLE
            view.isEnabled = false
            return
        }
        view.progressBar.visibility = View.INVISIBLE
        if (result is DeviceViewModel.Result.Success) {
            // Set first, so the spinner's listener does not send the reported value back.
            view.selectedPosition = result.value
            view.spinner.setSelection(result.value)
            view.initialized = true
        }
        view.isEnabled = view.initialized
    }
}
