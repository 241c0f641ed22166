/*
 * Checks MathUtils' angle, distance, midpoint and rotate helpers against values worked by hand.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MathUtilsTest {

	@Test
	public void helpersGiveHandWorkedValues() {
		assertEquals(Math.PI / 2, MathUtils.angle(0, 0, 0, 1), 1e-6);
		// From (1,1) to (0,0) the step is (-1,-1), whose angle is -3π/4.
		assertEquals(-3 * Math.PI / 4, MathUtils.angle(new PointF(1, 1), new PointF(0, 0)), 1e-6);
		// A 3-4-5 triangle: dx 3, dy 4, given in either order.
		assertEquals(5, MathUtils.distance(1, 1, 4, 5), 1e-6);
		assertEquals(5, MathUtils.distance(new PointF(4, 5), new PointF(1, 1)), 1e-6);
		PointF mid = new PointF();
		MathUtils.midpoint(1, 2, 3, 6, mid);
		assertEquals(2, mid.x, 1e-6);
		assertEquals(4, mid.y, 1e-6);
		PointF point = new PointF(2, 1);
		// Rotating (2,1) about (1,1) by π/2 turns the offset (1,0) into (0,1), giving (1,2),
		// written back into point.
		new MathUtils().rotate(point, new PointF(1, 1), (float) (Math.PI / 2));
		assertEquals(1, point.x, 1e-6);
		assertEquals(2, point.y, 1e-6);
	}
}
