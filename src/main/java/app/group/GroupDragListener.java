/*
 * Handles drops onto the group editor's central slot. A drop carrying a device as JSON text in its
 * first clip item makes that device the central device and removes it from the peripheral and
 * undefined lists in the fragment's GroupViewModel. A drop while a central device is already shown
 * only opens an alert. onDrag returns true for every event, which keeps the view receiving the
 * rest of each drag.
 */
package app.group;

import android.app.AlertDialog;
import android.view.DragEvent;
import android.view.View;

import app.device.DeviceInfo;
import com.google.gson.Gson;
import androidx.lifecycle.MutableLiveData;
import com.zenvatra.widimaster.android.R;
import com.zenvatra.widimaster.android.group.DeviceDraggableView;
import com.zenvatra.widimaster.android.group.detail.AddEditGroupFragment;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class GroupDragListener implements View.OnDragListener {
    public final AddEditGroupFragment fragment;

    public GroupDragListener(AddEditGroupFragment addEditGroupFragment) {
        this.fragment = addEditGroupFragment;
    }

    @Override
    public final boolean onDrag(View view, DragEvent dragEvent) {
        Intrinsics.checkNotNullParameter(this.fragment, "this$0");
        // All other drag actions fall through to return true.
        if (dragEvent.getAction() == DragEvent.ACTION_DROP) {
            DeviceDraggableView deviceDraggableView = (DeviceDraggableView) this.fragment.findCachedView(R.id.centralView);
            if (deviceDraggableView.getDevice() == null) {
                // Only the text of the first clip item is read, and it must be a JSON form of
                // DeviceInfo.
                String jsonData = dragEvent.getClipData().getItemAt(0).getText().toString();
                DeviceInfo deviceInfo = new Gson().fromJson(jsonData, DeviceInfo.class);
                // A null parse result ends the drop with no change to any list.
                if (deviceInfo != null) {
                    GroupViewModel groupViewModel = this.fragment.groupViewModel;
                    if (groupViewModel != null) {
                        // The central device is set first. Then both lists are rebuilt with
                        // withoutDevice: the peripheral slot is emptied (true) and the undefined
                        // entry removed (false).
                        groupViewModel.centralLiveData.setValue(deviceInfo);
                        MutableLiveData<List<DeviceInfo>> peripherals = groupViewModel.slotsLiveData;
                        peripherals.setValue(groupViewModel.withoutDevice(deviceInfo, peripherals.getValue(), true));
                        MutableLiveData<List<DeviceInfo>> undefinedDevices = groupViewModel.undefinedDevices;
                        undefinedDevices.setValue(groupViewModel.withoutDevice(deviceInfo, undefinedDevices.getValue(), false));
                    } else {
                        // Reaching here means the fragment's groupViewModel was never assigned, so
                        // the drop fails with an exception instead of changing state.
                        Intrinsics.throwUninitializedPropertyAccessException("groupViewModel");
                        throw null;
                    }
                }
            } else {
                String string = this.fragment.getString(R.string.group_error_central_already_defined);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.group\u2026_central_already_defined)");
                // The OK button has no listener, so it only closes the dialog, and the central
                // device stays as it was.
                new AlertDialog.Builder(this.fragment.requireContext()).setMessage(string).setNeutralButton(R.string.ok, null).show();
            }
        }
        return true;
    }
}
