/*
 * Reads the elevation overlay settings from a Context's theme once, at construction: whether the
 * overlay is enabled, three colors and the display density. Every instance field is final, so a
 * theme change needs a new instance.
 */
package ui.theme.overlay;

import android.content.Context;
import android.util.TypedValue;

import com.zenvatra.widimaster.android.R;

import com.google.android.material.resources.MaterialAttributes;

import com.google.android.material.color.MaterialColors;

public final class ElevationOverlayConfig {
    public static final int overlayAccentColorAlpha;

    static {
        // Math.round of 5.1 gives 5, which is narrowed to int.
        overlayAccentColorAlpha = (int) Math.round(5.1000000000000005);
    }

    public final boolean overlayEnabled;

    public final int overlayColor;

    public final int accentColor;

    public final int surfaceColor;

    public final float density;

    public ElevationOverlayConfig(Context ctx) {
        boolean enabled = false;

        TypedValue typedValue = MaterialAttributes.resolve(ctx, R.attr.elevationOverlayEnabled);
        // The overlay is on only when the attribute resolves to a boolean that is true.
        // A missing attribute leaves it off.
        if (typedValue != null && typedValue.type == TypedValue.TYPE_INT_BOOLEAN && typedValue.data != 0) {
            enabled = true;
        }
        this.overlayEnabled = enabled;
        // Each color falls back to 0 when its theme attribute does not resolve.
        this.overlayColor = MaterialColors.getColor(ctx, R.attr.elevationOverlayColor, 0);
        this.accentColor = MaterialColors.getColor(ctx, R.attr.elevationOverlayAccentColor, 0);
        this.surfaceColor = MaterialColors.getColor(ctx, R.attr.colorSurface, 0);
        // Display density is captured once here, so later changes to the display metrics are not
        // reflected.
        this.density = ctx.getResources().getDisplayMetrics().density;
    }
}
