// Stand-in for the container SDK: no other container app provides a device id here.
package com.solmetro.gt.deviceid.algorithm;

import java.util.ArrayList;
import java.util.List;

public class ProviderSelectorAlgorithm {
    public List<ProviderObject> getPotentialProviders() {
        return new ArrayList<>();
    }
}
