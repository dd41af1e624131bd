// Stand-in for AndEngine's Scene (org.andengine.entity.scene.Scene): the root entity. It holds the background, the
// registered touch areas and the scene touch listener, and dispatches touches (in camera coordinates) to them.
package org.andengine.entity.scene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {

	/** Something that can be touched: it tells whether a scene point is inside it and takes the touch. */
	public interface ITouchArea {
		boolean contains(float pX, float pY);

		float[] convertSceneToLocalCoordinates(float pX, float pY);

		boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	private final List<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private IOnSceneTouchListener mOnSceneTouchListener;
	private RepeatingSpriteBackground mBackground;
	private boolean mOnAreaTouchTraversalFrontToBack;
	private boolean mTouchAreaBindingOnActionDownEnabled;
	private boolean mTouchAreaBindingOnActionMoveEnabled;
	private ITouchArea mBoundTouchArea;

	public Scene() {
		super(0, 0);
	}

	public void setBackground(final RepeatingSpriteBackground pBackground) {
		this.mBackground = pBackground;
	}

	public RepeatingSpriteBackground getBackground() {
		return this.mBackground;
	}

	public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
		this.mOnSceneTouchListener = pOnSceneTouchListener;
	}

	public IOnSceneTouchListener getOnSceneTouchListener() {
		return this.mOnSceneTouchListener;
	}

	public void registerTouchArea(final ITouchArea pTouchArea) {
		this.mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
		if (this.mBoundTouchArea == pTouchArea) {
			this.mBoundTouchArea = null;
		}
		return this.mTouchAreas.remove(pTouchArea);
	}

	public List<ITouchArea> getTouchAreas() {
		return this.mTouchAreas;
	}

	/** Touch areas are then tried from the front (drawn last) to the back; otherwise from the back to the front. */
	public void setOnAreaTouchTraversalFrontToBack() {
		this.mOnAreaTouchTraversalFrontToBack = true;
	}

	/** An area that takes an ACTION_DOWN gets the following moves and the ACTION_UP / ACTION_CANCEL first. */
	public void setTouchAreaBindingOnActionDownEnabled(final boolean pEnabled) {
		this.mTouchAreaBindingOnActionDownEnabled = pEnabled;
	}

	/** An area that takes an ACTION_MOVE gets the following moves and the ACTION_UP / ACTION_CANCEL first. */
	public void setTouchAreaBindingOnActionMoveEnabled(final boolean pEnabled) {
		this.mTouchAreaBindingOnActionMoveEnabled = pEnabled;
	}

	/**
	 * Dispatches a touch in scene coordinates. A bound area (see the binding settings) gets it first, wherever the
	 * point is. Then each touch area whose bounds contain the point gets onAreaTouched with the point in its own
	 * coordinates, in traversal order, until one returns true. If none does, the scene touch listener gets it.
	 */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final int action = pSceneTouchEvent.getAction();
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		final boolean ends = action == TouchEvent.ACTION_UP || action == TouchEvent.ACTION_CANCEL;

		ITouchArea bound = this.mBoundTouchArea;
		if (action == TouchEvent.ACTION_DOWN) {
			bound = null;
			this.mBoundTouchArea = null;
		}
		if (bound != null) {
			if (ends) {
				this.mBoundTouchArea = null;
			}
			final float[] local = bound.convertSceneToLocalCoordinates(x, y);
			if (bound.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
				return true;
			}
		}

		for (final ITouchArea area : this.touchAreasInTraversalOrder()) {
			if (area == bound || !area.contains(x, y)) {
				continue;
			}
			final float[] local = area.convertSceneToLocalCoordinates(x, y);
			if (area.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
				if ((action == TouchEvent.ACTION_DOWN && this.mTouchAreaBindingOnActionDownEnabled)
						|| (action == TouchEvent.ACTION_MOVE && this.mTouchAreaBindingOnActionMoveEnabled)) {
					this.mBoundTouchArea = area;
				}
				return true;
			}
		}

		if (this.mOnSceneTouchListener != null) {
			return this.mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
		}
		return false;
	}

	/**
	 * The touch areas ordered by how they are drawn: the scene tree walked depth first in child order (children after
	 * their parent), areas not in this scene first; equal places keep their registration order. Front to back is the
	 * reverse of that.
	 */
	private List<ITouchArea> touchAreasInTraversalOrder() {
		final Map<Object, Integer> drawOrder = new IdentityHashMap<Object, Integer>();
		this.numberDrawOrder(this, drawOrder);
		final List<ITouchArea> areas = new ArrayList<ITouchArea>(this.mTouchAreas);
		Collections.sort(areas, new Comparator<ITouchArea>() {
			@Override
			public int compare(final ITouchArea pA, final ITouchArea pB) {
				final Integer a = drawOrder.get(pA);
				final Integer b = drawOrder.get(pB);
				return Integer.compare(a == null ? -1 : a, b == null ? -1 : b);
			}
		});
		if (this.mOnAreaTouchTraversalFrontToBack) {
			Collections.reverse(areas);
		}
		return areas;
	}

	private void numberDrawOrder(final Entity pEntity, final Map<Object, Integer> pDrawOrder) {
		pDrawOrder.put(pEntity, pDrawOrder.size());
		for (int i = 0; i < pEntity.getChildCount(); i++) {
			final IEntity child = pEntity.getChildByIndex(i);
			this.numberDrawOrder((Entity) child, pDrawOrder);
		}
	}
}
