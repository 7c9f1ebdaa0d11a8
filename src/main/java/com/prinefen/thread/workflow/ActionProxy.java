/*
 * Wraps an action with three things: the thread kind it must be posted to, the order number its
 * workflow assigned, and flags that mark it as a fork or a parallel step. Actions that share an
 * order each hold a list of their siblings. After a proxy marks itself finished, it can then check
 * whether every sibling has finished too.
 */
package com.prinefen.thread.workflow;

import java.util.List;

/**
 * 对IAction的代理，主要提供了一些跟Workflow设计相关的能力
 */
class ActionProxy implements IAction {

    private IAction mAction;
    private ThreadType mThreadType;
    private int mOrder;
    private boolean isFinish = false;
    private List<ActionProxy> mBrotherActionList;
    private boolean isForkAction = false;
    private boolean isParallelAction = false;

    ActionProxy(IAction action, ThreadType threadType, int order) {
        mAction = action;
        mOrder = order;
        mThreadType = threadType;
    }

    @Override
    public Object run(Object params) {
        return mAction.run(params);
    }

    /**
     * True when no sibling list is set or the list is empty; otherwise true only once every
     * sibling's finish flag is set. The proxy's own flag is not part of the check.
     */
    boolean isBrothersFinish() {
        if (mBrotherActionList == null || mBrotherActionList.size() == 0) {
            return true;
        }

        for (ActionProxy proxy : mBrotherActionList) {
            if (!proxy.isFinish) {
                return false;
            }
        }

        return true;
    }

    int getOrder() {
        return mOrder;
    }

    ThreadType getThreadType() {
        return mThreadType;
    }

    void setFinish(boolean finish) {
        isFinish = finish;
    }

    void setBrotherActionList(List<ActionProxy> actions) {
        mBrotherActionList = actions;
    }

    boolean isForkAction() {
        return isForkAction;
    }

    void setForkAction(boolean forkAction) {
        isForkAction = forkAction;
    }

    boolean isParallelAction() {
        return isParallelAction;
    }

    void setParallelAction(boolean parallelAction) {
        isParallelAction = parallelAction;
    }
}
