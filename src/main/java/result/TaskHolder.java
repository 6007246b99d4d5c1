/*
 * Holds the callback type that receives a task result.
 */
package result;

public interface TaskHolder {
    interface TaskListener {
        void onResult(TaskResult result);
    }
}
