/*
 * Routes Runnables to one of three places: the Android main thread through a Handler on the main
 * Looper, an executor with one thread that runs tasks in submission order, or an executor with
 * several threads. Main-thread tasks are posted wrapped in RunnableProxy, with the original
 * Runnable as the message token. The originals stay in a shared cache until their proxy starts
 * them, so removal and destroyNow can find tasks that have not run yet. A lazily created default
 * instance backs the static helpers, and only its threads are SerialThread or ConcurrentThread.
 * The blocking helpers test for those types to run a task inline instead of waiting on the queue
 * they are running in.
 */
package com.prinefen.thread.dispatcher;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 实现指定线程
 * 1、运行在 主线程
 * 2、运行在 单独的串行队列
 * 3、运行在 单独的多并发队列
 */
public class ThreadDispatcher implements IThreadDispatcher {

    private static final String TAG = "ThreadDispatcher";

    /**
     * Idle threads above the core size end after this many seconds; nothing here lets core threads
     * time out.
     */
    private static final int KEEP_ALIVE_SECONDS = 30;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int DEFAULT_CORE_POOL_SIZE = 2;
    /**
     * Used for named dispatchers; the default instance uses CPU_COUNT * 2 + 1 instead, e.g. 9 on a
     * 4-core device where this gives 5.
     */
    private static final int DEFAULT_MAXIMUM_POOL_SIZE = CPU_COUNT + 1;

    private String mName;
    private Handler mMainThreadHandler;
    private ThreadPoolExecutor mSerialQueue;
    private ThreadPoolExecutor mConcurrentQueue;

    /**
     * Original Runnables posted to the main thread but not yet started, guarded by synchronizing
     * on the list itself because posting threads and the main thread both change it; a Runnable
     * posted twice appears twice.
     */
    private final List<Runnable> mMainThreadRunnableCache;
    private static ThreadDispatcher sDefaultDispatcher = null;

    /**
     * Only defaultDispatcher() uses this; passing true makes the factories create SerialThread and
     * ConcurrentThread, which the static blocking helpers rely on.
     */
    private ThreadDispatcher() {
        this.mMainThreadHandler = new Handler(Looper.getMainLooper());
        this.mMainThreadRunnableCache = new LinkedList<>();

        this.mName = "Default";
        this.mSerialQueue = this.createSerialQueue(true, mName);
        this.mConcurrentQueue = this.createConcurrentQueue(true, mName, DEFAULT_CORE_POOL_SIZE, CPU_COUNT * 2 + 1);
    }

    /**
     * Threads of a named dispatcher are plain Thread objects, so serialBlocking and
     * concurrentBlocking do not recognize them.
     */
    public ThreadDispatcher(String name) {
        this.mMainThreadHandler = new Handler(Looper.getMainLooper());
        this.mMainThreadRunnableCache = new LinkedList<>();

        this.mName = name;
        this.mSerialQueue = this.createSerialQueue(false, name);
        this.mConcurrentQueue = this.createConcurrentQueue(false, name, DEFAULT_CORE_POOL_SIZE, DEFAULT_MAXIMUM_POOL_SIZE);
    }

    public ThreadDispatcher(String name, int corePoolSize, int maximumPoolSize) {
        this.mMainThreadHandler = new Handler(Looper.getMainLooper());
        this.mMainThreadRunnableCache = new LinkedList<>();

        this.mName = name;
        this.mSerialQueue = this.createSerialQueue(false, name);
        this.mConcurrentQueue = this.createConcurrentQueue(false, name, corePoolSize, maximumPoolSize);
    }

    /**
     * Either executor may be null, in which case a non-default one with an empty name and the
     * default sizes is created.
     */
    public ThreadDispatcher(ThreadPoolExecutor serialExecutor,
                            ThreadPoolExecutor concurrentExecutor) {
        this.mMainThreadHandler = new Handler(Looper.getMainLooper());
        this.mMainThreadRunnableCache = new LinkedList<>();

        this.mSerialQueue = serialExecutor;
        this.mConcurrentQueue = concurrentExecutor;
        if (this.mSerialQueue == null) {
            this.mSerialQueue = this.createSerialQueue(false, "");
        }
        if (this.mConcurrentQueue == null) {
            this.mConcurrentQueue = this.createConcurrentQueue(false, "", DEFAULT_CORE_POOL_SIZE, DEFAULT_MAXIMUM_POOL_SIZE);
        }
    }

    /**
     * 获取单例线程调度器，线程池默认使用 公用的线程池。
     */
    public static synchronized ThreadDispatcher defaultDispatcher() {
        // Created lazily under the class lock; destroyNow clears it, so the next call builds a
        // fresh instance.
        if (sDefaultDispatcher == null) {
            sDefaultDispatcher = new ThreadDispatcher();
        }
        return sDefaultDispatcher;
    }

