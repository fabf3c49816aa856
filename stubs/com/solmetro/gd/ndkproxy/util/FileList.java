// Stand-in for the container SDK.
package com.solmetro.gd.ndkproxy.util;

public class FileList {
}
