/*
 * Binds firmware data from LiveData to the firmware update dialog, with the branch chosen by mode.
 * Mode 0 takes a list of firmware versions, fills the version spinner with it and refreshes the
 * start button. Any other mode takes UpdateState values and drives the progress bar, percentage
 * text, status text and blinking. FirmwareStateObserver registers the mode 1 instance on the
 * update view model's progress.
 */
package app.firmware;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.zenvatra.widimaster.android.R;

import java.util.List;

import oad.UpdateState;
import status.StatusText;

public final class FirmwareObservers
implements Observer {
    /**
     * Selects the onChanged branch, where the value is cast without checks, so pairing a mode with
     * the wrong LiveData type throws ClassCastException.
     */
    public final int mode;
    public final FirmwareUpdateDialog fragment;

    public FirmwareObservers(FirmwareUpdateDialog fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.mode) {
            case 0: {
                List list = (List) value;
                // Without a context, nothing is bound and updateStartButton is not called.
                Context context = this.fragment.getContext();
                if (context != null) {
                    // A new adapter is built on each emission, so each list fully replaces the
                    // spinner's previous entries.
                    ArrayAdapter adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, list);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    ((Spinner)this.fragment.findViewCached(R.id.spFwVersion)).setAdapter(adapter);
                    ((Spinner)this.fragment.findViewCached(R.id.spFwVersion)).setOnItemSelectedListener(new FirmwareVersionSelectedListener(this.fragment, list));
                    // Runs only after the adapter and the selection listener are set, which share
                    // the same list, so the refreshed button reflects the new entries.
                    this.fragment.updateStartButton();
                }
                return;
            }
            default: {
                // INVISIBLE keeps the bar's layout space.
                UpdateState updateState = (UpdateState) value;
                // States outside these five types, and null, fall through and leave the views
                // unchanged.
                if (updateState instanceof UpdateState.UpdateStateProgressing) {
                    ((ProgressBar)this.fragment.findViewCached(R.id.progressBar)).setVisibility(View.VISIBLE);
                    ((ProgressBar)this.fragment.findViewCached(R.id.progressBar)).setIndeterminate(true);
                    ((TextView)this.fragment.findViewCached(R.id.tvProgress)).setText("");
                    ((TextView)this.fragment.findViewCached(R.id.tvStatus)).setText("");
                } else if (updateState instanceof UpdateState.UpdateStateUnrecognized) {
                    // An unrecognized state is only printed to standard output; no view changes.
                    System.out.print("NOT_RECOGNIZED");
                } else if (updateState instanceof UpdateState.UpdateStateDownloading) {
                    ((ProgressBar)this.fragment.findViewCached(R.id.progressBar)).setVisibility(View.VISIBLE);
                    ((ProgressBar)this.fragment.findViewCached(R.id.progressBar)).setIndeterminate(false);
                    UpdateState.UpdateStateDownloading updateStateDownloading = (UpdateState.UpdateStateDownloading)updateState;
                    // A null percent leaves the bar and text as they were; a percent of 42 sets
                    // the bar to 42 and the text to "42%".
                    if (updateStateDownloading.progressPercent != null) {
                        ((ProgressBar)this.fragment.findViewCached(R.id.progressBar)).setProgress(updateStateDownloading.progressPercent != null ? updateStateDownloading.progressPercent.intValue() : 0);
                        ((TextView)this.fragment.findViewCached(R.id.tvProgress)).setText((updateStateDownloading.progressPercent != null ? updateStateDownloading.progressPercent.intValue() : 0) + "%");
                    }
                    // Status 0 leaves the status text as it is; any other code is shown as the
                    // text StatusText.forCode returns for it.
                    if (updateStateDownloading.status != 0) {
                        ((TextView)this.fragment.findViewCached(R.id.tvStatus)).setText(StatusText.forCode(updateStateDownloading.status));
                        int status = updateStateDownloading.status;
                        // Only these four codes switch the bar back to indeterminate; for other
                        // codes it stays determinate.
                        if (status == 5 || status == 6 || status == 7 || status == 9) {
                            ((ProgressBar)this.fragment.findViewCached(R.id.progressBar)).setIndeterminate(true);
                        }
                    }
                } else if (updateState instanceof UpdateState.UpdateStateSucceeded) {
                    ((ProgressBar)this.fragment.findViewCached(R.id.progressBar)).setProgress(100);
                    ((TextView)this.fragment.findViewCached(R.id.tvProgress)).setText("100%");
                    ((ProgressBar)this.fragment.findViewCached(R.id.progressBar)).setIndeterminate(false);
                    ((TextView)this.fragment.findViewCached(R.id.tvStatus)).setText(((UpdateState.UpdateStateSucceeded)updateState).message);
                    // Blinking is switched on after success, the same call the start button makes.
                    this.fragment.setBlinking(true);
                } else if (updateState instanceof UpdateState.UpdateStateFailed) {
                    ((ProgressBar)this.fragment.findViewCached(R.id.progressBar)).setVisibility(View.INVISIBLE);
                    UpdateState.UpdateStateFailed updateStateFailed = (UpdateState.UpdateStateFailed)updateState;
                    ((TextView)this.fragment.findViewCached(R.id.tvStatus)).setText(updateStateFailed.errorMessage);
                    String errorMessage = updateStateFailed.errorMessage;
                    // The status view shows the raw message even when it is null, while showStatus
                    // always gets text, falling back to the errorUnknown string.
                    if (errorMessage == null) {
                        errorMessage = this.fragment.getString(R.string.errorUnknown);
                    }
                    this.fragment.showStatus(errorMessage);
                    ((ProgressBar)this.fragment.findViewCached(R.id.progressBar)).setIndeterminate(false);
                    // A failure stops blinking, unlike success, which turns it on.
                    this.fragment.setBlinking(false);
                }
                return;
            }
        }
    }
}
