package app.group;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.Observer;

import app.device.DeviceInfo;
import com.zenvatra.widimaster.android.R;
import com.zenvatra.widimaster.android.group.DeviceDraggableView;
import com.zenvatra.widimaster.android.group.detail.AddEditGroupFragment;
import model.Category;

import kotlin.jvm.internal.Intrinsics;

/**
 * One observer class serves two LiveData sources, selected by kind. Kind 0 expects a Category and
 * fills the name field. Any other kind expects a DeviceInfo and shows it in the central slot.
 */
public final class GroupFragmentObserver implements Observer {
    public final AddEditGroupFragment fragment;
    public final int kind;

    public GroupFragmentObserver(AddEditGroupFragment addEditGroupFragment, int i) {
        this.kind = i;
        this.fragment = addEditGroupFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                AddEditGroupFragment addEditGroupFragment = this.fragment;
                // The cast and getSummary require a non-null Category, so a null emission throws.
                Category category = (Category) obj;
                Intrinsics.checkNotNullParameter(addEditGroupFragment, "this$0");
                ((AppCompatEditText) addEditGroupFragment.findCachedView(R.id.etName)).setText(category.getSummary());
                return;
            default:
                AddEditGroupFragment addEditGroupFragment2 = this.fragment;
                DeviceInfo deviceInfo = (DeviceInfo) obj;
                Intrinsics.checkNotNullParameter(addEditGroupFragment2, "this$0");
                DeviceDraggableView deviceDraggableView = (DeviceDraggableView) addEditGroupFragment2.findCachedView(R.id.centralView);
                // Both fields are assigned before refreshAppearance, which is called last.
                deviceDraggableView.setDevice(deviceInfo);
                deviceDraggableView.setEmptyMode(1);
                deviceDraggableView.refreshAppearance();
                return;
        }
    }
}
