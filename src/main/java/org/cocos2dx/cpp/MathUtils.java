/*
 * Plane geometry helpers for touch handling. They give the angle and distance between two points,
 * given as floats, PointF objects or the first two pointers of a MotionEvent. Midpoint writes into
 * a caller-supplied PointF, and rotate moves a point about a center in place.
 */
package org.cocos2dx.cpp;

import android.graphics.PointF;
import android.view.MotionEvent;

public class MathUtils {
	/**
	 * Direction from point 1 to point 2 in radians, from -pi to pi; for example, (0,0) to (0,1)
	 * gives about 1.571.
	 */
	public static float angle (float x1,float y1,float x2,float y2){
		return (float) Math.atan2(y2-y1, x2-x1);
	}
	public static float angle (PointF pointa, PointF pointb){
		return MathUtils.angle(pointa.x, pointa.y, pointb.x, pointb.y);
	}
	public static float distance (float x1,float y1,float x2,float y2){
		float x=x1-x2;
		float y=y1-y2;
		return (float) Math.sqrt(x*x + y*y);
	}
	public static float distance (PointF pointa,PointF pointb){
		float x=pointa.x-pointb.x;
		float y=pointa.y-pointb.y;
		return (float) Math.sqrt(x*x + y*y);
	}
	/**
	 * Reads pointer indices 0 and 1, so the event must carry at least two pointers.
	 */
	public static float distance (MotionEvent event){
		float x= event.getX(0)-event.getX(1);
		float y= event.getY(0)-event.getY(1);
		return (float) Math.sqrt(x*x + y*y);
	}
	
	public static void midpoint (float x1,float y1,float x2,float y2,PointF outResult){
		outResult.x = (x1 + x2) / 2;
		outResult.y = (y1 + y2) / 2;
	}
	public static void midpoint (MotionEvent event,PointF outResult){
		float x1 = event.getX(0);
		float y1 = event.getY(0);
		float x2 = event.getX(1);
		float y2 = event.getY(1);
		midpoint(x1,y1,x2,y2,outResult);
	}
	/**
	 * Rotates by rotant radians and overwrites pointin; it is an instance method, unlike the
	 * others.
	 */
	public void rotate (PointF pointin,PointF center,float rotant){
		float x = pointin.x;
		float y = pointin.y;
		float cx = center.x;
		float cy = center.y;
		float newx = (float) (cx + (x-cx)*Math.cos(rotant) - (y-cy)*Math.sin(rotant));
		float newy = (float) (cy + (x-cx)*Math.sin(rotant) + (y-cy)*Math.cos(rotant));
		pointin.x= newx;
		pointin.y= newy;
	}
}
