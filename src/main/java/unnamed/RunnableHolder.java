package unnamed;

/**
 * Holds a runnable.
 **/
public final class RunnableHolder  {

    /**
     * Public and mutable, so any holder can set or replace the task.
     */
    public Runnable task;

}
