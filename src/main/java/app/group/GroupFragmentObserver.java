/*
 * Observes LiveData for the group editor and updates one of its views, with kind, fixed at
 * construction, picking which one. Kind 0 writes an emitted Category's summary into the name
 * field, and any other kind shows an emitted DeviceInfo in the central slot view.
 */
package app.group;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.Observer;

import app.device.DeviceInfo;
import com.zenvatra.widimaster.android.R;
import com.zenvatra.widimaster.android.group.DeviceDraggableView;
import com.zenvatra.widimaster.android.group.detail.AddEditGroupFragment;
import model.Category;

import kotlin.jvm.internal.Intrinsics;

public final class GroupFragmentObserver implements Observer {
    public final AddEditGroupFragment fragment;
    public final int kind;

    public GroupFragmentObserver(AddEditGroupFragment addEditGroupFragment, int kind) {
        this.kind = kind;
        this.fragment = addEditGroupFragment;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0:
                // The cast and getSummary require a non-null Category, so a null emission throws.
                Category category = (Category) value;
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                ((AppCompatEditText) this.fragment.findCachedView(R.id.etName)).setText(category.getSummary());
                return;
            default:
                // This branch is reached for every kind other than 0, so one class serves both the
                // category and the central-device observers.
                DeviceInfo deviceInfo = (DeviceInfo) value;
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                DeviceDraggableView deviceDraggableView = (DeviceDraggableView) this.fragment.findCachedView(R.id.centralView);
                deviceDraggableView.setDevice(deviceInfo);
                // Both setters run before refreshAppearance, so the refresh sees the new device
                // and mode together.
                deviceDraggableView.setEmptyMode(1);
                deviceDraggableView.refreshAppearance();
                return;
        }
    }
}
