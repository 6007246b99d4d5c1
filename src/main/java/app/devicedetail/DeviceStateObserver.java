/*
 * Keeps the device detail screen in step with the view model, one observed value per instance,
 * chosen by kind. Kind 0 maps each connection state to the status text, icon, tint, blink and
 * button states, shows a dialog for errors, and starts a firmware update in boot-loader mode. Kind
 * 1 fills the serial, firmware and hardware rows from WidiSettings and shows or enables controls
 * by firmware version. Kind 2 shows the USB version, and any other kind watches the firmware view
 * state. The USB-version and firmware ready flags are set on the fragment, which
 * DeviceDetailObserver also writes to.
 */
package app.devicedetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.device.data.FirmwareViewModel;

import com.zenvatra.widi.WidiApplication;
import com.zenvatra.widi.model.WidiSettings;
import com.zenvatra.widimaster.android.R;
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment;
import com.zenvatra.widimaster.android.view.DeviceSettingPickerView;
import com.zenvatra.widimaster.android.view.KeyValueView;
import com.github.ybq.android.spinkit.SpinKitView;

public final class DeviceStateObserver implements androidx.lifecycle.Observer<Object> {
    public final int kind;
    public final DeviceDetailFragment fragment;

    public DeviceStateObserver(DeviceDetailFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0: {
                DeviceDetailFragment fragment = this.fragment;
                // The state is tested with instanceof in order; a null or unknown state falls to
                // the last else and changes nothing.
                DeviceViewModel.ConnectionState actualState = (DeviceViewModel.ConnectionState) value;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Disconnected disables all three action buttons, hides the dots, greys the icon
                // and stops any blink.
                if (actualState instanceof DeviceViewModel.ConnectionState.Disconnected) {
                    ((SpinKitView) fragment.findCachedViewById(R.id.ivDots)).setVisibility(View.GONE);
                    ((Button) fragment.findCachedViewById(R.id.btnUpdateFirmware)).setEnabled(false);
                    ((Button) fragment.findCachedViewById(R.id.btnUpdateUsbFirmware)).setEnabled(false);
                    ((Button) fragment.findCachedViewById(R.id.btnActivate)).setEnabled(false);
                    ((TextView) fragment.findCachedViewById(R.id.tvConnectionStatus)).setText(R.string.status_disconnected);
                    ((ImageView) fragment.findCachedViewById(R.id.ivConnectionStatus)).setImageResource(R.drawable.ic_bluetooth_disabled);
                    ImageView imageView = (ImageView) fragment.findCachedViewById(R.id.ivConnectionStatus);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(imageView, "ivConnectionStatus");
                    app.util.UtilKt.setTint(imageView, R.color.text_gray);
                    ((ImageView) fragment.findCachedViewById(R.id.ivConnectionStatus)).clearAnimation();
                } else if (actualState instanceof DeviceViewModel.ConnectionState.Connecting) {
                    ((SpinKitView) fragment.findCachedViewById(R.id.ivDots)).setVisibility(View.VISIBLE);
                    ((Button) fragment.findCachedViewById(R.id.btnUpdateFirmware)).setEnabled(false);
                    ((Button) fragment.findCachedViewById(R.id.btnUpdateUsbFirmware)).setEnabled(false);
                    ((Button) fragment.findCachedViewById(R.id.btnActivate)).setEnabled(false);
                    ((TextView) fragment.findCachedViewById(R.id.tvConnectionStatus)).setText(R.string.status_connecting);
                    ((ImageView) fragment.findCachedViewById(R.id.ivConnectionStatus)).setImageResource(R.drawable.ic_bluetooth_searching);
                    ImageView imageView = (ImageView) fragment.findCachedViewById(R.id.ivConnectionStatus);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(imageView, "ivConnectionStatus");
                    app.util.UtilKt.setTint(imageView, R.color.blue_bluetooth);
                    // Blink: alpha goes from 1 to 0 in 800 ms. It repeats forever, and the reverse
                    // mode fades it back in, so one full blink takes 1600 ms. Disconnected, Ready
                    // and Error clear it, and NoMidiService starts the same blink.
                    Animation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(800);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setRepeatCount(Animation.INFINITE);
                    animation.setRepeatMode(Animation.REVERSE);
                    ((ImageView) fragment.findCachedViewById(R.id.ivConnectionStatus)).startAnimation(animation);
                } else if (actualState instanceof DeviceViewModel.ConnectionState.Ready) {
                    ((SpinKitView) fragment.findCachedViewById(R.id.ivDots)).setVisibility(View.GONE);
                    ((Button) fragment.findCachedViewById(R.id.btnUpdateFirmware)).setEnabled(true);
                    ((Button) fragment.findCachedViewById(R.id.btnUpdateUsbFirmware)).setEnabled(fragment.usbFirmwareUpdateEnabled);
                    ((TextView) fragment.findCachedViewById(R.id.tvConnectionStatus)).setText(R.string.status_connected);
                    ((ImageView) fragment.findCachedViewById(R.id.ivConnectionStatus)).setImageResource(R.drawable.ic_bluetooth_connected);
                    // In Ready, the USB firmware button follows fragment.usbFirmwareUpdateEnabled
                    // instead of being forced on, and Activate is left alone; kind 1 enables it
                    // once a serial number arrives. The serial spinner shown here is hidden again
                    // by kind 1 when the serial is non-empty.
                    ImageView imageView = (ImageView) fragment.findCachedViewById(R.id.ivConnectionStatus);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(imageView, "ivConnectionStatus");
                    app.util.UtilKt.setTint(imageView, R.color.blue_bluetooth);
                    ((ImageView) fragment.findCachedViewById(R.id.ivConnectionStatus)).clearAnimation();
                    ((ProgressBar) fragment.findCachedViewById(R.id.snProgress)).setVisibility(View.VISIBLE);
                } else if (actualState instanceof DeviceViewModel.ConnectionState.Error) {
                    ((SpinKitView) fragment.findCachedViewById(R.id.ivDots)).setVisibility(View.GONE);
                    ((TextView) fragment.findCachedViewById(R.id.tvConnectionStatus)).setText(R.string.status_disconnected);
                    ((ImageView) fragment.findCachedViewById(R.id.ivConnectionStatus)).setImageResource(R.drawable.ic_bluetooth_disabled);
                    // Error changes no button states, so the buttons keep whatever the previous
                    // state set.
                    ImageView imageView = (ImageView) fragment.findCachedViewById(R.id.ivConnectionStatus);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(imageView, "ivConnectionStatus");
                    app.util.UtilKt.setTint(imageView, R.color.text_gray);
                    ((ImageView) fragment.findCachedViewById(R.id.ivConnectionStatus)).clearAnimation();
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext());
                    // The message may be null.
                    String message = ((DeviceViewModel.ConnectionState.Error) actualState).errorMessage;
                    Context context = WidiApplication.Companion.getAppContext();
                    // The error message may be the name of a string resource.
                    if (message != null) {
                        // getIdentifier returns 0 when no string resource has that name, and the
                        // raw message is then shown as it is. A text such as ConnectionRunnable's
                        // "Can't connect to ..." is not a valid resource name and is shown
                        // unchanged.
                        int identifier = context.getResources().getIdentifier(message, "string", context.getPackageName());
                        if (identifier > 0) {
                            String text = context.getString(identifier);
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text, "context.getString(textResId)");
                            message = text;
                        }
                    } else {
                        // A null message is shown as the generic error text.
                        message = context.getString(R.string.error_generic);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.string.error_generic)");
                    }
                    builder.setMessage(message);
                    // OK uses DeviceNameDialogListener kind 0, which closes the dialog and pops
                    // back when this Error's close flag is set.
                    builder.setPositiveButton(R.string.ok, new DeviceNameDialogListener(actualState, fragment, 0));
                    builder.show();
                } else if (actualState instanceof DeviceViewModel.ConnectionState.NoMidiService) {
                    ((Button) fragment.findCachedViewById(R.id.btnUpdateFirmware)).setEnabled(true);
                    ((Button) fragment.findCachedViewById(R.id.btnUpdateUsbFirmware)).setEnabled(fragment.usbFirmwareUpdateEnabled);
                    ((ProgressBar) fragment.findCachedViewById(R.id.snProgress)).setVisibility(View.GONE);
                    ((TextView) fragment.findCachedViewById(R.id.tvConnectionStatus)).setText(R.string.status_boot_loader);
                    ((ImageView) fragment.findCachedViewById(R.id.ivConnectionStatus)).setImageResource(R.drawable.ic_bluetooth_searching);
                    // Boot-loader mode keeps the firmware buttons enabled and then clicks the main
                    // one, so the firmware update starts without a tap.
                    ImageView imageView = (ImageView) fragment.findCachedViewById(R.id.ivConnectionStatus);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(imageView, "ivConnectionStatus");
                    app.util.UtilKt.setTint(imageView, R.color.blue_bluetooth);
                    // Uses the same 800 ms reversing blink as Connecting.
                    Animation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(800);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setRepeatCount(Animation.INFINITE);
                    animation.setRepeatMode(Animation.REVERSE);
                    ((ImageView) fragment.findCachedViewById(R.id.ivConnectionStatus)).startAnimation(animation);
                    ((Button) fragment.findCachedViewById(R.id.btnUpdateFirmware)).performClick();
                    // The long toast is shown after the automatic click, whatever that click
                    // starts.
                    Toast.makeText(fragment.requireContext(), R.string.warning_upgrader_mode, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // A null or unknown state changes nothing.
                    return;
                }
                return;
            }
            case 1: {
                DeviceDetailFragment fragment = this.fragment;
                WidiSettings widiSettings = (WidiSettings) value;
                // widiSettings must be non-null, because its getters are called without a check.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                ((KeyValueView) fragment.findCachedViewById(R.id.serialNumber)).setValue(widiSettings.getSn());
                ((KeyValueView) fragment.findCachedViewById(R.id.firmware)).setValue(widiSettings.getFw());
                ((KeyValueView) fragment.findCachedViewById(R.id.hardware)).setValue(widiSettings.getHw());
                // TextUtils.isEmpty treats null and "" alike, so Activate stays disabled and the
                // spinner keeps showing until a non-empty serial arrives.
                if (TextUtils.isEmpty(widiSettings.getSn())) {
                    ((ProgressBar) fragment.findCachedViewById(R.id.snProgress)).setVisibility(View.VISIBLE);
                    ((Button) fragment.findCachedViewById(R.id.btnActivate)).setEnabled(false);
                } else {
                    ((ProgressBar) fragment.findCachedViewById(R.id.snProgress)).setVisibility(View.GONE);
                    ((Button) fragment.findCachedViewById(R.id.btnActivate)).setEnabled(true);
                }
                String fw = widiSettings.getFw();
                // A null firmware counts as 0, so the auto-learn group picker stays hidden; it
                // shows only when toVersionCode gives 134 or more.
                if ((fw != null ? app.util.VersionCode.toVersionCode(fw) : 0) >= 134) {
                    ((DeviceSettingPickerView) fragment.findCachedViewById(R.id.autoLearnGroup)).setVisibility(View.VISIBLE);
                } else {
                    ((DeviceSettingPickerView) fragment.findCachedViewById(R.id.autoLearnGroup)).setVisibility(View.GONE);
                }
                DeviceViewModel deviceViewModel = fragment.deviceViewModel;
                if (deviceViewModel != null) {
                    // This second check reads the view model's own settings, not the value just
                    // observed.
                    String settingsFw = deviceViewModel.settings.getFw();
                    boolean newerFirmware = false;
                    // The dots are removed before parsing. Example: "0.47" becomes "047", which is
                    // 47, above 46, so newer; "0.46" gives 46 and is treated as older. A null
                    // firmware also counts as older, and any character other than digits and dots
                    // makes parseInt throw NumberFormatException.
                    if (settingsFw != null && Integer.parseInt(settingsFw.replace(".", "")) > 46) {
                        newerFirmware = true;
                    }
                    // At 46 or below, the settings picker is marked initialized and disabled; the
                    // hidden spinner keeps its space.
                    if (!newerFirmware) {
                        DeviceSettingPickerView deviceSettingPickerView = (DeviceSettingPickerView) fragment.findCachedViewById(R.id.settingPref);
                        deviceSettingPickerView.initialized = true;
                        ((ProgressBar) deviceSettingPickerView.findViewById(R.id.progressBar)).setVisibility(View.INVISIBLE);
                        deviceSettingPickerView.setEnabled(false);
                        return;
                    }
                    return;
                }
                // An unset deviceViewModel throws here, after the rows above have already been
                // filled.
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("deviceViewModel");
                throw null;
            }
            case 2: {
                DeviceDetailFragment fragment = this.fragment;
                String usbVersion = (String) value;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                ((KeyValueView) fragment.findCachedViewById(R.id.usbVersion)).setValue(usbVersion);
                // Set after the value is shown; the same flag as the path in DeviceDetailObserver
                // for products outside the bud family.
                fragment.setUsbVersionReady(true);
                return;
            }
            default: {
                DeviceDetailFragment fragment = this.fragment;
                FirmwareViewModel.ViewState lastState = (FirmwareViewModel.ViewState) value;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Only Ready sets the firmware ready flag; no other state clears it here.
                if (lastState instanceof FirmwareViewModel.ViewState.Ready) {
                    fragment.setFirmwareReady(true);
                    return;
                }
                return;
            }
        }
    }
}
