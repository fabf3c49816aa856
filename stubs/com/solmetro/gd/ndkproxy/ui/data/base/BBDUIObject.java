// Stand-in for the container SDK.
package com.solmetro.gd.ndkproxy.ui.data.base;

public class BBDUIObject {
}
