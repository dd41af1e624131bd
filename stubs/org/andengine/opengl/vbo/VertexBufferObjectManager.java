// Stand-in for AndEngine's VertexBufferObjectManager (org.andengine.opengl.vbo.VertexBufferObjectManager): nothing is
// drawn, so it holds nothing; the code only passes it along.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
