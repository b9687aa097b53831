/*
 * Holds three shared executors: a single-thread executor, a fixed pool sized to the processor
 * count, and a main-thread executor that posts to the main looper. The tasks run their work on the
 * pool and post results through the main executor, all reached via the lazily built
 * ExecutorHolder.instance.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorHub {
    public final Executor singleExecutor;
    public final Executor poolExecutor;
    public final Executor mainExecutor;

    public ExecutorHub() {
        // On a 4-core device the pool gets 4 threads; further tasks queue until a thread frees.
        this(Executors.newSingleThreadExecutor(),
            Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()),
            new MainThreadExecutor());
    }

    public ExecutorHub(Executor singleExecutor, Executor poolExecutor, MainThreadExecutor mainThreadExecutor) {
        this.singleExecutor = singleExecutor;
        this.poolExecutor = poolExecutor;
        this.mainExecutor = mainThreadExecutor;
    }

    public Executor getMainExecutor() {
        return this.mainExecutor;
    }

    public Executor getPoolExecutor() {
        return this.poolExecutor;
    }

    // main thread executor
    public static class MainThreadExecutor implements Executor {
        public Handler handler;

        public MainThreadExecutor() {
            this.handler = new Handler(Looper.getMainLooper());
        }

        @Override // override Executor
        public void execute(Runnable command) {
            this.handler.post(command);
        }

        public void executeDelayed(Runnable command, long delayMillis) {
            this.handler.postDelayed(command, delayMillis);
        }
    }

    public static class ExecutorHolder {
        /**
         * Created on first access to ExecutorHolder, through JVM class initialization.
         */
        public static final ExecutorHub instance = new ExecutorHub();
    }
}
