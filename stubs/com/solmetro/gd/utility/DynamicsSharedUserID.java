// Stand-in for the container SDK.
package com.solmetro.gd.utility;

public class DynamicsSharedUserID {
}
