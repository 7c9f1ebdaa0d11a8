/*
 * Registers two logic classes under names through LogicRouter.registerLogic once per class, then
 * calls them by name through the router's asynchronous and synchronous paths. The asynchronous
 * tests have the logic run on another thread and receive the LogicResult through a callback on the
 * main looper, so the await helper alternates sleeping with draining that looper until the
 * callback fills an AtomicReference. AddLogic records the thread that ran it so the split between
 * threads can be checked; CountSyncLogic returns the size of the map it was given.
 */
package com.prinefen.router.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
// The manifest's PaiPaiApplication (which registers AptLogicMap.map()) is not built yet; the
// logics under test are registered here the same way.
@Config(application = Application.class)
public class LogicRouterTest {

    /** Adds params "a" and "b"; fails when one is missing. */
    public static class AddLogic extends BaseAsynLogic {
        /**
         * Static and volatile because it is written on the thread that runs the logic and read on
         * the test thread after the result arrives.
         */
        static volatile Thread runThread;
        /**
         * Raw values from params; run casts them to Integer.
         */
        private Object a, b;

        @Override
        public void setParams(Map<Object, Object> params) {
            a = params.get("a");
            b = params.get("b");
        }

        @Override
        public void run() {
            runThread = Thread.currentThread();
            // A missing key fails the logic with its message instead of throwing from the unboxing
            // below.
            if (a == null || b == null) {
                markFailure("参数缺失");
            } else {
                // With a=2 and b=3 this hands 5 to markSuccess, which the first test reads back as
                // r.data together with code 4.
                markSuccess((Integer) a + (Integer) b);
            }
        }
    }

    public static class CountSyncLogic extends BaseSyncLogic {
        private Map<Object, Object> params;

        @Override
        public void setParams(Map<Object, Object> params) {
            this.params = params;
        }

        @Override
        public LogicResult run() {
            // Code 4 matches what the first test sees from a success; params.size() counts keys,
            // so {task, file} gives 2.
            return new LogicResult(4, params.size(), "");
        }
    }

    @BeforeClass
    public static void register() {
        Map<String, Class<? extends AbstractLogic>> map = new HashMap<>();
        map.put("测试.加法", AddLogic.class);
        map.put("测试.计数", CountSyncLogic.class);
        // Registered once in @BeforeClass because the registry is static and shared by every test
        // of the class.
        LogicRouter.registerLogic(map);
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds in all; each pass drains the main looper
     * so that a callback posted there can run. Returns null if nothing arrived in that time.
     */
    private static LogicResult await(AtomicReference<LogicResult> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return ref.get();
    }

    @Test
    public void asynExecuteRunsTheNamedLogicOffMainAndHandsItsResultToTheMainThread() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("a", 2);
        params.put("b", 3);
        AtomicReference<LogicResult> result = new AtomicReference<>();
        AtomicReference<Thread> handlerThread = new AtomicReference<>();
        LogicRouter.asynExecute("测试.加法", params, r -> {
            handlerThread.set(Thread.currentThread());
            result.set(r);
        });

        LogicResult r = await(result);
        assertTrue(r.isSuccess());
        assertEquals(4, r.code);
        assertEquals(5, r.data);
        // The logic ran on a thread other than the main looper's, while the callback below must
        // have run on it.
        assertNotSame(Looper.getMainLooper().getThread(), AddLogic.runThread);
        assertSame(Looper.getMainLooper().getThread(), handlerThread.get());
    }

    @Test
    public void asynExecuteHandsOnTheLogicsFailure() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("a", 2);
        AtomicReference<LogicResult> result = new AtomicReference<>();
        LogicRouter.asynExecute("测试.加法", params, result::set);

        LogicResult r = await(result);
        assertTrue(r.isFailure());
        // Only the inequality with the success code 4 is asserted, not a particular failure code.
        assertFalse(r.code == 4);
        assertEquals("参数缺失", r.data);
    }

    @Test
    public void syncExecuteReturnsTheResultOnTheCallersThread() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("task", "t");
        params.put("file", "f");
        // No callback and no waiting: the result comes back directly on the calling thread.
        LogicResult r = LogicRouter.syncExecute("测试.计数", params);
        assertEquals(4, r.code);
        assertEquals(2, r.data);
    }
}
