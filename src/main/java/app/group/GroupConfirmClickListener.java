package app.group;

import android.content.DialogInterface;

import app.coroutines.FragmentUtils;
import com.zenvatra.widimaster.android.group.detail.AddEditGroupFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * Click handler for the group editor's confirmation dialog. It ignores which button was pressed.
 * When finish is true every button navigates up, and otherwise the click does nothing here.
 */
public final class GroupConfirmClickListener implements DialogInterface.OnClickListener {
    public final AddEditGroupFragment fragment;
    public final boolean finish;

    public GroupConfirmClickListener(boolean finish, AddEditGroupFragment addEditGroupFragment) {
        this.finish = finish;
        this.fragment = addEditGroupFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(this.fragment, "this$0");
        if (this.finish) {
            FragmentUtils.findNavController(this.fragment).navigateUp();
        }
    }
}
