/*
 * Eagerly created singleton that holds one process-wide AnyNetwork. setGlobalAnyNetwork must be
 * called before any getGlobalAnyNetwork call, because the getter throws while the field is null.
 */
package com.autonavi.gxdlib.anynetwork;

public class AnyNetworkManager {
    private static AnyNetworkManager ourInstance = new AnyNetworkManager();

    public static AnyNetworkManager getInstance() {
        return ourInstance;
    }

    private AnyNetworkManager() {
    }

    private AnyNetwork globalAnyNetwork;

    public AnyNetwork getGlobalAnyNetwork() {
        if (globalAnyNetwork == null) {
            // Fails fast when nothing has been set yet, instead of returning null.
            throw new IllegalArgumentException("globalAnyNetwork == null");
        }
        return globalAnyNetwork;
    }

    public void setGlobalAnyNetwork(AnyNetwork globalAnyNetwork) {
        this.globalAnyNetwork = globalAnyNetwork;
    }
}
