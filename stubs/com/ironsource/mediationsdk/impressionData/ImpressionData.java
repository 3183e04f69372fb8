// Stand-in for the IronSource ad SDK (no registry serves it); see IronSource.java.
package com.ironsource.mediationsdk.impressionData;

/**
 * Holds an impression's revenue, ad network, ad unit and instance name exactly as the constructor
 * receives them, and its getters return them unchanged.
 */
public class ImpressionData {
    private final Double _revenue;
    private final String _adNetwork;
    private final String _adUnit;
    private final String _instanceName;

    public ImpressionData(Double revenue, String adNetwork, String adUnit, String instanceName) {
        _revenue = revenue;
        _adNetwork = adNetwork;
        _adUnit = adUnit;
        _instanceName = instanceName;
    }

    public Double getRevenue() {
        return _revenue;
    }

    public String getAdNetwork() {
        return _adNetwork;
    }

    public String getAdUnit() {
        return _adUnit;
    }

    public String getInstanceName() {
        return _instanceName;
    }
}
