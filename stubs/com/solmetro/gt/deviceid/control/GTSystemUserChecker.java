// Stand-in for the container SDK.
package com.solmetro.gt.deviceid.control;

public class GTSystemUserChecker {
}
