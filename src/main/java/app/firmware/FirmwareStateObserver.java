/*
 * Reacts to firmware and BLE update state for the firmware update dialog, with the branch chosen
 * by mode. Mode 0 handles FirmwareViewModel view states: it filters firmware by product, shows
 * download progress, reports unavailable firmware and errors, and on Downloaded hands the cached
 * image to the update view model and starts the over-the-air transfer. That Downloaded step also
 * registers FirmwareObservers mode 1 on progress and this class with mode 1 on bleState before
 * setting the phase. Mode 1 waits for UpdatePhase.END and shows a non-cancelable completion
 * dialog.
 */
package app.firmware;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.Observer;

import com.zenvatra.widi.model.Firmware;
import com.zenvatra.widimaster.android.R;

import java.io.File;

import app.device.data.FirmwareViewModel;
import app.norverex.ProductType;
import ble.BlePeripheral;
import ble.UpdatePhase;
import kotlin.jvm.internal.Intrinsics;
import oad.OadTransfer;
import oad.UpdateViewModel;
import oad.UpdaterCallback;
import status.StatusText;
import firmware.FirmwareFile;

public final class FirmwareStateObserver
implements Observer {
    /**
     * 0 means FirmwareViewModel.ViewState values; anything else means UpdatePhase values, cast
     * without checks.
     */
    public final int mode;
    public final FirmwareUpdateDialog fragment;

    public FirmwareStateObserver(FirmwareUpdateDialog fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.mode) {
            case 0: {
                FirmwareViewModel.ViewState viewState = (FirmwareViewModel.ViewState) value;
                // Loading changes nothing, so the views keep their last state.
                if (viewState instanceof FirmwareViewModel.ViewState.Loading) {
                    return;
                }
                if (viewState instanceof FirmwareViewModel.ViewState.Ready) {
                    // A null product code takes the manual path: the start button is disabled and
                    // the product spinner is shown and reset to its first entry.
                    Byte productCode = this.fragment.productCode;
                    if (productCode != null) {
                        FirmwareViewModel firmwareViewModel = this.fragment.firmwareViewModel;
                        if (firmwareViewModel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("firmwareViewModel");
                            throw null;
                        }
                        // Unboxes the code so the loop can compare it against each ProductType's
                        // code as a primitive byte.
                        byte code = productCode;
                        ProductType productType = null;
                        // The first ProductType with a matching code wins. If none matches,
                        // filterFirmwares receives null.
                        for (ProductType candidate : ProductType.values()) {
                            if (candidate.code == code) {
                                productType = candidate;
                                break;
                            }
                        }
                        // After requesting the filter this branch returns without touching any
                        // view.
                        firmwareViewModel.filterFirmwares(productType, "ble");
                        return;
                    }
                    ((AppCompatButton)this.fragment.findViewCached(R.id.btnStart)).setEnabled(false);
                    ((TextView)this.fragment.findViewCached(R.id.tvSelectProduct)).setVisibility(View.VISIBLE);
                    ((Spinner)this.fragment.findViewCached(R.id.spProduct)).setVisibility(View.VISIBLE);
                    ((Spinner)this.fragment.findViewCached(R.id.spProduct)).setSelection(0);
                    return;
                }
                // Shows a determinate bar set to the percent carried by the Downloading state.
                if (viewState instanceof FirmwareViewModel.ViewState.Downloading) {
                    ((ProgressBar)this.fragment.findViewCached(R.id.progressBar)).setVisibility(View.VISIBLE);
                    ((ProgressBar)this.fragment.findViewCached(R.id.progressBar)).setIndeterminate(false);
                    ((TextView)this.fragment.findViewCached(R.id.tvStatus)).setText(R.string.fw_status_start_download);
                    ((ProgressBar)this.fragment.findViewCached(R.id.progressBar)).setProgress(((FirmwareViewModel.ViewState.Downloading)viewState).progressPercent);
                    return;
                }
                if (viewState instanceof FirmwareViewModel.ViewState.Downloaded) {
                    ((TextView)this.fragment.findViewCached(R.id.tvStatus)).setText(R.string.fw_status_up_to_date);
                    ((ProgressBar)this.fragment.findViewCached(R.id.progressBar)).setVisibility(View.VISIBLE);
                    ((ProgressBar)this.fragment.findViewCached(R.id.progressBar)).setIndeterminate(true);
                    FirmwareViewModel firmwareViewModel = this.fragment.firmwareViewModel;
                    if (firmwareViewModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("firmwareViewModel");
                        throw null;
                    }
                    // Hand the downloaded image from the cache directory over to the updater
                    Firmware selectedFirmware = firmwareViewModel.selectedFirmware;
                    // The file is looked up by name in the context's cache directory. If the
                    // selected firmware, its file name or the file itself is missing, firmwareFile
                    // keeps whatever value it held before.
                    if (selectedFirmware != null) {
                        String fileName = selectedFirmware.getFileName();
                        if (fileName != null) {
                            String cachePath = this.fragment.requireContext().getCacheDir().getAbsolutePath();
                            File file = new File(cachePath, fileName);
                            if (file.exists()) {
                                Uri uri = Uri.fromFile(file);
                                Context context = this.fragment.requireContext();
                                FirmwareFile firmwareFile = new FirmwareFile(uri, context);
                                UpdateViewModel updateViewModel = this.fragment.updateViewModel;
                                if (updateViewModel == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("updateViewModel");
                                    throw null;
                                }
                                updateViewModel.firmwareFile = firmwareFile;
                            }
                        }
                    }
                    // Both observers are registered before bleState is set below, so the mode 1
                    // observer of this class receives the UPDATING or END value written next.
                    UpdateViewModel updateViewModel = this.fragment.updateViewModel;
                    if (updateViewModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("updateViewModel");
                        throw null;
                    }
                    updateViewModel.progress.observe(this.fragment, new FirmwareObservers(this.fragment, 1));
                    updateViewModel = this.fragment.updateViewModel;
                    if (updateViewModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("updateViewModel");
                        throw null;
                    }
                    updateViewModel.bleState.observe(this.fragment, new FirmwareStateObserver(this.fragment, 1));
                    updateViewModel = this.fragment.updateViewModel;
                    if (updateViewModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("updateViewModel");
                        throw null;
                    }
                    BlePeripheral device = this.fragment.device;
                    // With no firmware file, END is set directly, and the mode 1 branch shows the
                    // completion dialog without starting any transfer.
                    if (updateViewModel.firmwareFile == null) {
                        updateViewModel.bleState.setValue(UpdatePhase.END);
                    } else {
                        // UPDATING is set before the transfer starts. The transfer is stored in
                        // updateViewModel.transfer, and its callback is bound to the same view
                        // model.
                        updateViewModel.bleState.setValue(UpdatePhase.UPDATING);
                        FirmwareFile firmwareFile = updateViewModel.firmwareFile;
                        Intrinsics.checkNotNull(firmwareFile);
                        UpdaterCallback callback = new UpdaterCallback(updateViewModel);
                        (updateViewModel.transfer = new OadTransfer(device, firmwareFile, callback)).start();
                    }
                    return;
                }
                // NotAvailable resets the controls the same way as Ready without a product code,
                // then adds an alert.
                if (viewState instanceof FirmwareViewModel.ViewState.NotAvailable) {
                    ((AppCompatButton)this.fragment.findViewCached(R.id.btnStart)).setEnabled(false);
                    ((TextView)this.fragment.findViewCached(R.id.tvSelectProduct)).setVisibility(View.VISIBLE);
                    ((Spinner)this.fragment.findViewCached(R.id.spProduct)).setVisibility(View.VISIBLE);
                    ((Spinner)this.fragment.findViewCached(R.id.spProduct)).setSelection(0);
                    Context context = this.fragment.getContext();
                    // Without a context the alert is skipped, but blinking is still turned off.
                    if (context != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.errorNotRecognizedMessage);
                        builder.setNeutralButton(R.string.ok, null);
                        builder.show();
                    }
                    this.fragment.setBlinking(false);
                    return;
                }
                // Only Error remains; any other state, or null, returns here.
                if (!(viewState instanceof FirmwareViewModel.ViewState.Error)) return;
                String errorMessage = ((FirmwareViewModel.ViewState.Error)viewState).errorMessage;
                // A null message falls back to the errorUnknown string, so showStatus always gets
                // text.
                if (errorMessage == null) {
                    errorMessage = this.fragment.getString(R.string.errorUnknown);
                }
                this.fragment.showStatus(errorMessage);
                return;
            }
            default: {
                UpdatePhase updatePhase = (UpdatePhase) value;
                // Only END is handled; all other phases, and null, do nothing.
                if (updatePhase == UpdatePhase.END) {
                    ((ProgressBar)this.fragment.findViewCached(R.id.progressBar)).setVisibility(View.INVISIBLE);
                    // requireContext throws IllegalStateException if the fragment is no longer
                    // attached when END arrives.
                    Context context = this.fragment.requireContext();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Because the dialog cannot be cancelled, its only exit is the OK button,
                    // handled by FirmwareDialogListener with mode 2.
                    builder.setCancelable(false);
                    String message = StatusText.forCode(25);
                    builder.setMessage(message);
                    builder.setNeutralButton(R.string.ok, new FirmwareDialogListener(this.fragment, 2));
                    builder.show();
                }
                return;
            }
        }
    }
}
