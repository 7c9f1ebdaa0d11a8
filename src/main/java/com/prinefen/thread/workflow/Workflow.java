/*
 * Builds a chain of actions posted through a thread dispatcher, where each step receives the
 * previous step's result. Every append draws a fresh order number, except hadoop(), which gives
 * all of its actions one shared number. internalStart() takes the head of the queue plus every
 * following entry with the same order, and runs them as one step. A lone entry runs singly, while
 * a group runs concurrently and the last sibling to finish passes a merged map on. stop(), which
 * also runs on a bound lifecycle's ON_DESTROY, keeps pending steps from running.
 */
package com.prinefen.thread.workflow;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.annotation.NonNull;

import com.prinefen.thread.dispatcher.IThreadDispatcher;
import com.prinefen.thread.dispatcher.ThreadDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class Workflow implements LifecycleObserver {

    /**
     * This is the source of step numbers; consecutive appends get consecutive values, which is how
     * internalStart() tells groups apart.
     */
    private AtomicInteger mOrderCreator = new AtomicInteger(0);
    /**
     * Shared by builder calls and worker threads; the polls and peeks in internalStart() and the
     * clear in stop() all take this queue's monitor.
     */
    private final Queue<ActionProxy> mActionQueue = new LinkedBlockingQueue<>();
    private IThreadDispatcher mThreadDispatcher;
    /**
     * Set by start() and never cleared, so each instance can run only once.
     */
    protected boolean mRunning = false;
    protected boolean mIsCanceled = false;
    /**
     * Holds the value handed to the next step, and is rewritten by each finishing step from
     * whichever thread ran it.
     */
    private Object mParams;


    public Workflow() {
        mThreadDispatcher = ThreadDispatcher.defaultDispatcher();
    }

    /**
     * 追加主线程任务
     *
     * @param action 任务
     * @return 构造器自身
     */
    public Workflow runOnMainThread(IAction action) {
        if (action == null) {
            return this;
        }
        int order = mOrderCreator.getAndIncrement();
        ActionProxy actionProxy = new ActionProxy(action, ThreadType.MAIN_THREAD, order);
        mActionQueue.add(actionProxy);

        return this;
    }

    /**
     * 追加主线程任务的别名
     *
     * @param action 任务
     * @return 构造器自身
     */
    public Workflow main(IAction action) {
        return runOnMainThread(action);
    }

    /**
     * 追加串行队列任务
     *
     * @param action 任务
     * @return 构造器自身
     */
    public Workflow runOnSerialQueue(IAction action) {
        if (action == null) {
            return this;
        }
        int order = mOrderCreator.getAndIncrement();
        ActionProxy actionProxy = new ActionProxy(action, ThreadType.SERIAL_QUEUE, order);
        mActionQueue.add(actionProxy);

        return this;
    }

    /**
     * 追加串行队列任务的别名
     *
     * @param action 任务
     * @return 构造器自身
     */
    public Workflow serial(IAction action) {
        return runOnSerialQueue(action);
    }

    /**
     * 追加并发线程任务
     *
     * @param action 任务
     * @return 构造器自身
     */
    public Workflow runOnConcurrentQueue(IAction action) {
        if (action == null) {
            return this;
        }
        int order = mOrderCreator.getAndIncrement();
        ActionProxy actionProxy = new ActionProxy(action, ThreadType.CONCURRENT_QUEUE, order);
        mActionQueue.add(actionProxy);

        return this;
    }

    /**
     * 追加并发线程任务的别名
     *
     * @param action 任务
     * @return 构造器自身
     */
    public Workflow concurrent(IAction action) {
        return runOnConcurrentQueue(action);
    }


    /**
     * 主线程的Action
     *
     * @param action 任务
     * @return 构造器自身
     */
    public Workflow runAction(IAction.IMainThreadAction action) {
        // The overload, and so the thread, is chosen at compile time from the argument's interface
        // type; an argument that implements more than one of these interfaces needs a cast to pick
        // one.
        runOnMainThread(action);
        return this;
    }

    /**
     * 串行队列的Action
     *
     * @param action 任务
     * @return 构造器自身
     */
    public Workflow runAction(IAction.ISerialQueueAction action) {
        runOnSerialQueue(action);
        return this;
    }

    /**
     * 并发线程池的Action
     *
     * @param action 任务
     * @return 构造器自身
     */
    public Workflow runAction(IAction.IConcurrentQueueAction action) {
        runOnConcurrentQueue(action);
        return this;
    }

    /**
     * 并行的Action
     * 比如，4个接口互不依赖，可以放在一起执行，当这4个任务都执行完成时，会收到其执行结果汇总的Map
     *
     * @param actions 可以执行的任务
     * @return 构造器自身
     */
    public Workflow hadoop(IHadoopAction... actions) {
        if (actions == null || actions.length == 0) {
            return this;
        }
        // One order number is drawn for the whole batch, so its actions sit side by side with
        // equal orders. For example, if the counter is at 3, hadoop(a, b, c) adds three proxies
        // numbered 3, and the next append gets 4.
        int order = mOrderCreator.getAndIncrement();
        for (IHadoopAction action : actions) {
            ActionProxy proxy = new ActionProxy(action, ThreadType.CONCURRENT_QUEUE, order);
            // The parallel flag only matters when a single action is passed, because a lone entry
            // goes through startSingleAction. Each action must return a Map.Entry or null, since
            // its result is cast to one.
            proxy.setParallelAction(true);
            mActionQueue.add(proxy);
        }

        return this;
    }

    /**
     * 主线程的Fork
     * 如果需要在指定时候插入一个业务逻辑，比如打印日志、缓存中间状态等
     * 这并不会打断主线程的流程，同时在并发环境下也没有任何影响
     *
     * @param action 任务
     * @return 构造器自身
     */
    public Workflow forkOnMainThread(IAction action) {
        if (action == null) {
            return this;
        }
        int order = mOrderCreator.getAndIncrement();
        ActionProxy proxy = new ActionProxy(action, ThreadType.MAIN_THREAD, order);
        // Fork steps still get their own order number, so they run alone and never merge with a
        // neighbouring group.
        proxy.setForkAction(true);
        mActionQueue.add(proxy);

        return this;
    }

    /**
     * 串行队列的Fork
     * 如果需要在指定时候插入一个业务逻辑，比如打印日志、缓存中间状态等
     * 这并不会打断主线程的流程，同时在并发环境下也没有任何影响
     *
     * @param action 任务
     * @return 构造器自身
     */
    public Workflow forkOnSerialThread(IAction action) {
        if (action == null) {
            return this;
        }
        int order = mOrderCreator.getAndIncrement();
        ActionProxy proxy = new ActionProxy(action, ThreadType.SERIAL_QUEUE, order);
        proxy.setForkAction(true);
        mActionQueue.add(proxy);

        return this;
    }

    /**
     * 并发线程的Fork
     * 如果需要在指定时候插入一个业务逻辑，比如打印日志、缓存中间状态等
     * 这并不会打断主线程的流程，同时在并发环境下也没有任何影响
     *
     * @param action 任务
     * @return 构造器自身
     */
    public Workflow forkOnConcurrentQueue(IAction action) {
        if (action == null) {
            return this;
        }
        int order = mOrderCreator.getAndIncrement();
        ActionProxy proxy = new ActionProxy(action, ThreadType.CONCURRENT_QUEUE, order);
        proxy.setForkAction(true);
        mActionQueue.add(proxy);

        return this;
    }

    /**
     * 主线程的Fork
     *
     * @param action fork的Action实现类
     * @return 构造器自身
     */
    public Workflow fork(IAction.IMainThreadAction action) {
        return forkOnMainThread(action);
    }

    /**
     * 串行队列的Fork
     *
     * @param action fork的Action实现类
     * @return 构造器自身
     */
    public Workflow fork(IAction.ISerialQueueAction action) {
        return forkOnSerialThread(action);
    }

    /**
     * 并发线程的Fork
     *
     * @param action fork的Action实现类
     * @return 构造器自身
     */
    public Workflow fork(IAction.IConcurrentQueueAction action) {
        return forkOnConcurrentQueue(action);
    }

    /**
     * 绑定某个Lifecycle.owner，防止在销毁某个Activity或者Fragment的时候导致内存泄漏
     *
     * @param lifecycle 绑定Lifecyc
     * @return this
     */
    public Workflow observeLifecycle(Lifecycle lifecycle) {
        if (lifecycle != null) {
            // Registering as an observer is what lets the ON_DESTROY annotation on stop() fire.
            lifecycle.addObserver(this);
        }
        return this;
    }
    
    public Workflow observeLifecycle(LifecycleOwner owner) {
        if (owner == null) {
            return this;
        }
        
        return observeLifecycle(owner.getLifecycle());
    }

    public Workflow useDispatcher(IThreadDispatcher threadDispatcher) {
        // A null dispatcher is ignored, and the current one stays in use; this is the default
        // dispatcher unless it was replaced earlier.
        if (threadDispatcher != null) {
            mThreadDispatcher = threadDispatcher;
        }
        
        return this;
    }

    /**
     * 执行任务，参数为null
     */
    public void start() {

        start(null);
    }

    /**
     * 执行任务，可以传入自定义参数
     *
     * @param param 自定义参数
     */
    public void start(Object param) {
        // The check and the set happen under the instance lock, so two concurrent start calls
        // cannot both begin.
        synchronized (this) {
            if (mRunning) {
                throw new IllegalStateException("Workflow is already running!");
            }
            mRunning = true;

        }

        internalStart(param);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void stop() {
        mIsCanceled = true;
        // Clearing under the queue's monitor keeps a concurrent poll out. Runnables that are
        // already posted see mIsCanceled and return before running their action.
        synchronized (mActionQueue) {
            mActionQueue.clear();
        }
    }

    private void internalStart(Object param) {
        if (mActionQueue.size() == 0) {
            return;
        }

        mParams = param;

        ActionProxy actionProxy = null;
        synchronized (mActionQueue) {
            actionProxy = mActionQueue.poll();
        }

        // The queue can be emptied by stop() between the size check and this poll.
        if (actionProxy == null) {
            return;
        }

        int order = actionProxy.getOrder();

        // For hadoop
        List<ActionProxy> sameOrderActions = new LinkedList<>();
        sameOrderActions.add(actionProxy);
        // Drains every following entry whose order matches the head. For example, queue orders
        // 2,2,2,3 yield a group of three and leave 3 queued. Because the peek and the poll take
        // the monitor separately, the poll result is checked for null again.
        while (true) {
            ActionProxy next = null;
            synchronized (mActionQueue) {
                next = mActionQueue.peek();
            }

            if (next == null || next.getOrder() != order) {
                break;
            } else {
                synchronized (mActionQueue) {
                    next = mActionQueue.poll();
                }
                if (next == null) {
                    break;
                }
                sameOrderActions.add(next);
            }
        }
        
        if (sameOrderActions.size() == 1) {
            startSingleAction(actionProxy);
        } else {
            startParallelActions(sameOrderActions);
        }
    }

    private void startSingleAction(final ActionProxy action) {
        // A fork receives a snapshot of the current parameter, and the chain continues at once
        // without waiting for it. The fork's return value is dropped, and the next step gets the
        // same input the fork got.
        if (action.isForkAction()) {
            final Object params = mParams;
            postRunnableWithType(new Runnable() {
                @Override
                public void run() {
                    if (mIsCanceled) {
                        return;
                    }

                    action.run(params);
                }
            }, action.getThreadType());

            // 执行下一个
            internalStart(mParams);
        } else if (action.isParallelAction()) {
            postRunnableWithType(new Runnable() {
                @Override
                public void run() {
                    if (mIsCanceled) {
                        return;
                    }

                    // A single hadoop action still produces a map, holding its one entry or
                    // nothing when it returns null, so the next step sees the same shape as after
                    // a group.
                    Map.Entry<String, Object> entry = (Map.Entry<String, Object>) action.run(mParams);
                    Map<String, Object> map = new HashMap<>(1);
                    if (entry != null) {
                        map.put(entry.getKey(), entry.getValue());
                    }

                    mParams = map;
                    internalStart(mParams);
                }
            }, action.getThreadType());
        } else {
            postRunnableWithType(new Runnable() {
                @Override
                public void run() {
                    if (mIsCanceled) {
                        return;
                    }

                    // The result replaces the shared parameter, and this worker thread then starts
                    // the next step.
                    mParams = action.run(mParams);
                    internalStart(mParams);
                }
            }, action.getThreadType());
        }
    }

    private void startParallelActions(@NonNull List<ActionProxy> sameOrderActions) {
        // The lock and result map are created per group and captured by each sibling's runnable,
        // so separate groups never share this state.
        final ReentrantLock lock = new ReentrantLock();
        final Map result = new HashMap(sameOrderActions.size());

        for (final ActionProxy action : sameOrderActions) {
            // Each proxy's sibling list is the whole group minus itself. The list is copied, so
            // the removal leaves the group list intact.
            setupBrotherActions(action, sameOrderActions);
            postRunnableWithType(new Runnable() {
                @Override
                public void run() {
                    if (mIsCanceled) {
                        return;
                    }

                    // All siblings read the parameter as it was before the group started. A null
                    // entry adds nothing to the map, and for a duplicate key the last value stored
                    // wins.
                    Map.Entry<String, Object> entry = (Map.Entry<String, Object>) action.run(mParams);

                    // Storing the entry, setting the finish flag and reading the siblings' flags
                    // all happen under one lock. So exactly one sibling, the last to set its flag,
                    // sees all of them finished and continues the chain. For example, with three
                    // siblings the first two see false and the third sees true.
                    lock.lock();
                    if (entry != null) {
                        result.put(entry.getKey(), entry.getValue());
                    }
                    action.setFinish(true);
                    boolean brothersFinish = action.isBrothersFinish();
                    lock.unlock();

                    if (brothersFinish) {
                        mParams = result;
                        internalStart(mParams);
                    }
                }
            }, action.getThreadType());
        }
    }

    /**
     * Posts to the dispatcher queue that matches the step's thread type; the actual thread is
     * whatever that dispatcher provides.
     */
    private void postRunnableWithType(Runnable action, ThreadType type) {
        switch (type) {
            case MAIN_THREAD:
                mThreadDispatcher.runOnMainThread(action);
                break;
            case SERIAL_QUEUE:
                mThreadDispatcher.runOnSerialQueue(action);
                break;
            case CONCURRENT_QUEUE:
                mThreadDispatcher.runOnConcurrentQueue(action);
                break;
        }
    }

    private void setupBrotherActions(ActionProxy action, List<ActionProxy> sameOrderActions) {
        List<ActionProxy> brothers = new ArrayList<>(sameOrderActions);
        // remove drops this proxy by identity, since ActionProxy does not override equals.
        brothers.remove(action);
        action.setBrotherActionList(brothers);
    }
}
