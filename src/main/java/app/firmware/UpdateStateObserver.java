/*
 * Reacts to two kinds of LiveData values for a FirmwareUpdateFragment: kind 0 handles
 * FirmwareViewModel view states and drives the download and flashing path, and any other kind
 * mirrors MidiController states onto the progress bar, status text and dialogs. On a Downloaded
 * state it finds the cached firmware file and reads it as Intel HEX text into the program flash,
 * boot flash and config bit buffers of a new BufferPool attached to the fragment's MidiController.
 * It then either posts an ERROR state with a localized message, or sets the controller to stage 9
 * and calls advance(). Everything else is view updates on the owner fragment.
 */
package app.firmware;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.Observer;

import app.buffer.BufferPool;
import app.device.data.FirmwareViewModel;
import app.dialog.UpdateSuccessClickListener;
import status.StatusText;
import app.protocol.HexUtil;
import app.coroutines.FragmentUtils;
import app.norverex.ProductType;
import ble.BlePeripheral;
import com.zenvatra.widi.model.Firmware;
import com.zenvatra.widimaster.android.R;
import kotlin.jvm.internal.Intrinsics;
import midi.MidiController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class UpdateStateObserver implements Observer {
    /**
     * Chooses the branch of onChanged: 0 expects FirmwareViewModel.ViewState values and any other
     * value expects MidiController.State values. A value of the other type fails its cast.
     */
    public final int kind;
    public final FirmwareUpdateFragment owner;

    @Override
    public final void onChanged(Object object) {
        switch (this.kind) {
            case 0:
                FirmwareViewModel.ViewState viewState = (FirmwareViewModel.ViewState) object;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                if (viewState instanceof FirmwareViewModel.ViewState.Loading) {
                    // nothing to show while loading
                } else if (viewState instanceof FirmwareViewModel.ViewState.Ready) {
                    FirmwareViewModel firmwareViewModel = owner.firmwareViewModel;
                    if (firmwareViewModel != null) {
                        byte code = owner.productCode;
                        ProductType productType = null;
                        // Linear search for the ProductType whose code equals the fragment's
                        // product byte. With no match, productType stays null and is passed to
                        // filterFirmwares as null, together with the fixed "usb" filter.
                        for (ProductType candidate : ProductType.values()) {
                            if (candidate.code == code) {
                                productType = candidate;
                                break;
                            }
                        }
                        firmwareViewModel.filterFirmwares(productType, "usb");
                    } else {
                        // An unset firmwareViewModel throws here; the throw null that follows only
                        // closes the branch for Java's flow analysis.
                        Intrinsics.throwUninitializedPropertyAccessException("firmwareViewModel");
                        throw null;
                    }
                } else if (viewState instanceof FirmwareViewModel.ViewState.Downloading) {
                    ((ProgressBar) owner.findView(R.id.progressBar)).setVisibility(View.VISIBLE);
                    ((ProgressBar) owner.findView(R.id.progressBar)).setIndeterminate(false);
                    ((TextView) owner.findView(R.id.tvStatus)).setText(R.string.fw_status_start_download);
                    ((ProgressBar) owner.findView(R.id.progressBar)).setProgress(((FirmwareViewModel.ViewState.Downloading) viewState).progressPercent);
                } else if (viewState instanceof FirmwareViewModel.ViewState.Downloaded) {
                    ((TextView) owner.findView(R.id.tvStatus)).setText(R.string.fw_status_up_to_date);
                    ((ProgressBar) owner.findView(R.id.progressBar)).setVisibility(View.VISIBLE);
                    ((ProgressBar) owner.findView(R.id.progressBar)).setIndeterminate(true);
                    // The status text and the indeterminate bar are set before the file checks, so
                    // they stay in place even when the method returns early below.
                    FirmwareViewModel firmwareViewModel = owner.firmwareViewModel;
                    if (firmwareViewModel != null) {
                        Firmware firmware = firmwareViewModel.selectedFirmware;
                        String filename = firmware == null ? null : firmware.getFileName();
                        if (filename != null) {
                            // The file is looked up by the selected firmware's name in the app
                            // cache directory. No selection, a null name or a missing file returns
                            // without posting any error state.
                            File file = new File(owner.requireContext().getCacheDir().getAbsolutePath(), filename);
                            if (file.exists()) {
                                MidiController midiController = owner.midiController;
                                if (midiController != null) {
                                    BlePeripheral blePeripheral = owner.blePeripheral;
                                    String filepath = file.getPath();
                                    Intrinsics.checkNotNullExpressionValue(filepath, "fwFile.path");
                                    Intrinsics.checkNotNullParameter(blePeripheral, "peripheral");
                                    // The controller receives the peripheral and a fresh
                                    // BufferPool before parsing starts, so a failed parse still
                                    // leaves both of them replaced.
                                    midiController.connection = blePeripheral;
                                    BufferPool bufferPool = new BufferPool();
                                    midiController.firmware = bufferPool;
                                    File hexFile = new File(filepath);
                                    String error;
                                    if (hexFile.exists()) {
                                        ArrayList<String> lines = new ArrayList<>();
                                        // The whole file is read into memory first. An IOException
                                        // is rethrown through sneakyThrow and leaves onChanged,
                                        // because the catch below covers only parse exceptions.
                                        try (BufferedReader reader = new BufferedReader(
                                                new InputStreamReader(new FileInputStream(hexFile), java.nio.charset.StandardCharsets.UTF_8))) {
                                            String text;
                                            while ((text = reader.readLine()) != null) {
                                                lines.add(text);
                                            }
                                        } catch (IOException e) {
                                            throw sneakyThrow(e);
                                        }
                                        // Reads the HEX records into the program flash, boot flash and config bit buffers.
                                        BufferPool.Pointer<Long> programFlashIndex = new BufferPool.Pointer<>();
                                        // Each buffer has its own write index, so records for
                                        // different buffers can be interleaved without disturbing
                                        // each other.
                                        BufferPool.Pointer<Long> bootFlashIndex = new BufferPool.Pointer<>();
                                        BufferPool.Pointer<Long> configBitsIndex = new BufferPool.Pointer<>();
                                        // The base starts at 4294967295, so a data record that
                                        // appears before any type-4 record gets an absolute
                                        // address at or above that value. That address is outside
                                        // every range below, so the record fails with the
                                        // out-of-range error.
                                        long baseAddress = 4294967295L;
                                        // An empty error after the loop means success. Each
                                        // failure sets a localized message and breaks out of the
                                        // loop.
                                        error = "";
                                        try {
                                        for (String line : lines) {
                                            // An empty line stops parsing with its own message
                                            // before the substring calls get a chance to throw.
                                            if (line.length() == 0) {
                                                error = owner.getString(R.string.icsp_error_empty_line);
                                                break;
                                            }
                                            if (!line.startsWith(":")) {
                                                error = owner.getString(R.string.icsp_error_file_start_wrong);
                                                break;
                                            }
                                            // Fixed layout after the colon: 2 hex digits of byte
                                            // count, 4 of address and 2 of record type. For
                                            // ":10010000...", byteCount = 16, address = 0x0100 =
                                            // 256 and recordType = 0. A line shorter than 9
                                            // characters or a non-hex digit ends the parse below.
                                            String lengthHex = line.substring(1, 3);
                                            long byteCount = Long.parseLong(lengthHex, 16);
                                            String addressHex = line.substring(3, 7);
                                            long address = Long.parseLong(addressHex, 16);
                                            String typeHex = line.substring(7, 9);
                                            long recordType = Long.parseLong(typeHex, 16);
                                            StatusText.log("HexParser --> ------------------------------------");
                                            StatusText.log("HexParser --> Parsed new line : " + line + "\nlen = "
                                                    + byteCount + ", addr = " + addressHex + ", type=" + recordType);
                                            String rest = line.substring(9);
                                            int length = rest.length();
                                            // The checksum is the last two characters of the
                                            // remainder, or all of it if the remainder is shorter.
                                            // An empty remainder makes parseLong fail, which
                                            // reports a line format error. The data is whatever
                                            // precedes the checksum.
                                            String checksumHex = rest.substring(length - Math.min(2, length));
                                            long checksum = Long.parseLong(checksumHex, 16);
                                            String data = rest.substring(0, Math.max(rest.length() - 2, 0));
                                            StatusText.log("HexParser --> Parsed line : checksum = " + checksum);
                                            StatusText.log("HexParser --> Parsed line : dataInLine = " + data);
                                            // All bytes after the colon, the checksum included, sum
                                            // to 0 modulo 256 in an intact record.
                                            long sum = 0;
                                            // Example: for the end record ":00000001FF" the pairs
                                            // 00, 00, 00, 01 and FF add up to 256, whose low byte
                                            // is 0, so it passes. The loop stops when fewer than
                                            // two characters remain.
                                            for (int i = 1; i + 1 < line.length(); i += 2) sum += Long.parseLong(line.substring(i, i + 2), 16);
                                            if ((sum & 0xFF) != 0) {
                                                error = owner.getString(R.string.icsp_error_checksum);
                                                break;
                                            }
                                            // A type-4 record sets the upper 16 bits of later
                                            // addresses; for example, data "1D00" gives 7424 << 16
                                            // = 486539264. Its byte count must be exactly 2.
                                            if (recordType == 4L) {
                                                if (byteCount != 2L) {
                                                    error = owner.getString(R.string.icsp_error_base_address_length_2);
                                                    break;
                                                }
                                                baseAddress = Long.parseLong(data, 16) << 16;
                                                StatusText.log("HexParser --> Parsed first line  baseAddr = " + data
                                                        + " to UInt32 = " + baseAddress);
                                                continue;
                                            }
                                            if (recordType == 0L) {
                                                // This uses integer division, so byteCount 16
                                                // accepts either 32 or 33 data characters; only the
                                                // first byteCount * 2 characters are stored.
                                                if (byteCount != data.length() / 2L) {
                                                    error = owner.getString(R.string.icsp_error_line_not_match_data_length);
                                                    break;
                                                }
                                                // Data records must hold whole 4-byte words: a byte
                                                // count of 16 passes and 6 fails.
                                                if (byteCount % 4 != 0L) {
                                                    error = owner.getString(R.string.icsp_error_line_not_multiple_of_word);
                                                    break;
                                                }
                                                // The absolute address picks one of three half-open
                                                // ranges, tested in order: config bits, then boot
                                                // flash, then program flash. Any address outside all
                                                // three is rejected.
                                                long absoluteAddress = baseAddress + address;
                                                BufferPool.Pointer target;
                                                long offset;
                                                BufferPool.Pointer<Long> index;
                                                if (absoluteAddress >= 532682496L && absoluteAddress < 532683007L) {
                                                    target = bufferPool.configBits;
                                                    // offset is measured from the base rather than from
                                                    // the absolute address, so offset + address equals
                                                    // absoluteAddress minus the start of the chosen
                                                    // range.
                                                    offset = baseAddress - 532682496;
                                                    StatusText.log("HexParser --> Prepared for fwConfigBits concernedIdx = "
                                                            + configBitsIndex + ".pointee, offsetBaseAddr = " + offset);
                                                    index = configBitsIndex;
                                                } else if (absoluteAddress >= 532676608L && absoluteAddress < 532682495L) {
                                                    target = bufferPool.bootFlash;
                                                    offset = baseAddress - 532676608;
                                                    String message = "HexParser --> Prepared for fwBootFlash concernedIdx = "
                                                            + bootFlashIndex + ".pointee, offsetBaseAddr = " + offset;
                                                    System.out.print(message);
                                                    index = bootFlashIndex;
                                                } else {
                                                    if (absoluteAddress < 486539264L || absoluteAddress >= 486670335L) {
                                                        error = owner.getString(R.string.icsp_error_address_out_of_range);
                                                        break;
                                                    }
                                                    target = bufferPool.programFlash;
                                                    // Example: base 486539264 and address 256 give
                                                    // absoluteAddress 486539520, offset 0 and a buffer
                                                    // index of 256.
                                                    offset = baseAddress - 486539264;
                                                    String message = "HexParser --> Prepared for fwProgramFlash concernedIdx = "
                                                            + programFlashIndex + ".pointee, offsetBaseAddr = " + offset;
                                                    System.out.print(message);
                                                    index = programFlashIndex;
                                                }
                                                // These limits are checked against the end of this
                                                // record in its buffer.
                                                long end = offset + address + byteCount;
                                                if (target == bufferPool.configBits && end > 2044L) {
                                                    error = owner.getString(R.string.icsp_error_configbits_out_of_range);
                                                    break;
                                                }
                                                if (target == bufferPool.bootFlash && end > 23548L) {
                                                    error = owner.getString(R.string.icsp_error_bootflash_out_of_range);
                                                    break;
                                                }
                                                if (target == bufferPool.programFlash && end > 131072L) {
                                                    error = owner.getString(R.string.icsp_error_programflash_out_of_range);
                                                    break;
                                                }
                                                // The index is set afresh from each record's own
                                                // address rather than carried over from the previous
                                                // record. So records may arrive in any order, and
                                                // after the loop it points one past the record's
                                                // last byte.
                                                index.pointee = offset + address;
                                                for (long charIndex = 0; charIndex < byteCount * 2; charIndex += 2) {
                                                    String byteHex = data.substring((int) charIndex, (int) (charIndex + 2));
                                                    // A null buffer or array skips the store, but the
                                                    // index still advances so it stays in step with the
                                                    // record.
                                                    if (target != null) {
                                                        byte[] storage = (byte[]) target.pointee;
                                                        if (storage != null) {
                                                            Long position = index.pointee;
                                                            Intrinsics.checkNotNull(position);
                                                            // Each pair of hex digits becomes one byte. Values
                                                            // above 127 wrap to negative byte values, so "FF"
                                                            // stores -1.
                                                            storage[(int) position.longValue()] = (byte) Long.parseLong(byteHex, 16);
                                                        }
                                                    }
                                                    Long current = index.pointee;
                                                    index.pointee = (current != null ? current : 0L) + 1L;
                                                }
                                                continue;
                                            }
                                            // Record types other than 0, 1 and 4 are skipped
                                            // without any effect.
                                            if (recordType != 1L) {
                                                continue;
                                            }
                                            // At the type-1 record, each size is taken from that
                                            // buffer's index: one past the last byte of the last
                                            // data record written to it, not a count of bytes. A
                                            // null pointee gives 0. With the example above, the
                                            // program flash size would be 272.
                                            Long configBitsCount = configBitsIndex.pointee;
                                            bufferPool.configBitsSize = configBitsCount != null ? configBitsCount : 0L;
                                            Long bootFlashCount = bootFlashIndex.pointee;
                                            bufferPool.bootFlashSize = bootFlashCount != null ? bootFlashCount : 0L;
                                            Long programFlashCount = programFlashIndex.pointee;
                                            bufferPool.programFlashSize = programFlashCount != null ? programFlashCount : 0L;
                                            StatusText.log("HexParser --> Parsed last line");
                                            StatusText.log("HexParser --> fwConfigBitsSizeBytes = " + bufferPool.configBitsSize);
                                            StatusText.log("HexParser --> fwBootFlashSizeBytes = " + bufferPool.bootFlashSize);
                                            StatusText.log("HexParser --> fwProgramFlashSizeBytes = " + bufferPool.programFlashSize);
                                            StringBuilder builder = new StringBuilder()
                                                    .append("HexParser --> fwConfigBits = ");
                                            BufferPool.Pointer configBits = bufferPool.configBits;
                                            String configBitsHex = null;
                                            // The config bit buffer is logged as two
                                            // HexUtil.HEX_DIGITS characters per byte, high nibble
                                            // first. A null buffer or array appends the text
                                            // "null" to the log line.
                                            if (configBits != null) {
                                                byte[] storage = (byte[]) configBits.pointee;
                                                if (storage != null) {
                                                    StringBuffer buffer = new StringBuffer();
                                                    for (int byteIndex = 0; byteIndex < storage.length; byteIndex++) {
                                                        int value = storage[byteIndex] & 0xff;
                                                        buffer.append(HexUtil.HEX_DIGITS[(value & 0xf0) >>> 4]);
                                                        buffer.append(HexUtil.HEX_DIGITS[value & 0xf]);
                                                    }
                                                    configBitsHex = buffer.toString();
                                                }
                                            }
                                            StatusText.log(builder.append(configBitsHex).toString());
                                            // Parsing stops at the first type-1 record, and any
                                            // lines after it are not read.
                                            break;
                                        }
                                        } catch (IndexOutOfBoundsException | NumberFormatException e) {
                                            // Short lines and non-hex digits anywhere in a record
                                            // all end up here as one generic format error.
                                            error = owner.getString(R.string.icsp_error_line_format);
                                        }
                                    } else {
                                        error = owner.getString(R.string.icsp_error_file_not_found);
                                    }
                                    // On failure the message is posted as an ERROR state and the
                                    // stage is left untouched. On success, stage 9 is set before
                                    // advance() is called.
                                    if (error.length() > 0) {
                                        midiController.state.setValue(new MidiController.State.ERROR(error));
                                        return;
                                    } else {
                                        midiController.stage = 9;
                                        midiController.advance();
                                    }
                                } else {
                                    // A missing MidiController throws, using the property name
                                    // given here.
                                    Intrinsics.throwUninitializedPropertyAccessException("usbUpdateViewModel");
                                    throw null;
                                }
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("firmwareViewModel");
                        throw null;
                    }
                } else if (viewState instanceof FirmwareViewModel.ViewState.NotAvailable) {
                    ((AppCompatButton) owner.findView(R.id.btnStart)).setEnabled(false);
                    // The start button has already been disabled. The dialog appears only while
                    // the fragment still has a context, and the fragment finishes with false
                    // either way.
                    Context context = owner.getContext();
                    if (context != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.errorNotRecognizedMessage);
                        builder.setNeutralButton(R.string.ok, null);
                        builder.show();
                    }
                    owner.finishWithResult(false);
                } else if (viewState instanceof FirmwareViewModel.ViewState.Error) {
                    String errorMessage = ((FirmwareViewModel.ViewState.Error) viewState).errorMessage;
                    // A null message falls back to the generic unknown-error string before it is
                    // shown in the status text.
                    if (errorMessage == null) {
                        String fallback = owner.getString(R.string.errorUnknown);
                        Intrinsics.checkNotNullExpressionValue(fallback, "getString(R.string.errorUnknown)");
                        errorMessage = fallback;
                    }
                    ((ProgressBar) owner.findView(R.id.progressBar)).setVisibility(View.INVISIBLE);
                    ((TextView) owner.findView(R.id.tvStatus)).setText(errorMessage);
                }
                break;
            default:
                // Values from the controller: each state updates only its own set of views and
                // leaves the rest as they were.
                MidiController.State controllerState = (MidiController.State) object;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                if (controllerState instanceof MidiController.State.Idle) {
                    ((ProgressBar) owner.findView(R.id.progressBar)).setIndeterminate(true);
                    ((TextView) owner.findView(R.id.tvProgress)).setText("");
                    ((TextView) owner.findView(R.id.tvStatus)).setText("");
                } else if (controllerState instanceof MidiController.State.STATUS) {
                    ((TextView) owner.findView(R.id.tvStatus)).setText(((MidiController.State.STATUS) controllerState).message);
                } else if (controllerState instanceof MidiController.State.PROGRESS) {
                    ((TextView) owner.findView(R.id.tvStatus)).setVisibility(View.GONE);
                    int progress = ((MidiController.State.PROGRESS) controllerState).progress;
                    // A positive value switches the bar to determinate and also shows it as text,
                    // so 42 becomes "42%". Zero or less only makes the bar visible and keeps its
                    // current mode.
                    if (progress > 0) {
                        ((ProgressBar) owner.findView(R.id.progressBar)).setIndeterminate(false);
                        ((TextView) owner.findView(R.id.tvProgress)).setVisibility(View.VISIBLE);
                        ((ProgressBar) owner.findView(R.id.progressBar)).setProgress(progress);
                        TextView textView = (TextView) owner.findView(R.id.tvProgress);
                        String format = String.format("%d%%", progress);
                        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                        textView.setText(format);
                    } else {
                        ((ProgressBar) owner.findView(R.id.progressBar)).setVisibility(View.VISIBLE);
                    }
                } else if (controllerState instanceof MidiController.State.Done) {
                    Dialog dialog = owner.updateDialog;
                    // Done is handled only when no success dialog is already showing, so a
                    // repeated Done does not stack dialogs. The new dialog is stored in
                    // updateDialog so that this check can see it.
                    if (!(dialog != null && dialog.isShowing())) {
                        String successMessage = FragmentUtils.getString(R.string.update_usb_firmware_success);
                        ((ProgressBar) owner.findView(R.id.progressBar)).setProgress(100);
                        ((TextView) owner.findView(R.id.tvProgress)).setText("100%");
                        ((TextView) owner.findView(R.id.tvStatus)).setVisibility(View.VISIBLE);
                        ((TextView) owner.findView(R.id.tvStatus)).setText(successMessage);
                        AlertDialog.Builder builder = new AlertDialog.Builder(owner.requireContext());
                        builder.setMessage(successMessage);
                        builder.setPositiveButton(R.string.ok, new UpdateSuccessClickListener(owner, 1));
                        owner.updateDialog = builder.create();
                        owner.updateDialog.show();
                        // The fragment finishes with false here, as it does in the NotAvailable
                        // and ERROR branches.
                        owner.finishWithResult(false);
                    }
                } else if (controllerState instanceof MidiController.State.ERROR) {
                    ((TextView) owner.findView(R.id.tvProgress)).setVisibility(View.VISIBLE);
                    // An ERROR state shows its message in a dialog and finishes the fragment. The
                    // dialog's button is handled by a FirmwareDialogListener with kind 3.
                    AlertDialog.Builder builder = new AlertDialog.Builder(owner.requireContext());
                    builder.setMessage(((MidiController.State.ERROR) controllerState).errorMessage);
                    builder.setPositiveButton(R.string.ok, new FirmwareDialogListener(owner, 3));
                    builder.show();
                    owner.finishWithResult(false);
                }
                break;
        }
    }

    public UpdateStateObserver(FirmwareUpdateFragment firmwareUpdateFragment, int i) {
        this.kind = i;
        this.owner = firmwareUpdateFragment;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T has no effect at run time, so the original exception is thrown
        // unchanged. The RuntimeException return type lets callers write throw sneakyThrow(e) to
        // end a branch.
        throw (T) thrown;
    }
}
