/*
 * Reports a factory-reset outcome as a long Snackbar on the fragment's container view: true shows
 * the success string, false the failure string.
 */
package app.devicedetail

import androidx.constraintlayout.widget.ConstraintLayout
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment
import com.google.android.material.snackbar.Snackbar

 class FactoryResetSnackbar(private val fragment: DeviceDetailFragment) : (Boolean) -> Unit {
    override fun invoke(isSuccess: Boolean) {
        // The cast throws if the container lookup returns null or a view that is not a
        // ConstraintLayout.
        Snackbar.make(
            fragment.findCachedViewById(R.id.container) as ConstraintLayout,
            if (isSuccess) {
                R.string.factory_reset_success
            } else {
                R.string.factory_reset_fail
            },
            Snackbar.LENGTH_LONG
        ).show()
    }
}
