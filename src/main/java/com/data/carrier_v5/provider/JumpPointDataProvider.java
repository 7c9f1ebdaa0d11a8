/*
 * Acts as a one-shot trigger over other providers. setColProvider links them, and getProviderData
 * returns the first non-null data among them in link order. start runs once per start/stop cycle:
 * when some linked provider has data, it calls collect(3, null) on the manager and then reports a
 * jump collection to the switch manager. If no linked provider has data yet, that start collects
 * nothing.
 */
package com.data.carrier_v5.provider;

import android.content.Context;

import com.data.carrier_v5.bean.BaseData;
import com.data.carrier_v5.commons.configuration.CloudConfig;
import com.data.carrier_v5.internal.CollSwitchManager;
import com.data.carrier_v5.internal.CollectorManager;
import com.data.carrier_v5.utils.ClientInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Jump-point collection: when started (the switch is open), one full record of the linked Wi-Fi
 * and cell providers is stored through the manager and the switch is told it ran.
 */
public class JumpPointDataProvider extends AbstractProvider {
    private final CollectorManager mManager;
    private final CollSwitchManager mSwitchManager;
    /**
     * Linked providers without duplicates, queried in the order they were linked.
     */
    private final List<AbstractProvider> mLinked = new ArrayList<>();
    private boolean mStarted;

    public JumpPointDataProvider(Context context, ClientInfoUtil client, CollectorManager manager,
                                 CollSwitchManager switchManager, CloudConfig config) {
        super(context);
        mManager = manager;
        mSwitchManager = switchManager;
    }

    @Override
    public void setColProvider(AbstractProvider provider) {
        if (provider != null && !mLinked.contains(provider)) {
            mLinked.add(provider);
        }
    }

    @Override
    public void start() {
        // Repeated starts do nothing until stop clears mStarted; after that, the next start can
        // collect again.
        if (mStarted) {
            return;
        }
        mStarted = true;
        if (getProviderData() != null && mManager != null) {
            mManager.collect(3, null);
            // The switch is told about the run only after collect has been called.
            if (mSwitchManager != null) {
                mSwitchManager.notifyCollSuccess(CollSwitchManager.COLL_TYPE_JUMP);
            }
        }
    }

    @Override
    public void stop() {
        mStarted = false;
    }

    @Override
    public BaseData getProviderData() {
        for (AbstractProvider p : mLinked) {
            BaseData d = p.getProviderData();
            if (d != null) {
                return d;
            }
        }
        return null;
    }
}
