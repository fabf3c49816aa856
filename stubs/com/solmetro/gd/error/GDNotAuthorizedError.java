// Stand-in for the container SDK.
package com.solmetro.gd.error;

public class GDNotAuthorizedError {
}
