package au.com.jalsatec.yarn.util;

/**
 * A Listener for when an AsyncTask has finished processing
 */
public interface AsyncTaskCompleteListener<T> {
    /**
     * Called once the task has produced its result.
     */
    void onTaskComplete(T result);
}
