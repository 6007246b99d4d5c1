package app.group;

import android.app.AlertDialog;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.ListAdapter;
import app.firmware.FirmwareDialogListener;
import com.zenvatra.widimaster.android.R;
import com.zenvatra.widimaster.android.group.detail.AddEditGroupFragment;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Kind selects the source. 0 handles ConfigEvent. 1 submits the peripheral list. Any other value
 * submits the undefined-device list.
 */
public final class GroupStateObserver implements Observer {
    public final AddEditGroupFragment fragment;
    public final int kind;

    public GroupStateObserver(AddEditGroupFragment addEditGroupFragment, int i) {
        this.kind = i;
        this.fragment = addEditGroupFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.kind;
        if (i == 0) {
            AddEditGroupFragment addEditGroupFragment = this.fragment;
            GroupViewModel.ConfigEvent configEvent = (GroupViewModel.ConfigEvent) obj;
            Intrinsics.checkNotNullParameter(addEditGroupFragment, "this$0");
            if (configEvent instanceof GroupViewModel.ConfigEvent.LogEvent) {
                ProgressBar progressBar = (ProgressBar) addEditGroupFragment.findCachedView(R.id.progressBar);
                // The first log event switches to the busy state: progress bar shown, download
                // button removed from the layout.
                if (progressBar.getVisibility() != View.VISIBLE) {
                    ProgressBar progressBar2 = (ProgressBar) addEditGroupFragment.findCachedView(R.id.progressBar);
                    progressBar2.setVisibility(View.VISIBLE);
                    Button button = (Button) addEditGroupFragment.findCachedView(R.id.btnDownload);
                    button.setVisibility(View.GONE);
                }
                TextView textView = (TextView) addEditGroupFragment.findCachedView(R.id.tvLogs);
                StringBuilder sb = new StringBuilder();
                TextView textView2 = (TextView) addEditGroupFragment.findCachedView(R.id.tvLogs);
                // The message is appended after a newline. As a result, a log that was empty
                // starts with a blank first line.
                sb.append((Object) textView2.getText());
                sb.append("\n");
                sb.append(((GroupViewModel.ConfigEvent.LogEvent) configEvent).message);
                textView.setText(sb.toString());
                TextView textView4 = (TextView) addEditGroupFragment.findCachedView(R.id.tvLogs);
                Layout layout = textView4.getLayout();
                TextView textView5 = (TextView) addEditGroupFragment.findCachedView(R.id.tvLogs);
                // getLineTop(lineCount) is the bottom of the last line. Example: 10 lines of 20px
                // give 200, and a 100px view then scrolls to 100.
                int lineTop = layout.getLineTop(textView5.getLineCount());
                TextView textView6 = (TextView) addEditGroupFragment.findCachedView(R.id.tvLogs);
                // Keep the last log line in view; a log shorter than the view stays at the top.
                textView.scrollTo(0, Math.max(0, lineTop - textView6.getHeight()));
            } else if (configEvent instanceof GroupViewModel.ConfigEvent.ErrorEvent) {
                GroupViewModel.ConfigEvent.ErrorEvent errorEvent = (GroupViewModel.ConfigEvent.ErrorEvent) configEvent;
                // A null or empty error message is ignored completely. The progress bar and button
                // stay as they were.
                if (!TextUtils.isEmpty(errorEvent.errorMessage)) {
                    ProgressBar progressBar3 = (ProgressBar) addEditGroupFragment.findCachedView(R.id.progressBar);
                    // INVISIBLE keeps the progress bar's space in the layout, so the button does
                    // not shift.
                    progressBar3.setVisibility(View.INVISIBLE);
                    Button button2 = (Button) addEditGroupFragment.findCachedView(R.id.btnDownload);
                    button2.setVisibility(View.VISIBLE);
                    String str = errorEvent.errorMessage;
                    Intrinsics.checkNotNull(str);
                    addEditGroupFragment.showMessageDialog(str, errorEvent.closeOnError);
                }
            } else if (configEvent instanceof GroupViewModel.ConfigEvent.SucceedEvent) {
                ProgressBar progressBar4 = (ProgressBar) addEditGroupFragment.findCachedView(R.id.progressBar);
                progressBar4.setVisibility(View.INVISIBLE);
                Button button3 = (Button) addEditGroupFragment.findCachedView(R.id.btnDownload);
                button3.setVisibility(View.VISIBLE);
                // Result messages are shown one per line. This dialog is always opened with true,
                // unlike the error path, which passes closeOnError.
                addEditGroupFragment.showMessageDialog(TextUtils.join("\n", ((GroupViewModel.ConfigEvent.SucceedEvent) configEvent).resultMessages), true);
            } else if (configEvent instanceof GroupViewModel.ConfigEvent.IdleEvent) {
                ProgressBar progressBar5 = (ProgressBar) addEditGroupFragment.findCachedView(R.id.progressBar);
                progressBar5.setVisibility(View.INVISIBLE);
                Button button4 = (Button) addEditGroupFragment.findCachedView(R.id.btnDownload);
                button4.setVisibility(View.VISIBLE);
                // An IdleEvent is reported as incompatible firmware. FirmwareDialogListener kind 1
                // handles the button.
                new AlertDialog.Builder(addEditGroupFragment.requireContext()).setTitle(R.string.error_group_fw_not_compatible_title).setMessage(R.string.error_group_fw_not_compatible_message).setNeutralButton(R.string.ok, new FirmwareDialogListener(addEditGroupFragment, 1)).show();
            }
        } else if (i != 1) {
            AddEditGroupFragment addEditGroupFragment2 = this.fragment;
            List list = (List) obj;
            Intrinsics.checkNotNullParameter(addEditGroupFragment2, "this$0");
            ListAdapter listAdapter = addEditGroupFragment2.undefinedListAdapter;
            // The adapters are assigned later. Any emission before that throws.
            if (listAdapter != null) {
                listAdapter.submitList(list);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("undefinedListAdapter");
                throw null;
            }
        } else {
            AddEditGroupFragment addEditGroupFragment3 = this.fragment;
            List list2 = (List) obj;
            Intrinsics.checkNotNullParameter(addEditGroupFragment3, "this$0");
            ListAdapter listAdapter2 = addEditGroupFragment3.peripheralListAdapter;
            if (listAdapter2 != null) {
                listAdapter2.submitList(list2);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("peripheralListAdapter");
                throw null;
            }
        }
    }
}
