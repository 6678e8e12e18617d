/*
 * Runs queued proximity tasks one at a time on the shared executor. addTask only queues a task,
 * and startService starts the task at the head of the queue. When that task reports through
 * onTaskDone, the current slot is cleared and the next task starts.
 */
package com.batch.android.module.proximity;

import android.content.Context;

import com.batch.android.core.ExecutorProvider;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Queue of proximity tasks, run one at a time in the background.
 */
public abstract class AbstractManager
{
    private final Queue<AbstractTask> tasks = new LinkedList<>();
    /**
     * Non-null while a task runs; every task must report, or this stays set and the queue stops.
     */
    private AbstractTask current;

    /**
     * Queue a task
     *
     * @param task
     */
    public synchronized void addTask(AbstractTask task)
    {
        tasks.add(task);
    }

    /**
     * Run the queued tasks, the next one once the current one has reported
     *
     * @param context
     */
    public synchronized void startService(final Context context)
    {
        if (current != null || tasks.isEmpty())
        {
            return;
        }

        // The task is polled under the lock, so two startService calls can't start the same task.
        final AbstractTask task = current = tasks.poll();
        ExecutorProvider.get(context).execute(new Runnable()
        {
            @Override
            public void run()
            {
                task.execute(context);
            }
        });
    }

    /**
     * Called once by the current task when it ends
     *
     * @param context
     */
    synchronized void onTaskDone(Context context)
    {
        current = null;
        startService(context);
    }
}
