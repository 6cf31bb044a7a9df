/*
 * Deduplicates transfers by path and feeds them to a pool of worker threads. enqueue hands off to
 * its own pool, then takes the pendingTasks lock. A new path is registered and started if
 * possible. For a known path, the caller's listener moves onto the existing task and its start and
 * progress are replayed through the handler. Finished tasks must call removeTask and then
 * startNextTask, so the path can be reused and the next pending task begins.
 */
package com.qualeza.sindex.fileLoader;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DownloadQueue {

    /**
     * All three collections are guarded by this list's monitor, which every method takes before
     * touching them.
     */
    private ArrayList<DownloadTask> pendingTasks = new ArrayList<DownloadTask>();
    private HashMap<String, DownloadTask> runningTasks = new HashMap<>();
    /**
     * Holds a path from enqueue until removeTask, whether the task is pending or running. This is
     * the map used for the duplicate check.
     */
    private HashMap<String, DownloadTask> tasksByPath = new HashMap<>();

    private Handler handler;

    private Executor enqueueExecutor = Executors.newFixedThreadPool(5);
    private Executor workerExecutor = Executors.newFixedThreadPool(5);


    public DownloadQueue(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts at most one task per call, the head of the pending list, when the running count is
     * within the limit. It is called after each new enqueue and after each task finishes.
     */
    public void startNextTask() {
        synchronized (pendingTasks) {
            if (runningTasks.size() <= 5 && pendingTasks.size() > 0) {
                DownloadTask task = pendingTasks.remove(0);
                if (task != null) {
                    runningTasks.put(task.path, task);
                    workerExecutor.execute(task);
                }
            }
        }
    }

    public void removeTask(String path) {
        synchronized (pendingTasks) {
            runningTasks.remove(path);
            tasksByPath.remove(path);
        }
    }

    public void enqueue(DownloadTask task) {
        enqueueExecutor.execute(() -> {
            synchronized (pendingTasks) {
                DownloadTask runningTask = tasksByPath.get(task.path);
                if (runningTask == null) {
                    FileLoader.log( "下载任务不存在，新建个任务！");
                    tasksByPath.put(task.path, task);
                    pendingTasks.add(task);
                    startNextTask();
                } else {
                    // The newer task object is dropped. The existing one keeps running and now
                    // reports to the newer listener.
                    runningTask.listener = task.listener;
                    if (runningTask.listener != null) {
                        handler.post(() -> {
                            FileLoader.log( "下载任务已经存在，当前进度：" + runningTask.progress);
                            runningTask.listener.onStart(runningTask.path);
                            runningTask.listener.onProgress(runningTask.path, runningTask.progress);
                        });
                    }
                }

            }
        });


    }

}
