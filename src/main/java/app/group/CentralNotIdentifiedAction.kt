/*
 * Handles a failure to identify the central: it posts the central-configuration error with the
 * central's name, then logs that the central was not identified.
 */
package app.group

import app.coroutines.toLocalizedMessage
import app.coroutines.toLocalizedString
import com.zenvatra.widi.WidiApplication
import com.zenvatra.widimaster.android.R

class CentralNotIdentifiedAction(
    private val owner: GroupViewModel
): ()->Unit{
    override fun invoke() {
        with(owner){
            // centralDevice is read with a safe call, so a null central passes null as the format
            // argument instead of throwing.
            postError(
                R.string.error_configuration_set_central.toLocalizedMessage().format(centralDevice?.resolveName(WidiApplication.appContext))
            )
            postLog(
                R.string.logs_central_not_identified.toLocalizedString()
            )
        }
    }

}
