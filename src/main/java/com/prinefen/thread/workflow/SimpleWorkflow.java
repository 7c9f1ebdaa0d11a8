/*
 * Chains actions that each run on a chosen kind of thread, and each action's return value becomes
 * the next action's input. Two queues hold the actions and their thread types in matching order,
 * so every append pushes one entry to each. start() may succeed once per instance. It posts the
 * head action, and the posted runnable runs that action and then posts the next one, so steps
 * never overlap. stop() sets a flag that the next runnable checks before clearing both queues and
 * ending the chain.
 */
package com.prinefen.thread.workflow;

import com.prinefen.thread.dispatcher.IThreadDispatcher;
import com.prinefen.thread.dispatcher.ThreadDispatcher;

import java.util.LinkedList;
import java.util.Queue;

public class SimpleWorkflow {

    private Queue<IAction> mActionQueue = new LinkedList<>();
    private Queue<ThreadType> mThreadTypes = new LinkedList<>();
    protected boolean mRunning = false;
    protected boolean mIsCanceled = false;
    private IThreadDispatcher mThreadDispatcher;
    private Object mParams;

    public SimpleWorkflow() {
        mThreadDispatcher = ThreadDispatcher.defaultDispatcher();
    }

    public SimpleWorkflow(IThreadDispatcher threadDispatcher) {
        mThreadDispatcher = threadDispatcher;
    }

    /**
     * 追加主线程任务
     *
     * @param action 任务
     * @return 构造器自身
     */
    public SimpleWorkflow runOnMainThread(IAction action) {
        // A null action is skipped without pushing to either queue, which keeps the two queues in
        // step.
        if (action == null) {
            return this;
        }

        mActionQueue.add(action);
        mThreadTypes.add(ThreadType.MAIN_THREAD);
        return this;
    }

    /**
     * 追加串行队列任务
     *
     * @param action 任务
     * @return 构造器自身
     */
    public SimpleWorkflow runOnSerialQueue(IAction action) {
        if (action == null) {
            return this;
        }

        mActionQueue.add(action);
        mThreadTypes.add(ThreadType.SERIAL_QUEUE);
        return this;
    }

    /**
     * 并发线程任务
     *
     * @param action 任务
     * @return 构造器自身
     */
    public SimpleWorkflow runOnConcurrentQueue(IAction action) {
        if (action == null) {
            return this;
        }

        mActionQueue.add(action);
        mThreadTypes.add(ThreadType.CONCURRENT_QUEUE);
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
        synchronized (this) {
            if (mRunning) {
                throw new IllegalStateException("Workflow is already running!");
            }
            mRunning = true;
        }

        internalStart(param);
    }

    public void stop() {
        mIsCanceled = true;
    }

    private void internalStart(Object param) {
        // The chain ends when nothing is queued, and the last action's result stays in mParams.
        if (mActionQueue.size() == 0) {
            return;
        }

        mParams = param;

        final IAction action = mActionQueue.poll();
        final ThreadType type = mThreadTypes.poll();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Cancellation is checked only when a step begins, so an action that is already
                // running completes, but its successor is never posted.
                if (mIsCanceled) {
                    mActionQueue.clear();
                    mThreadTypes.clear();
                    return;
                }

                // The returned value replaces the shared parameter and becomes the input of the
                // next step.
                mParams = action.run(mParams);

                internalStart(mParams);
            }
        };

        switch (type) {
            case MAIN_THREAD:
                mThreadDispatcher.runOnMainThread(runnable);
                break;
            case SERIAL_QUEUE:
                mThreadDispatcher.runOnSerialQueue(runnable);
                break;
            case CONCURRENT_QUEUE:
                mThreadDispatcher.runOnConcurrentQueue(runnable);
                break;
        }
    }
}
