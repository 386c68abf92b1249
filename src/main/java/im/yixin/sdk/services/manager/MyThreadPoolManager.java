package im.yixin.sdk.services.manager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small shared pool for background tasks such as downloads.
 */
public class MyThreadPoolManager {

    private static final int POOL_SIZE = 3;
    private static MyThreadPoolManager instance;

    private final ThreadPoolExecutor mExecutor;

    private MyThreadPoolManager() {
        mExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    private final AtomicInteger count = new AtomicInteger();

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "yixin-sdk-pool-" + count.incrementAndGet());
                        t.setDaemon(true);
                        return t;
                    }
                });
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public static synchronized MyThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new MyThreadPoolManager();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        if (runnable != null) {
            mExecutor.execute(runnable);
        }
    }

    /**
     * Removes a task that has not started yet; a running one is left alone.
     */
    public void cancel(Runnable runnable) {
        if (runnable != null) {
            mExecutor.remove(runnable);
        }
    }
}
