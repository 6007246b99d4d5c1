/*
 * Defers one of six actions to run later, with run switching on kind and casting target and
 * argument differently in each branch. Kinds 1 and 2 talk to a peripheral through the view model's
 * sysex queue: kind 1 queues four register writes and then a command, and kind 2 logs and starts
 * identification. Kind 3 advances the connection sequence, kind 4 finishes a job, and kind 0
 * reports a policy violation. Any other kind delivers a result to a task exactly once and then
 * notifies its listener.
 */
package app.peripheral.task;

import app.bluetooth.BlePeripheral;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.zenvatra.widimaster.android.R;


import app.group.ForcePeripheralFailAction;
import app.group.ForcePeripheralSuccessAction;
import app.group.GroupResetFailAction;
import app.group.GroupResetSuccessAction;
import app.group.GroupViewModel;
import app.group.PeripheralIdentifiedAction;
import app.group.PeripheralNotFoundAction;

import app.coroutines.FragmentUtils;

import java.util.Objects;

import model.Tag;

import provider.Task;
import provider.Unset;

import app.codec.FrameCodec;

import result.TaskHolder;
import result.TaskResult;

import app.scan.ScanManager;

import sysex.SysexMessage;

import app.norverex.ProductIdentifier;

// Runs one of several deferred actions; kind selects which one.
public final class PeripheralTask implements Runnable {
    /**
     * Values 0 to 4 pick their own branch, and any other value falls through to task-result
     * delivery.
     */
    public final int kind;
    public final Object target;
    /**
     * Ignored by kind 0; kind 3 uses it for the view model, the reverse of kinds 1 and 2.
     */
    public final Object argument;

    public PeripheralTask(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    PolicyHolder.Policy policy = (PolicyHolder.Policy) this.target;
                    policy.listener.onViolation();
                    return;
                }
            case 1:
                {
                    GroupViewModel viewModel = (GroupViewModel) this.target;
                    GroupViewModel.ConfigEvent event = (GroupViewModel.ConfigEvent) this.argument;
                    ScanManager scanManager = ScanManager.HOLDER.get();
                    Tag device = viewModel.configuration.getParent();
                    // With no selected parent the lookup gets a null key; nothing is sent unless a
                    // peripheral is found and an id is known for its address.
                    ble.BlePeripheral peripheral = scanManager.getDevice(device != null ? device.getKey() : null);
                    if (peripheral != null) {
                        Byte deviceId = viewModel.deviceIds.get(peripheral.peripheral.getAddress());
                        if (deviceId != null) {
                            byte id = deviceId;
                            // Parameters 7 to 10 each get six values of 255 before the command message is sent.
                            for (int i = 0; i < 4; i++) {
                                int parameter = i + 7;
                                int[] values = new int[6];
                                for (int j = 0; j < 6; j++) {
                                    values[j] = 255;
                                }
                                // On the first pass parameter 7 is written with the values 255,
                                // 255, 255, 255, 255, 255, and the last pass writes parameter 10.
                                byte[] message = FrameCodec.buildWriteRegister(id, parameter, values);
                                SysexMessage request = new SysexMessage(message, peripheral, GroupResetSuccessAction.INSTANCE, GroupResetFailAction.INSTANCE);
                                // The four parameter writes use the shared group-reset actions.
                                // Only the command write below carries actions bound to this
                                // event.
                                viewModel.sysexQueue.enqueue(request);
                            }
                            // The request with argument 1 is enqueued after all four writes, and
                            // only its success or failure reaches this event.
                            byte[] message = FrameCodec.buildRequest(id, 1);
                            SysexMessage request = new SysexMessage(message, peripheral, new ForcePeripheralSuccessAction(viewModel, event), new ForcePeripheralFailAction(viewModel, event));
                            viewModel.sysexQueue.enqueue(request);
                        }
                    }
                    return;
                }
            case 2:
                {
                    GroupViewModel viewModel = (GroupViewModel) this.target;
                    ble.BlePeripheral peripheral = (ble.BlePeripheral) this.argument;
                    // The configuration index fills the string resource's placeholder, and the log
                    // is posted before identification begins.
                    String text = String.format(FragmentUtils.getString(R.string.logs_identifying_peripheral),
                            viewModel.configIndex);
                    viewModel.postLog(text);
                    // Identification goes through the same sysex queue, and its outcome reaches
                    // either the identified action or the not-found action, both bound to this
                    // peripheral.
                    new ProductIdentifier(viewModel.sysexQueue).identifyPeripheral(peripheral, new PeripheralIdentifiedAction(viewModel, peripheral), new PeripheralNotFoundAction(viewModel, peripheral));
                    return;
                }
            case 3:
                {
                    BlePeripheral peripheral = (BlePeripheral) this.target;
                    GroupViewModel viewModel = (GroupViewModel) this.argument;
                    String address = peripheral.getAddress();
                    // A missing parent gives a null key, and the equality check then handles it
                    // without throwing.
                    Tag device = viewModel.configuration.getParent();
                    // Objects.equals is null-safe, so with no selected device the peripheral
                    // address is compared against null instead of throwing.
                    if (Objects.equals(address, device != null ? device.getKey() : null)) {
                        viewModel.connectNextPeripheral();
                    } else {
                        // The index is increased before connectCentral is called again, so that
                        // call sees the next position.
                        viewModel.connectIndex++;
                        viewModel.connectCentral();
                    }
                    return;
                }
            case 4:
                {
                    JobService service = (JobService) this.target;
                    JobParameters parameters = (JobParameters) this.argument;
                    // Passing false tells the job scheduler not to reschedule this job.
                    service.jobFinished(parameters, false);
                    return;
                }
            default:
                {
                    Task task = (Task) this.target;
                    TaskResult result = (TaskResult) this.argument;
                    // A task takes a single result, and a second delivery finds result no longer
                    // Unset and throws.
                    if (task.result != Unset.INSTANCE) {
                        throw new IllegalStateException("provide() can be called only once.");
                    }
                    TaskHolder.TaskListener listener;
                    // The listener is taken and cleared and the result stored together under the
                    // task's lock; the listener is then called after the lock is released.
                    synchronized (task) {
                        listener = task.listener;
                        task.listener = null;
                        task.result = result;
                    }
                    listener.onResult(result);
                    return;
                }
        }
    }
}