    /**
     * 在主线程中执行
     */
    @Override
    public void runOnMainThread(@Nullable Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // On the main thread the task runs at once without caching; from any other thread it is
        // posted the same way as postOnMainThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            RunnableProxy proxy = new RunnableProxy(runnable, this);
            synchronized (mMainThreadRunnableCache) {
                // Cached before posting so that the proxy, which may run as soon as it is posted,
                // always finds an entry to remove.
                mMainThreadRunnableCache.add(runnable);
            }
            // The original Runnable is the token and the time is now, so this is an immediate post
            // that removeCallbacksAndMessages(runnable) can later find.
            mMainThreadHandler.postAtTime(proxy, runnable, SystemClock.uptimeMillis());
        }
    }

    /**
     * 在主线程的消息队列中执行
     */
    @Override
    public void postOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Unlike runOnMainThread this always goes through the queue, even on the main thread, so
        // the task runs after the current message finishes.
        RunnableProxy proxy = new RunnableProxy(runnable, this);
        synchronized (mMainThreadRunnableCache) {
            mMainThreadRunnableCache.add(runnable);
        }
        mMainThreadHandler.postAtTime(proxy, runnable, SystemClock.uptimeMillis());
    }

    /**
     * 开始串行队列
     */
    @Override
    public void runOnSerialQueue(@Nullable Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Throws RejectedExecutionException once destroyNow has shut the executor down, under
        // ThreadPoolExecutor's default rejection policy.
        mSerialQueue.execute(runnable);
    }

    /**
     * 开始并发队列
     */
    @Override
    public void runOnConcurrentQueue(@Nullable Runnable runnable) {
        if (runnable == null) {
            return;
        }
        mConcurrentQueue.execute(runnable);
    }

    /**
     * 从主线程队列中移除
     */
    @Override
    public void removeFromMainThread(Runnable runnable) {
        mMainThreadHandler.removeCallbacks(runnable);
        if (runnable == null) {
            return;
        }
        // Proxies were posted with the original as token, so this drops every pending copy of it.
        mMainThreadHandler.removeCallbacksAndMessages(runnable);
        synchronized (mMainThreadRunnableCache) {
            // remove(Object) deletes only the first match, so it repeats until none is left, e.g.
            // a Runnable posted three times takes three passes.
            while (mMainThreadRunnableCache.remove(runnable)) {
                // 移除该 Runnable 的全部缓存
            }
        }
    }

    /**
     * 从串行队列中移除
     */
    @Override
    public void removeFromSerialQueue(Runnable runnable) {
        // Only a task still waiting in the queue is removed; one already running is not affected,
        // and tasks wrapped by serialBlocking cannot be matched by their inner Runnable.
        mSerialQueue.remove(runnable);
    }

    /**
     * 从并发队列中移除
     */
    @Override
    public void removeFromConcurrentQueue(Runnable runnable) {
        mConcurrentQueue.remove(runnable);
    }

    /**
     * 立即销毁，有多少线程，中断多少线程。
     * 所有缓存中的任务均会被放在返回结果中。
     */
    @Override
    @NonNull
    public List<Runnable> destroyNow() {
        List<Runnable> list = new LinkedList<>();
        List<Runnable> temp;
        // 串行队列
        temp = mSerialQueue.shutdownNow();
        list.addAll(temp);
        // 并发队列
        temp = mConcurrentQueue.shutdownNow();
        list.addAll(temp);
        // 主线程队列：投递的是代理 Runnable，因此整体移除本 Handler 上的任务
        mMainThreadHandler.removeCallbacksAndMessages(null);
        synchronized (mMainThreadRunnableCache) {
            // Whatever is still cached was posted but never started, because each proxy removes
            // its entry before running.
            for (Runnable runnable : mMainThreadRunnableCache) {
                list.add(runnable);
            }
        }
        // 清空引用
        if (this == sDefaultDispatcher) {
            sDefaultDispatcher = null;
        }

        return list;
    }

    /**
     * 获取并发队列线程池的最大线程数
     */
    @Override
    public int getMaximumPoolSize() {
        // Reports the configured limit of the concurrent executor, not how many threads currently
        // exist.
        return this.mConcurrentQueue.getMaximumPoolSize();
    }

    /**
     * 在默认的主线程中执行
     */
    public static void mainThread(@Nullable Runnable runnable) {
        defaultDispatcher().runOnMainThread(runnable);
    }

    /**
     * 开启默认串行队列
     */
    public static void serialQueue(@Nullable Runnable runnable) {
        defaultDispatcher().runOnSerialQueue(runnable);
    }

    /**
     * 开启默认并发队列
     */
    public static void concurrentQueue(@Nullable Runnable runnable) {
        defaultDispatcher().runOnConcurrentQueue(runnable);
    }

    /**
     * 在默认主线程的消息队列中执行
     */
    public static void postMainThread(@Nullable Runnable runnable) {
        defaultDispatcher().postOnMainThread(runnable);
    }

    /**
     * 在串行队列中调用，避免阻塞导致死锁。<br/>
     * 当在串行队列中调用时，Runnable 会被立即执行。
     *
     * @param runnable 要加入串行队列的 Runnable
     * @return 0，当刚好执行完 runnable 时。<br/>
     * 2，当在串行队列中，避免死锁没有阻塞而完成任务时。<br/>
     * 1，当中断异常导致没能执行 runnable 时。<br/>
     */
    public static int serialBlocking(@NonNull final Runnable runnable) {
        // The serial queue has one thread, so queuing from it and then waiting would block
        // forever; running inline avoids that, and exceptions then reach the caller.
        if (Thread.currentThread() instanceof SerialThread) {
            Log.w(TAG, "在串行队列中调用了 [serialBlocking] 方法！为了避免阻塞，Runnable 立即执行。");
            runnable.run();
            return 2;
        } else {
            Log.d(TAG, "serialBlocking - 即将放到串行队列执行(step.1)");
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            // The wrapper catches Exception and counts down in finally, so the waiting thread is
            // released even if the Runnable fails, and 0 is still returned in that case.
            serialQueue(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(TAG, "serialBlocking - 串行队列开始执行(step.2/3/4)");
                        runnable.run();
                        Log.d(TAG, "serialBlocking - 在串行队列中执行完毕(step.2/3/4)");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        countDownLatch.countDown();
                    }
                }
            });
            try {
                Log.d(TAG, "serialBlocking - 当前线程等待(step.2/3/4)");
                countDownLatch.await();
                Log.d(TAG, "serialBlocking - 当前线程继续执行(step.5)");
                return 0;
            } catch (InterruptedException e) {
                e.printStackTrace();
                // The wrapper stays queued and may still run after the caller has stopped waiting.
                return 1;
            }
        }
    }

    /**
     * 在并行队列中调用，避免阻塞导致死锁。<br/>
     * 当在并行队列中调用时，Runnable 会被立即执行。
     *
     * @param runnable 要加入并行队列的 Runnable
     * @return 0，当刚好执行完 runnable 时。<br/>
     * 2，当在并行队列中，避免死锁没有阻塞而完成任务时。<br/>
     * 1，当中断异常导致没能执行 runnable 时。<br/>
     */
    public static int concurrentBlocking(@NonNull final Runnable runnable) {
        // Only threads of the default dispatcher's concurrent pool are ConcurrentThread; running
        // inline avoids waiting on a pool whose threads may all be held by callers like this one.
        if (Thread.currentThread() instanceof ConcurrentThread) {
            Log.w(TAG, "在并行队列中调用了 [concurrentBlocking] 方法！为了避免阻塞，Runnable 立即执行。");
            runnable.run();
            return 2;
        } else {
            Log.d(TAG, "concurrentBlocking - 即将放到并行队列执行(step.1)");
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            concurrentQueue(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(TAG, "concurrentBlocking - 并行队列开始执行(step.2/3/4)");
                        runnable.run();
                        Log.d(TAG, "concurrentBlocking - 在并行队列中执行完毕(step.2/3/4)");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        countDownLatch.countDown();
                    }
                }
            });
            try {
                Log.d(TAG, "concurrentBlocking - 当前线程等待(step.2/3/4)");
                countDownLatch.await();
                Log.d(TAG, "concurrentBlocking - 当前线程继续执行(step.5)");
                return 0;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return 1;
            }
        }
    }

    /**
     * 在主线程中调用，避免阻塞导致 ANR。<br/>
     * 当在主线程中调用时，Runnable 会被立即执行。
     *
     * @param runnable 要加入主线程队列的 Runnable
     * @return 0，当刚好执行完 runnable 时。<br/>
     * 2，当在主线程中，避免阻塞而立即完成任务时。<br/>
     * 1，当中断异常导致没能执行 runnable 时。<br/>
     */
    public static int mainBlocking(final @NonNull Runnable runnable) {
        // Waiting on the main thread for a task queued to that same thread would never finish, so
        // it runs inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w(TAG, "在主线程中调用了 [mainBlocking] 方法！为了避免阻塞，Runnable 立即执行。");
            runnable.run();
            return 2;
        } else {
            Log.d(TAG, "mainBlocking - 即将放到主线程执行(step.1)");
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            // Goes through the default dispatcher's runOnMainThread, which always posts here
            // because this thread is not the main one.
            mainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(TAG, "mainBlocking - 主线程开始执行(step.2/3/4)");
                        runnable.run();
                        Log.d(TAG, "mainBlocking - 在主线程中执行完毕(step.2/3/4)");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        countDownLatch.countDown();
                    }
                }
            });
            try {
                Log.d(TAG, "mainBlocking - 当前线程等待(step.2/3/4)");
                countDownLatch.await();
                Log.d(TAG, "mainBlocking - 当前线程继续执行(step.5)");
                return 0;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return 1;
            }
        }
    }

    /**
     * 子类可重写此方法，增加同步控制等
     */
    protected ThreadPoolExecutor createSerialQueue(boolean isDefault, String name) {
        // An unbounded queue with one core and one maximum thread runs tasks one at a time in
        // submission order; this is called from the constructors, so an override runs before the
        // subclass's own fields are initialized.
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        ThreadFactory threadFactory = new InnerThreadFactory(isDefault, name, true);
        return new ThreadPoolExecutor(1, 1, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, queue, threadFactory);
    }

    /**
     * 子类可重写此方法，增加同步控制等
     */
    protected ThreadPoolExecutor createConcurrentQueue(boolean isDefault, String name, int corePoolSize, int maximumPoolSize) {
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        ThreadFactory threadFactory = new InnerThreadFactory(isDefault, name, false);
        // Also called from the constructors, with the same 30-second keep-alive for threads above
        // corePoolSize.
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, queue, threadFactory);
    }

    protected void removeRunnableFromMainCache(Runnable runnable) {
        synchronized (mMainThreadRunnableCache) {
            // Removes a single entry, matching the single entry added per post.
            mMainThreadRunnableCache.remove(runnable);
        }
    }

    private static class InnerThreadFactory implements ThreadFactory {
        /**
         * Numbers the threads made by this factory starting at 1; atomic because new threads can
         * be requested from whichever thread submits a task.
         */
        private final AtomicInteger mCount;
        private String mName;
        boolean mIsSerial;
        boolean mIsDefault;

        InnerThreadFactory(boolean isDefault, String name, boolean isSerial) {
            mCount = new AtomicInteger(1);
            // For example, the name Default on the serial queue gives threads named
            // ThreadDispatcher # Default[串] #1, then #2 and so on.
            mName = name + (isSerial ? "[串]" : "[并]");
            mIsSerial = isSerial;
            mIsDefault = isDefault;
        }

        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            final String threadName = "ThreadDispatcher # " + mName + " #" + mCount.getAndIncrement();
            Log.i(TAG, "创建线程:" + threadName);
            // Marker subclasses are used only for the default dispatcher, so the blocking helpers
            // react only to the shared pools.
            if (!mIsDefault) {
                return new Thread(runnable, threadName);
            } else {
                return mIsSerial ? new SerialThread(runnable, threadName)
                        : new ConcurrentThread(runnable, threadName);
            }
        }
    }

    /**
     * 一个代理 Runnable，用于每次主线程任务执行完后都将原 Runnable 缓存移除。
     */
    private static class RunnableProxy implements Runnable {
        private Runnable mRunnable;
        private ThreadDispatcher mDispatcher;

        RunnableProxy(@NonNull Runnable originRunnable, ThreadDispatcher dispatcher) {
            this.mRunnable = originRunnable;
            mDispatcher = dispatcher;
        }

        @Override
        public void run() {
            // Removed before running, so a task that throws is still dropped from the cache and
            // destroyNow will not return it.
            mDispatcher.removeRunnableFromMainCache(mRunnable);
            // Uses wall-clock time; e.g. a task taking 40 ms logs a warning and one taking 32 ms
            // does not, and nothing is logged if the task throws.
            long nowTime = System.currentTimeMillis();
            mRunnable.run();
            long costTime = System.currentTimeMillis() - nowTime;
            // 主线程任务耗时超过 32 毫秒时告警
            if (costTime > 32L) {
                Log.w(TAG, "主线程执行的Runnable耗时高达：" + costTime + "毫秒");
            }
        }
    }

    /**
     * Marker type tested by serialBlocking; it adds no behavior to Thread.
     */
    private static class SerialThread extends Thread {
        public SerialThread(Runnable runnable, String threadName) {
            super(runnable, threadName);
        }
    }

    /**
     * Marker type tested by concurrentBlocking; it adds no behavior to Thread.
     */
    private static class ConcurrentThread extends Thread {
        public ConcurrentThread(Runnable runnable, String threadName) {
            super(runnable, threadName);
        }
    }
}
