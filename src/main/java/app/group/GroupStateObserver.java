/*
 * Observes the group editor's LiveData and updates its views, with kind choosing what the emitted
 * value is. Kind 0 receives GroupViewModel configuration events. A log event appends to the log
 * view and enters the busy state, while error, success and idle events leave it by hiding the
 * progress bar, restoring the download button and opening a dialog. Kind 1 passes a list to the
 * peripheral adapter, and any other kind passes it to the undefined-device adapter.
 */
package app.group;

import android.app.AlertDialog;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.ListAdapter;
import app.firmware.FirmwareDialogListener;
import com.zenvatra.widimaster.android.R;
import com.zenvatra.widimaster.android.group.detail.AddEditGroupFragment;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class GroupStateObserver implements Observer {
    public final AddEditGroupFragment fragment;
    public final int kind;

    public GroupStateObserver(AddEditGroupFragment addEditGroupFragment, int kind) {
        this.kind = kind;
        this.fragment = addEditGroupFragment;
    }

    @Override
    public final void onChanged(Object value) {
        int i = this.kind;
        if (i == 0) {
            // An event of any other ConfigEvent type matches none of the branches below and is
            // ignored.
            GroupViewModel.ConfigEvent configEvent = (GroupViewModel.ConfigEvent) value;
            Intrinsics.checkNotNullParameter(this.fragment, "this$0");
            if (configEvent instanceof GroupViewModel.ConfigEvent.LogEvent) {
                // The first log event switches to the busy state: progress bar shown, download
                // button removed from the layout.
                if (this.fragment.findCachedView(R.id.progressBar).getVisibility() != View.VISIBLE) {
                    this.fragment.findCachedView(R.id.progressBar).setVisibility(View.VISIBLE);
                    this.fragment.findCachedView(R.id.btnDownload).setVisibility(View.GONE);
                }
                TextView textView = (TextView) this.fragment.findCachedView(R.id.tvLogs);
                StringBuilder sb = new StringBuilder();
                sb.append(textView.getText());
                // A newline goes before each message, so a log that starts empty begins with a
                // blank line: empty text plus A becomes a newline followed by A.
                sb.append("\n");
                sb.append(((GroupViewModel.ConfigEvent.LogEvent) configEvent).message);
                textView.setText(sb.toString());
                Layout layout = textView.getLayout();
                // The line top at index lineCount is the bottom of the last line. With a bottom of
                // 500 and a height of 200 the scroll is 300, and with a bottom of 150 it clamps to
                // 0.
                int lineTop = layout.getLineTop(textView.getLineCount());
                // Keep the last log line in view; a log shorter than the view stays at the top.
                textView.scrollTo(0, Math.max(0, lineTop - textView.getHeight()));
            } else if (configEvent instanceof GroupViewModel.ConfigEvent.ErrorEvent) {
                GroupViewModel.ConfigEvent.ErrorEvent errorEvent = (GroupViewModel.ConfigEvent.ErrorEvent) configEvent;
                // A null or empty message changes nothing, so the busy state stays on.
                if (!TextUtils.isEmpty(errorEvent.errorMessage)) {
                    this.fragment.findCachedView(R.id.progressBar).setVisibility(View.INVISIBLE);
                    this.fragment.findCachedView(R.id.btnDownload).setVisibility(View.VISIBLE);
                    String message = errorEvent.errorMessage;
                    Intrinsics.checkNotNull(message);
                    this.fragment.showMessageDialog(message, errorEvent.closeOnError);
                }
            } else if (configEvent instanceof GroupViewModel.ConfigEvent.SucceedEvent) {
                this.fragment.findCachedView(R.id.progressBar).setVisibility(View.INVISIBLE);
                this.fragment.findCachedView(R.id.btnDownload).setVisibility(View.VISIBLE);
                // Result messages are joined one per line. This dialog always gets true for its
                // second argument, where error events pass closeOnError.
                this.fragment.showMessageDialog(TextUtils.join("\n", ((GroupViewModel.ConfigEvent.SucceedEvent) configEvent).resultMessages), true);
            } else if (configEvent instanceof GroupViewModel.ConfigEvent.IdleEvent) {
                this.fragment.findCachedView(R.id.progressBar).setVisibility(View.INVISIBLE);
                this.fragment.findCachedView(R.id.btnDownload).setVisibility(View.VISIBLE);
                // The idle event ends the busy state with a firmware-incompatible dialog whose OK
                // button is handled by FirmwareDialogListener with kind 1.
                new AlertDialog.Builder(this.fragment.requireContext()).setTitle(R.string.error_group_fw_not_compatible_title).setMessage(R.string.error_group_fw_not_compatible_message).setNeutralButton(R.string.ok, new FirmwareDialogListener(this.fragment, 1)).show();
            }
        } else if (i != 1) {
            List list = (List) value;
            Intrinsics.checkNotNullParameter(this.fragment, "this$0");
            ListAdapter listAdapter = this.fragment.undefinedListAdapter;
            if (listAdapter != null) {
                listAdapter.submitList(list);
            } else {
                // If the adapter is not yet assigned, this throws instead of dropping the list,
                // and the peripheral branch below does the same.
                Intrinsics.throwUninitializedPropertyAccessException("undefinedListAdapter");
                throw null;
            }
        } else {
            List list2 = (List) value;
            Intrinsics.checkNotNullParameter(this.fragment, "this$0");
            ListAdapter listAdapter2 = this.fragment.peripheralListAdapter;
            if (listAdapter2 != null) {
                listAdapter2.submitList(list2);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("peripheralListAdapter");
                throw null;
            }
        }
    }
}
