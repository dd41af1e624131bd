// Stand-in for AndEngine's IEntity (org.andengine.entity.IEntity), written from the project's calls.
package org.andengine.entity;

public interface IEntity {
	float getX();

	float getY();

	void setX(float pX);

	void setY(float pY);

	void setPosition(float pX, float pY);

	boolean isVisible();

	void setVisible(boolean pVisible);

	int getZIndex();

	void setZIndex(int pZIndex);

	int getTag();

	IEntity getParent();

	boolean detachSelf();

	void onUpdate(float pSecondsElapsed);
}
