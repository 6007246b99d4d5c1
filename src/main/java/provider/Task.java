package provider;

import result.TaskHolder;
import result.TaskResult;

/** A value provided once, then handed to its listener (firebase-components OptionalProvider). */
public class Task {
    public TaskResult result = Unset.INSTANCE;
    public TaskHolder.TaskListener listener = r -> { };
}
