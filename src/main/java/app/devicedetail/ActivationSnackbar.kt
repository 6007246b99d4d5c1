/*
 * Reports an activation outcome as a long Snackbar on the fragment's container view: true shows
 * the success string, false the failure string.
 */
package app.devicedetail

import androidx.constraintlayout.widget.ConstraintLayout
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment
import com.google.android.material.snackbar.Snackbar

 class ActivationSnackbar(private val fragment: DeviceDetailFragment) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        // The cast throws if the container lookup returns null or a view that is not a
        // ConstraintLayout.
        Snackbar.make(
            fragment.findCachedViewById(R.id.container) as ConstraintLayout,
            if (result) {
                R.string.device_activation_succeed
            } else {
                R.string.device_activation_failed
            },
            Snackbar.LENGTH_LONG
        )
            .show()
    }
}
