/*
 * Gathers unrelated static helpers and one instance method, a ComponentFactory that builds a
 * SessionHandler from registry lookups. Several helpers share a 1-based int code scheme in which 0
 * is invalid. applyState acts on a view for state codes 1 to 4, fromVisibility and fromView turn
 * View visibility back into those codes, and stateToString names them. Other methods map int codes
 * to display names, preference keys or byte and int values, or concatenate strings. The last two
 * expose fixed coroutine service implementations as single-element iterators.
 */
package app.bluetooth;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import sessions.Listener;
import sessions.SessionHandler;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

import runtime.Intrinsics;

import core.AppOptions;

import util.IntArrays;

import components.ComponentContainer;
import components.ComponentFactory;
import components.ComponentRegistry;

import publishing.Publisher;

public final class ServiceRegistrar implements ComponentFactory {

    /**
     * Single shared instance, usable wherever a ComponentFactory is required.
     */
    public static final ServiceRegistrar INSTANCE = new ServiceRegistrar();

    /**
     * Expects a code from 1 to 4 matching stateToString; 0 throws a NullPointerException via throw
     * null, and codes above 4 do nothing. Example: fromView on a GONE view gives 3, and
     * applyState(3, view) sets it GONE again.
     */
    public static final void applyState(int state, View view) {
        if (state == 0) {
            throw null;
        }
        // Subtracting 1 makes code 1 the first case, so case 0 here means the REMOVED state.
        switch (state - 1) {
            case 0: {
                // A view with no parent is left alone, so removal does nothing when the view is
                // already detached.
                final ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    // The message string is built only when verbose logging is enabled, so the
                    // concatenation costs nothing otherwise.
                    if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                        Log.v("FragmentManager",
                                "SpecialEffectsController: Removing view " + view + " from container " + parent);
                    }
                    parent.removeView(view);
                }
                break;
            }
            case 1:
                if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to VISIBLE");
                }
                view.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to GONE");
                }
                view.setVisibility(View.GONE);
                break;
            case 3:
                if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to INVISIBLE");
                }
                view.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Inverse of the visibility cases in applyState: VISIBLE gives 2, GONE 3 and INVISIBLE 4. It
     * never returns 1, and any other value throws IllegalArgumentException with the value in the
     * message.
     */
    public static int fromVisibility(int visibility) {
        switch (visibility) {
            case View.VISIBLE:
                return 2;
            case View.INVISIBLE:
                return 4;
            case View.GONE:
                return 3;
            default:
                throw new IllegalArgumentException(concatInt("Unknown visibility ", visibility));
        }
    }

    public static int fromView(View view) {
        // A fully transparent visible view counts as invisible.
        if (view.getAlpha() == 0.0F && view.getVisibility() == View.VISIBLE) {
            // Only an alpha of exactly 0.0 matches; a nearly transparent view keeps the code of
            // its real visibility.
            return 4;
        }
        return fromVisibility(view.getVisibility());
    }

    /**
     * Returns the builder's whole contents, including anything it held before this append, not
     * just the new view details.
     */
    public static String appendViewLabel(RecyclerView view, StringBuilder builder) {
        builder.append(" " + view + ", adapter:" + view.getAdapter() + ", layout:" + view.getLayoutManager() + ", context:" + view.getContext());
        return builder.toString();
    }

    /**
     * The concat and builder helpers use Java string conversion, so a null String shows as "null"
     * and an int 7 as "7".
     */
    public static String concatInt(String text, int value) {
        return text + value;
    }

    public static String concatLong(String text, long value) {
        return text + value;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder newBuilderWithInt(String prefix, int value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder newBuilderOfThree(String first, String second, String third) {
        return new StringBuilder().append(first).append(second).append(third);
    }

    /**
     * Takes an int rather than a reference: only 0 counts as null and raises a
     * NullPointerException whose message is built from name.
     */
    public static void checkParameterNotNull(int value, String name) {
        if (value == 0) {
            final NullPointerException error = new NullPointerException(Intrinsics.createParameterIsNullExceptionMessage(name));
            Intrinsics.sanitizeStackTrace(error, Intrinsics.class.getName());
            throw error;
        }
    }

    @Override
    public Object create(ComponentContainer components) {
        // The cast requires the container to be a ComponentRegistry; any other ComponentContainer
        // fails with ClassCastException.
        ComponentRegistry registry = (ComponentRegistry) components;
        // Dependencies are looked up on every call, so each call yields a new SessionHandler;
        // listeners come as a set and the publisher through getProvider.
        return new SessionHandler(
                registry.get(Context.class), 
                registry.get(AppOptions.class).resolve(), 
                registry.getSet(Listener.class), 
                registry.getProvider(Publisher.class)
        );
    }

    /**
     * Unlike most name helpers here, an unknown code throws a NullPointerException instead of
     * returning "null".
     */
    public static String transportToString(int transport) {
        switch (transport) {
            case 1:
                return "AUTO";
            case 2:
                return "BR_EDR";
            case 3:
                return "LE";
            default:
                throw null;
        }
    }

    /**
     * Unknown codes, including 0, return the text "null" rather than throwing.
     */
    public static String changeToString(int change) {
        switch (change) {
            case 1:
                return "NONE";
            case 2:
                return "ADDING";
            case 3:
                return "REMOVING";
            default:
                return "null";
        }
    }

    /**
     * Names the same codes that applyState acts on.
     */
    public static String stateToString(int state) {
        switch (state) {
            case 1:
                return "REMOVED";
            case 2:
                return "VISIBLE";
            case 3:
                return "GONE";
            case 4:
                return "INVISIBLE";
            default:
                return "null";
        }
    }

    public static String resultToString(int result) {
        switch (result) {
            case 1:
                return "OK";
            case 2:
                return "TRANSIENT_ERROR";
            case 3:
                return "FATAL_ERROR";
            case 4:
                return "INVALID_PAYLOAD";
            default:
                return "null";
        }
    }

    public static String storageModeToString(int mode) {
        switch (mode) {
            case 1:
                return "FULL";
            case 2:
                return "MEM_ONLY";
            default:
                return "null";
        }
    }

    /**
     * Codes run from 1 to 5 in the order shown; 0 or anything above 5 returns "null".
     */
    public static String registrationStatusToString(int status) {
        switch (status) {
            case 1:
                return "ATTEMPT_MIGRATION";
            case 2:
                return "NOT_GENERATED";
            case 3:
                return "UNREGISTERED";
            case 4:
                return "REGISTERED";
            case 5:
                return "REGISTER_ERROR";
            default:
                return "null";
        }
    }

    /**
     * Covers codes 1 to 9, the same count that commandActionValues passes to IntArrays.values.
     */
    public static String commandActionToString(int action) {
        switch (action) {
            case 1:
                return "SYSX_CMD_ACTION_DISCONNECT";
            case 2:
                return "SYSX_CMD_ACTION_REBOOT_BOOTLOADER";
            case 3:
                return "SYSX_CMD_ACTION_ACTIVATE";
            case 4:
                return "SYSX_CMD_ACTION_RESET_FACTORY_DEFAULT";
            case 5:
                return "SYSX_CMD_ACTION_REBOOT_NORMAL";
            case 6:
                return "SYSX_CMD_ACTION_ERASE_ALL_BONDS";
            case 7:
                return "SYSX_CMD_ACTION_UNACTIVATE";
            case 8:
                return "SYSX_CMD_ACTION_LOOP";
            case 9:
                return "SYSX_CMD_ACTIONS_NB";
            default:
                return "null";
        }
    }

    public static String configResultToString(int result) {
        switch (result) {
            case 1:
                return "OK";
            case 2:
                return "BAD_CONFIG";
            default:
                return "null";
        }
    }

    public static int[] commandActionValues() {
        return IntArrays.values(9);
    }

    /**
     * The count 15 equals the number of cases in gainLabel.
     */
    public static int[] gainValues() {
        return IntArrays.values(15);
    }

    /**
     * Example: code 1 gives 127 and code 6 gives 122, each step one lower; any other code throws a
     * NullPointerException.
     */
    public static byte toMarkerByte(int value) {
        switch (value) {
            case 1:
                return 127;
            case 2:
                return 126;
            case 3:
                return 125;
            case 4:
                return 124;
            case 5:
                return 123;
            case 6:
                return 122;
            default:
                throw null;
        }
    }

    /**
     * Codes 1 to 5 give 0 to 4 and code 6 gives 6, so no code yields 5.
     */
    public static byte toIndexByte(int value) {
        switch (value) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 6;
            default:
                throw null;
        }
    }

    /**
     * Code 1 gives -1, codes 2 and 3 give 1 and 2, and code 4 gives 0; other codes throw.
     */
    public static int toCodeValue(int value) {
        switch (value) {
            case 1:
                return -1;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 0;
            default:
                throw null;
        }
    }

    public static String bleRoleKey(int role) {
        switch (role) {
            case 1:
                return "ble_role_auto";
            case 2:
                return "ble_role_peripheral";
            default:
                throw null;
        }
    }

    /**
     * Code 1 is true and 2 is false; 0 or any other code throws a NullPointerException rather than
     * defaulting.
     */
    public static boolean toBoolean(int value) {
        switch (value) {
            case 1:
                return true;
            case 2:
                return false;
            default:
                throw null;
        }
    }

    /**
     * Code 1 maps to the off key and 2 to the on key; anything else throws.
     */
    public static String onOffKey(int value) {
        switch (value) {
            case 1:
                return "value_off";
            case 2:
                return "value_on";
            default:
                throw null;
        }
    }

    public static String preferenceKey(int preference) {
        switch (preference) {
            case 1:
                return "setting_prefer_latency";
            case 2:
                return "setting_prefer_jitter";
            default:
                throw null;
        }
    }

    /**
     * Codes 1 to 15 map to labels rising from -20 dB to +5 dB in uneven steps, e.g. code 10 is +0
     * dB.
     */
    public static String gainLabel(int gain) {
        switch (gain) {
            case 1:
                return "-20 dB";
            case 2:
                return "-18 dB";
            case 3:
                return "-15 dB";
            case 4:
                return "-12 dB";
            case 5:
                return "-10 dB";
            case 6:
                return "-9 dB";
            case 7:
                return "-6 dB";
            case 8:
                return "-5 dB";
            case 9:
                return "-3 dB";
            case 10:
                return "+0 dB";
            case 11:
                return "+1 dB";
            case 12:
                return "+2 dB";
            case 13:
                return "+3 dB";
            case 14:
                return "+4 dB";
            case 15:
                return "+5 dB";
            default:
                throw null;
        }
    }

    /**
     * Example: value 5, offset 1, scale 2 and base 3 give (5 - 1) * 2 + 3 = 11.
     */
    public static float linearMap(float value, float offset, float scale, float base) {
        return (value - offset) * scale + base;
    }

    /**
     * Any failure while building the handler is rethrown as ServiceConfigurationError, the error
     * type java.util.ServiceLoader reports.
     */
    public static Iterator exceptionHandlers() {
        try {
            return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    /**
     * Same pattern as exceptionHandlers, yielding a single main dispatcher factory.
     */
    public static Iterator dispatcherFactories() {
        try {
            return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
