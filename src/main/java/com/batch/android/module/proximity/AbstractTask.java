/*
 * A unit of proximity work run by its manager. execute does the work and must end in onSuccess or
 * onFailure. Either call tells the manager, once, that it may start the next task.
 */
package com.batch.android.module.proximity;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A proximity task, which reports its outcome once to its manager.
 */
public abstract class AbstractTask
{
    private final AbstractManager manager;
    private final AtomicBoolean reported = new AtomicBoolean(false);
    private volatile boolean cancelled;

    /**
     * Constructor
     *
     * @param manager Manager running this task
     */
    public AbstractTask(AbstractManager manager)
    {
        this.manager = manager;
    }

    /**
     * Run the task
     *
     * @param context
     */
    protected abstract void execute(Context context);

    /**
     * Report success
     *
     * @param context
     */
    protected void onSuccess(Context context)
    {
        report(context);
    }

    /**
     * Report failure: the task is cancelled
     *
     * @param context
     */
    protected void onFailure(Context context)
    {
        // Set before the once-only report, so onFailure marks the task cancelled even when
        // onSuccess was already reported.
        cancelled = true;
        report(context);
    }

    /**
     * True once the task has failed
     *
     * @return
     */
    public boolean isCancelled()
    {
        return cancelled;
    }

    private void report(Context context)
    {
        // compareAndSet lets only the first report through, so repeated or mixed calls never start
        // two tasks.
        if (reported.compareAndSet(false, true))
        {
            manager.onTaskDone(context);
        }
    }
}
