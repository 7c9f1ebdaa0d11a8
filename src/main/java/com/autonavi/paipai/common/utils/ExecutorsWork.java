/*
 * Shared single-thread executor: tasks submitted to pool run one at a time, in the order they were
 * submitted.
 */
package com.autonavi.paipai.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorsWork {
	public static ExecutorService pool = Executors.newSingleThreadExecutor();
}
