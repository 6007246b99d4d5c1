package app.firmware;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatButton;

import com.zenvatra.widimaster.android.R;

import app.device.data.FirmwareViewModel;
import kotlin.jvm.internal.Intrinsics;

/**
 * Mode 0 (Cancel) closes the dialog with result false. Any other mode locks the controls and
 * starts the firmware download.
 */
public final class FirmwareClickListener
implements View.OnClickListener {
    public final int mode;
    public final FirmwareUpdateFragment fragment;

    public FirmwareClickListener(FirmwareUpdateFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                this.fragment.finishWithResult(false);
                return;
            }
            default: {
                ((AppCompatButton)this.fragment.findViewCached(R.id.btnStart)).setEnabled(false);
                ((Spinner)this.fragment.findViewCached(R.id.spFwVersion)).setEnabled(false);
                ((ImageButton)this.fragment.findViewCached(R.id.btnCancel)).setVisibility(View.GONE);
                // The controls are locked and Cancel is hidden even without a context.
                // In that case no download starts, but blinking still begins.
                Context context = this.fragment.getContext();
                if (context != null) {
                    FirmwareViewModel firmwareViewModel = this.fragment.firmwareViewModel;
                    if (firmwareViewModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("firmwareViewModel");
                        throw null;
                    }
                    firmwareViewModel.downloadFirmware(context);
                }
                this.fragment.setBlinking(true);
                return;
            }
        }
    }
}
