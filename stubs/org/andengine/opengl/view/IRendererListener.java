// Stand-in for AndEngine's IRendererListener (org.andengine.opengl.view.IRendererListener): the game activity given to
// the render view. Nothing is rendered, so it has no callbacks.
package org.andengine.opengl.view;

public interface IRendererListener {
}
