/*
 * Forwards each transition helper in ViewUtilsBase directly to the View method of the same name.
 * No fallback is used, so every call depends on the View API that is present at runtime. Alpha,
 * visibility, bounds and matrix changes all apply to the given view itself.
 */
package app.transition;

import android.graphics.Matrix;
import android.view.View;

public final class ViewUtilsImpl extends ViewUtilsBase
{

    @Override
    public final float getTransitionAlpha(View view) {
        return view.getTransitionAlpha();
    }

    @Override
    public final void setTransitionAlpha(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }

    @Override
    public final void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }

    @Override
    public final void setTransitionVisibility(View view, int visibility) {
        view.setTransitionVisibility(visibility);
    }

    @Override
    public final void transformMatrixToGlobal(View view, Matrix matrix) {
        view.transformMatrixToGlobal(matrix);
    }

    @Override
    public final void transformMatrixToLocal(View view, Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }
}
