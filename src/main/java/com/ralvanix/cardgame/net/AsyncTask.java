/*
 * Runs background work in three stages: preTask on the calling thread, processTask on a single
 * worker thread shared by every AsyncTask, then postTask on the libGDX application thread through
 * Gdx.app.postRunnable. Tasks therefore run one at a time in submission order.
 */
package com.ralvanix.cardgame.net;

import com.badlogic.gdx.Gdx;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncTask {
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();
    
    /**
     * Hold a single call's input and result per instance, so overlapping execute calls overwrite
     * them.
     */
    private Object o1, o2;

    protected abstract Object preTask(Object param);
    protected abstract Object processTask(Object object);
    protected abstract void postTask(Object object);

    private Runnable task = new Runnable() {
        public void run() {
            try {
                o2 = processTask(o1);
            } catch (RuntimeException e) {
                // A RuntimeException becomes a null result so postTask still runs; an Error
                // escapes, and postTask is never posted.
                o2 = null;
                e.printStackTrace();
            }
            o1 = null;
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
					postTask(o2);
                }
            });
        }
    };

    public void execute(Object param) {
        o1 = preTask(param);
        executorService.submit(task);
    }

    public void execute() {
        execute(null);
    }
}
