// Stand-in for the container SDK.
package com.solmetro.gd.service;

public class GDIccService {
}
