/*
 * Shows a long snackbar on the fragment's container reporting whether the reset succeeded or
 * failed.
 */
package app.devicedetail

import androidx.constraintlayout.widget.ConstraintLayout
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment
import com.google.android.material.snackbar.Snackbar

/** Callback — shows a snackbar with the reset result. */
class ShowResetSnackbar(
    private val fragment: DeviceDetailFragment,
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        // R.id.container must resolve to a ConstraintLayout in the fragment's view, or the cast
        // throws.
        Snackbar.make(
            fragment.findCachedViewById(R.id.container) as ConstraintLayout,
            if (success) R.string.reset_success else R.string.reset_failed,
            Snackbar.LENGTH_LONG,
        ).show()
    }
}
