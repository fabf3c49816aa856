// Stand-in for the container SDK.
package com.solmetro.gt.deviceid.algorithm;

public class ProviderSelectorAlgorithm {
}
