package ch.weltarel.swissjass;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;

import org.andengine.entity.shape.RectangularShape;

/** What the game tests share: a look at private state, and touches on a game's render view. */
final class TestSupport {

	private TestSupport() {
	}

	/** The value of a field of the object's class or one of its superclasses. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** A touch on the game's render view at a scene point (camera 1280x768). */
	static void touch(Activity a, float x, float y, int action) {
		View v = field(a, "mRenderSurfaceView");
		float vx = v.getWidth() > 0 ? x * v.getWidth() / 1280f : x;
		float vy = v.getHeight() > 0 ? y * v.getHeight() / 768f : y;
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, vx, vy, 0);
		v.onTouchEvent(e);
		e.recycle();
	}

	/** A tap on the middle of a shape placed on the scene. */
	static void tap(Activity a, RectangularShape shape) {
		tap(a, shape.getX() + shape.getWidth() / 2, shape.getY() + shape.getHeight() / 2);
	}

	static void tap(Activity a, float x, float y) {
		touch(a, x, y, MotionEvent.ACTION_DOWN);
		touch(a, x, y, MotionEvent.ACTION_UP);
	}
}
