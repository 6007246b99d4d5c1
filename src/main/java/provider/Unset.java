package provider;

import result.TaskResult;

/** The value of a task not provided yet. */
public final class Unset implements TaskResult {
    public static final Unset INSTANCE = new Unset();

    @Override
    public Object get() {
        return null;
    }
}
