package result;

/** A provided value (firebase Provider). */
public interface TaskResult {
    Object get();
}
