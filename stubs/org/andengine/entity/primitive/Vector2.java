// Stand-in for AndEngine's Vector2, at the name the project imports (org.andengine.entity.primitive.Vector2): a point.
package org.andengine.entity.primitive;

public class Vector2 {
	public float x;
	public float y;

	public Vector2(final float pX, final float pY) {
		this.x = pX;
		this.y = pY;
	}
}
