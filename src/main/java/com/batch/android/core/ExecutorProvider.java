/*
 * Hands out one shared single-thread executor for SDK background work.
 */
package com.batch.android.core;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Gives the SDK's shared background executor, which runs one job at a time in order.
 */
public final class ExecutorProvider {

    /**
     * With a single thread, jobs run one at a time in the order they were queued;
     * TestHelpers.drain depends on this.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private ExecutorProvider() {
    }

    /**
     * The shared background executor
     */
    public static Executor get(Context context) {
        return EXECUTOR;
    }
}
