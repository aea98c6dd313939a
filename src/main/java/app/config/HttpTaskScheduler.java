/*
 * Limits how many HTTP runnables run at once: submit queues a task and starts the oldest pending
 * one on a new thread when fewer than five are running. Each task must call taskFinished when
 * done, which removes it from running and starts the next pending task. Both public methods are
 * synchronized on the shared instance.
 */
package app.config;

import java.util.ArrayList;

public class HttpTaskScheduler {
    private static HttpTaskScheduler instance = null;
    private ArrayList<Runnable> running;
    private ArrayList<Runnable> pending;

    public HttpTaskScheduler() {
        running = new ArrayList<Runnable>();
        pending = new ArrayList<Runnable>();
    }

    public static HttpTaskScheduler getInstance(){
        if (instance == null) instance = new HttpTaskScheduler();
        return instance;
    }

    /**
     * Takes tasks first in, first out. It is called only from the synchronized methods, so the two
     * lists are never changed concurrently.
     */
    private void startNext(){
        if (! pending.isEmpty()) {
            Runnable task = pending.get(0);
            pending.remove(0);
            running.add(task);
            (new Thread(task)).start();
        }
    }

    public synchronized void taskFinished(Runnable task){
        running.remove(task);
        startNext();
    }

    // At most 5 tasks run at once; the rest wait in the pending queue
    public synchronized void submit(Runnable task){
        pending.add(task);
        if(running.size() < 5) startNext();
    }
}
