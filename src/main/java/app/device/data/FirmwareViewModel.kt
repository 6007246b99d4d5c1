/*
 * Loads firmware metadata from a remote API when the model is created, filters it by product and
 * firmware type, picks release notes for the device language, and downloads the chosen file into
 * the app cache. Observers follow the `state` LiveData: a fetch goes from Loading to Ready or
 * Error, and a download goes through Downloading to Downloaded or Error. Filtering and version
 * lookups read the list stored by the metadata callback, so they need Ready first.
 * `selectedFirmware` is set to the newest match by `filterFirmwares`, replaced by
 * `selectFirmware`, and read by `downloadFirmware`.
 */
package app.device.data

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.norverex.ProductType
import com.zenvatra.widi.model.Firmware
import com.zenvatra.widi.model.Metadata
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import java.io.File
import java.util.Locale
import app.util.toVersionCode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FirmwareViewModel(
    application: Application
) : AndroidViewModel(application) {

    sealed class ViewState {
        object Loading : ViewState()
        object Ready : ViewState()
        object NotAvailable : ViewState()
        object Downloaded : ViewState()
        data class Downloading(@JvmField val progressPercent: Int) : ViewState() {
            override fun toString() = "DONWLOADING(progressPercent=$progressPercent)"
        }
        data class Error(@JvmField val errorMessage: String?) : ViewState() {
            override fun toString() = "ERROR(errorMessage=$errorMessage)"
        }
    }

    private var metadata: Metadata? = null
    private var firmwareList: List<Firmware>? = null
    @JvmField var selectedFirmware: Firmware? = null
    val state: MutableLiveData<ViewState> = MutableLiveData()
    val filteredFirmwares: MutableLiveData<List<Firmware>> = MutableLiveData()
    var releaseNotes: String? = null

    init {
        // Sets up the downloader with 10-second read and connect timeouts before the first fetch
        // starts.
        PRDownloader.initialize(
            application.applicationContext,
            PRDownloaderConfig.newBuilder()
                .setReadTimeout(10_000)
                .setConnectTimeout(10_000)
                .setUserAgent("PRDownloader")
                .build()
        )
        fetchMetadata()
    }

    fun fetchMetadata() {
        state.setValue(ViewState.Loading)
        // Passes the current time in milliseconds as the argument, so each call sends a different
        // value.
        FirmwareApiClient.api
            .fetchMetadata(System.currentTimeMillis().toString())
            .enqueue(object : Callback<Metadata> {
                override fun onFailure(call: Call<Metadata>, t: Throwable) {
                    state.setValue(ViewState.Error(t.localizedMessage))
                }

                // Retrofit on Android delivers these callbacks on the main thread, which is why
                // `setValue` can be used here.
                override fun onResponse(call: Call<Metadata>, response: Response<Metadata>) {
                    // A non-2xx reply becomes an Error built from the code and message, such as
                    // "404 Not Found", and the stored metadata is kept.
                    if (!response.isSuccessful) return state.setValue(ViewState.Error("${response.code()} ${response.message()}"))
                    metadata = response.body()
                    // A null body leaves the list null while the state still becomes Ready.
                    firmwareList = metadata?.versions
                    state.setValue(ViewState.Ready)
                }
            })
    }

    fun filterFirmwares(productType: ProductType?, firmwareType: String) {
        if (productType == null) {
            state.setValue(ViewState.NotAvailable)
            return
        }
        // The refetch runs asynchronously, so this call still filters the current empty list and
        // ends in NotAvailable.
        firmwareList?.takeIf { it.isEmpty() }?.run {
            fetchMetadata()
        }

        val filteredList = firmwareList?.filter {
            it.product == productType.key
                    && it.type == firmwareType
        }?.sortedWith(NewestFirstComparator())

        if (filteredList.isNullOrEmpty()) {
            state.setValue(ViewState.NotAvailable)
        } else {
            filteredFirmwares.setValue(filteredList)
            // Defaults the selection to the newest match by date.
            selectedFirmware = filteredList.first()
        }
    }

    /**
     * Uses the same filter and newest-first order as `filterFirmwares`, and returns -1 when the
     * product is null, nothing matches, or the newest entry has no version.
     */
    fun getLatestVersionCode(productType: ProductType?, firmwareType: String): Int {
        if (productType == null) {
            return -1
        }
        val filteredList = firmwareList?.filter {
            it.product == productType.key && it.type == firmwareType
        }?.sortedWith(NewestFirstComparator())

        if (filteredList.isNullOrEmpty()) {
            return -1
        }
        return filteredList.first().version?.toVersionCode() ?: -1
    }

    fun selectFirmware(firmware: Firmware) {
        selectedFirmware = firmware
        releaseNotes = null
        // Only "ble" picks the BLE changelogs; any other type, including null, falls back to USB.
        val changelogs = when (firmware.type) {
            "ble" -> metadata?.changelogs?.ble
            else -> metadata?.changelogs?.usb
        }
        val changelog = changelogs?.get(firmware.version)
        if (!changelog.isNullOrEmpty()) {
            // Language "zh" with script "Hant" gives "zh-Hant", which is lowercased to "zh-hant";
            // "en" with no script gives just "en".
            val languageTag = Locale.getDefault().language +
                    if (Locale.getDefault().script.isEmpty()) "" else "-" + Locale.getDefault().script
            releaseNotes =
                (changelog[languageTag.lowercase(Locale.ROOT)] ?: changelog["default"])?.let {
                    if (!it.isNullOrEmpty())
                        // A single line is used as it is, while ["A","B"] becomes "\n- A\n- B".
                        if (it.count() == 1)
                            it.first()
                        else
                            it.joinToString(separator = "\n- ", prefix = "\n- ")
                    else
                        null
                }
        }
    }
    
    fun downloadFirmware(context: Context) {
        // Removes any cached file with the same name before downloading.
        selectedFirmware?.fileName?.let {
            val file = File(context.cacheDir.absolutePath, it)
            if (file.exists()) {
                file.delete()
            }
        }
        PRDownloader.download(
            selectedFirmware?.downloadUrl(),
            context.cacheDir.absolutePath,
            selectedFirmware?.fileName
        )
            .build()
            .setOnStartOrResumeListener {
            }
            .setOnProgressListener {
                // For example, 512 of 2048 bytes gives 25.0, which is shown as 25.
                val progressPercent = it.currentBytes.toFloat() / it.totalBytes * 100
                state.setValue(ViewState.Downloading(progressPercent.toInt()))
            }
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    state.setValue(ViewState.Downloaded)
                }

                override fun onError(error: Error?) {
                    state.setValue(ViewState.Error(error?.serverErrorMessage))
                }
            })
    }
}
