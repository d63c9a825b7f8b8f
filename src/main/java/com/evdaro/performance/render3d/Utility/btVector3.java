/*
 * Simple 3D vector of public double components, with in-place length and normalization and static
 * helpers that return new vectors for component-wise sum, difference and product.
 */
package com.evdaro.performance.render3d.Utility;

public class btVector3 {

	public double x;
	public double y;
	public double z;

	public btVector3(double newX, double newY, double newZ) {
		x = newX;
		y = newY;
		z = newZ;
	}

	public double length() {
		double vecLength = Math.sqrt(x*x + y*y + z*z); 
		return vecLength;
	}

	/**
	 * Divides each component by the current length in place; a zero vector gives 0/0, so all
	 * components become NaN.
	 */
	public void normalize() {
		double length = this.length();
		x = x / length;
		y = y / length;
		z = z / length;
	}

	public static btVector3 addbtVector3(btVector3 lhs, btVector3 rhs) {
		btVector3  result = new btVector3(lhs.x + rhs.x, lhs.y + rhs.y, lhs.z + rhs.z);
		return result;
	}

	public static btVector3 subtractbtVector3(btVector3 lhs, btVector3 rhs) {
		btVector3 result = new btVector3(lhs.x - rhs.x, lhs.y - rhs.y, lhs.z - rhs.z);
		return result;
	}

	/**
	 * Multiplies component by component, not a dot or cross product, e.g. (1,2,3) and (4,5,6) give
	 * (4,10,18).
	 */
	public static btVector3 multiplybtVector3(btVector3 lhs, btVector3 rhs) {
		btVector3 result = new btVector3(lhs.x * rhs.x, lhs.y * rhs.y, lhs.z * rhs.z);
		return result;
	}
}
