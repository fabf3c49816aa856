// Stand-in for the container SDK.
package com.solmetro.gd.content;

public class MatrixContent {
}
