// Stand-in for the container SDK.
package com.solmetro.gd.storage;

public class PayloadStore {
}
