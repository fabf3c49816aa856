// Stand-in for the container SDK.
package com.solmetro.gd.apache.http.entity;

public class StringEntity {
}
