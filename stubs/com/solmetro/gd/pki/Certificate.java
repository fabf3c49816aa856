// Stand-in for the container SDK.
package com.solmetro.gd.pki;

public class Certificate {
}
