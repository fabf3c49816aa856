// Stand-in for the container SDK.
package com.solmetro.gd.harfp;

public class tfpzj {
}
