package com.autonavi.collection.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.autonavi.collection.recyclerview.recyclerview.fragment.viewmodel.RecyclerViewModel;
import com.prinefen.router.logic.AbstractLogic;
import com.prinefen.router.logic.BaseAsynLogic;
import com.prinefen.router.logic.LogicRouter;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
// The manifest's PaiPaiApplication (which registers AptLogicMap.map()) is not built yet; the
// logics under test are registered here the same way.
@Config(application = Application.class)
public class RecyclerViewModelPagingTest {

    /** A list of 45 items answered page by page; records the page index and size it was asked for. */
    public static class PagesLogic extends BaseAsynLogic {
        static final int TOTAL = 45;
        static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
        private int pageIndex, pageSize;

        @Override
        public void setParams(Map<Object, Object> params) {
            pageIndex = (Integer) params.get("pageIndex");
            pageSize = (Integer) params.get("pageSize");
            requests.add(pageIndex + "/" + pageSize);
        }

        @Override
        public void run() {
            List<Integer> page = new ArrayList<>();
            for (int i = pageIndex * pageSize; i < Math.min(TOTAL, (pageIndex + 1) * pageSize); i++) {
                page.add(i);
            }
            markSuccess(page);
        }
    }

    private static void awaitSize(RecyclerViewModel<Integer> model, int size) throws InterruptedException {
        for (int i = 0; i < 500 && model.getBundles().getValue().size() != size; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(size, model.getBundles().getValue().size());
    }

    @Test
    public void pagesAreRequestedInTurnAppendedAndTheLastPageStopsLoading() throws Exception {
        Map<String, Class<? extends AbstractLogic>> map = new HashMap<>();
        map.put("测试.分页列表", PagesLogic.class);
        LogicRouter.registerLogic(map);

        RecyclerViewModel<Integer> model = new RecyclerViewModel<>(RuntimeEnvironment.getApplication());
        model.minReloadInterval = 0;
        model.setLogicName("测试.分页列表");
        model.setTransformer((viewModel, data) -> {
            @SuppressWarnings("unchecked") List<Integer> page = (List<Integer>) data;
            return page;
        });

        assertTrue(model.reload());
        awaitSize(model, 20);
        assertTrue(model.loadMore());
        awaitSize(model, 40);
        assertTrue(model.loadMore());
        awaitSize(model, 45);

        assertFalse(model.loadMore());
        assertEquals(List.of("0/20", "1/20", "2/20"), PagesLogic.requests);
        for (int i = 0; i < 45; i++) {
            assertEquals(Integer.valueOf(i), model.getBundles().getValue().get(i));
        }
    }
}
