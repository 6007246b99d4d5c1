package app.group;

import android.content.DialogInterface;

import app.coroutines.FragmentUtils;
import com.zenvatra.widimaster.android.group.detail.AddEditGroupFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * Click handler for the group editor's confirmation dialog. It ignores which button was pressed.
 * When shouldSave is true every button navigates up, and otherwise the click does nothing here.
 */
public final class GroupConfirmClickListener implements DialogInterface.OnClickListener {
    public final AddEditGroupFragment fragment;
    public final boolean shouldSave;

    public GroupConfirmClickListener(boolean z, AddEditGroupFragment addEditGroupFragment) {
        this.shouldSave = z;
        this.fragment = addEditGroupFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        boolean z = this.shouldSave;
        AddEditGroupFragment addEditGroupFragment = this.fragment;
        Intrinsics.checkNotNullParameter(addEditGroupFragment, "this$0");
        if (z) {
            FragmentUtils.findNavController(addEditGroupFragment).navigateUp();
        }
    }
}
