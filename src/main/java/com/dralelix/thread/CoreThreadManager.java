package com.dralelix.thread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CoreThreadManager {
    private static final ExecutorService sThreadPool = Executors.newCachedThreadPool();
    private static final TaskQueue sAnalyticsTasks = new TaskQueue();
    private static final TaskQueue sAdTasks = new TaskQueue();

    public static void runOnThread(Runnable task) {
        sThreadPool.execute(task);
    }

    /**
     * Held until runAnalyticsTasks(); from then on each task runs as it comes.
     */
    public static void addToAnalyticsTask(Runnable task) {
        sAnalyticsTasks.add(task);
    }

    public static void runAnalyticsTasks() {
        sAnalyticsTasks.run();
    }

    public static void runAdTasks() {
        sAdTasks.run();
    }

    /**
     * Holds its tasks until run(), then hands them and every later one, in order, to its one worker.
     */
    private static class TaskQueue {
        private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
        private List<Runnable> mPending = new ArrayList<>();

        synchronized void add(Runnable task) {
            if (mPending != null) {
                mPending.add(task);
            } else {
                mWorker.execute(task);
            }
        }

        synchronized void run() {
            if (mPending == null) {
                return;
            }
            for (Runnable task : mPending) {
                mWorker.execute(task);
            }
            mPending = null;
        }
    }
}
