/*
 * Draws a nine-patch texture stretched to a given width and height. setWidthAndHeight lays the
 * patch out and fills position and texture-coordinate buffers, commitTo captures the transform,
 * buffers, colour, texture and rect count into a SpriteSnapshot, and either render overload draws
 * from that snapshot. The GL10 path uses fixed-function client arrays, the GL20 path a shader
 * program, and both draw in batches through one class-wide index buffer.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.resources.NinePatch;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchSprite extends SpriteBase {
protected ByteBuffer vertexBuffer = null;
protected ByteBuffer texcoordBuffer = null;
protected float width = 0;
protected float height = 0;

protected Texture texture;
public NinePatchSprite (NinePatch ninePatch  , float _width , float _height)
{
	texture = ninePatch.getTexture();
	
	patch = ninePatch;
	setWidthAndHeight(_width, _height);
}
public NinePatchSprite (NinePatch ninePatch  , float x , float y , float _width , float _height)
{
	texture = ninePatch.getTexture();
	patch = ninePatch;
	this.x = x;
	this.y = y;
	setWidthAndHeight(_width, _height);

}
private NinePatch patch;
public float getWidth()
{
	return width;
}
public float getHeight()
{
	return height;
}
/**
 * Stays -1 until a layout with a patch runs, and commitTo refuses to draw while it is not
 * positive.
 */
int count = -1;
public void setWidthAndHeight ( float _width , float _height)
{
	width = _width;
	height = _height;
	// With no patch only the size is stored and the buffers stay empty.
	if (patch == null) return;
	patch.setPosition(0, 0, width, height);
	// each patch rect takes 8 floats: 4 for position, 4 for texture coordinates
	float arr [] = patch.getVertices();
	// For example, an array of 72 floats gives 9 rects and buffers of 72 floats each.
	int n = arr.length / 8;
	// Buffers are only reallocated when they grow; a smaller layout reuses the larger buffers and
	// count limits what is drawn.
	if ( vertexBuffer == null || bufferLength < n)
	{
		int buffer_size = n*4*2;
		vertexBuffer = Util.createFloatBuffer ( buffer_size );
		texcoordBuffer = Util.createFloatBuffer ( buffer_size );
		bufferLength = n;
	}
	count = n;
	
	for ( int i = 0 ; i < count ; i ++ )
	{
		int j = i*8;
		// Rect i starts at float 8*i in both buffers, so each corner's position and texture
		// coordinate stay at matching offsets.
		Util.writeRect2D (texcoordBuffer , 4*2*i , arr[j+4]  , arr[j+5]  , arr[j+6] ,  arr[j+7] );
		Util.writeRect2D (vertexBuffer, 4*2*i , arr[j] , arr[j+1] , arr[j+2] , arr[j+3]);
	}
}
/**
 * 54 one-byte indices, exactly the 9*2*3 needed by a full batch; being shared and unsigned bytes,
 * larger counts are drawn by moving the array pointers per batch instead of raising the indices.
 */
static ByteBuffer indexBuffer = ByteBuffer.allocateDirect ( 18*3);
static public final int MAX_SINGLE_DRAW_COUNT = 9;

static {
	indexBuffer.order(ByteOrder.nativeOrder());
	// Filled once for the whole class, before any instance draws.
	Util.writeRectsIndexBuffer (indexBuffer , MAX_SINGLE_DRAW_COUNT);
}
private int bufferLength = 0;
public float angle = 0;
@Override
protected boolean commitTo(Engine engine, Object target) {
	// Returning false means nothing is captured into the target for this frame.
	if ( !isVisible() || count <= 0 ) return false;
	MatrixStack matrix = engine.getMatrixStack();
	matrix.push ();

	// Moves to the position, rotates, flips y, then shifts by half the size so the patch, laid out
	// from 0,0, ends up centred on x,y.
	matrix.top().pushTranslate2D(x, y );
	matrix.top().pushRotation2D(angle);
	matrix.top().pushScale2D(1f, -1f);
	matrix.top().pushTranslate2D(-width/2f, -height/2f);

	// The target must be a SpriteSnapshot; its matrix is allocated once and reused on later
	// commits.
	SpriteSnapshot snapshot = (SpriteSnapshot)target;
	if (snapshot.vertexMatrix == null )
		snapshot.vertexMatrix = new Matrix();
	matrix.top().copyTo(snapshot.vertexMatrix);
	
	// The snapshot keeps references to these buffers rather than copies.
	snapshot.vertexBuffer = vertexBuffer;
	snapshot.texcoordBuffer = texcoordBuffer;
	snapshot.red = red;
	snapshot.green = green;
	snapshot.blue = blue;
	snapshot.alpha = alpha;
	snapshot.texture = texture;
	snapshot.count = count;
	// Balances the push above so the engine's stack depth is unchanged.
	engine.getMatrixStack().pop();
	return true;
}

@Override
public void render(GL10 gl, Object target) {
	SpriteSnapshot snapshot = (SpriteSnapshot)target;
	gl.glLoadMatrixf(snapshot.vertexMatrix.getBuffer());

	gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	gl.glEnable(GL10.GL_TEXTURE_2D);
	gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	snapshot.texture.bind();
	gl.glTexParameterf(GL10.GL_TEXTURE_2D , GL10.GL_TEXTURE_MIN_FILTER , GL10.GL_NEAREST);
	gl.glTexParameterf(GL10.GL_TEXTURE_2D , GL10.GL_TEXTURE_MAG_FILTER , GL10.GL_NEAREST);

	
	// Colour is multiplied by alpha, so red 1 at alpha 0.5 is sent as 0.5.
	gl.glColor4f( snapshot.red*snapshot.alpha , snapshot.green*snapshot.alpha , snapshot.blue*snapshot.alpha , snapshot.alpha );
	gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

	// draw in batches of at most MAX_SINGLE_DRAW_COUNT rects, 5 = triangle strip
	int round = snapshot.count / MAX_SINGLE_DRAW_COUNT;
	int round_mod = snapshot.count % MAX_SINGLE_DRAW_COUNT;
	int i = 0;
	for ( ; i < round  ; i ++ )
	{
		gl.glVertexPointerV ( 2, GL10.GL_FLOAT , 0 , snapshot.vertexBuffer , i*MAX_SINGLE_DRAW_COUNT*4*2*32 / 8 );
		gl.glTexCoordPointerV ( 2, GL10.GL_FLOAT , 0 , snapshot.texcoordBuffer , i*MAX_SINGLE_DRAW_COUNT*4*2*32 / 8 );
		// Each rect takes 6 indices, so a full batch draws 54.
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, MAX_SINGLE_DRAW_COUNT*2*3, GL10.GL_UNSIGNED_BYTE, indexBuffer);
	}
	if ( round_mod > 0 )
	{
		gl.glVertexPointerV ( 2, GL10.GL_FLOAT , 0 , snapshot.vertexBuffer , i*MAX_SINGLE_DRAW_COUNT*4*2*32 /8 );
		gl.glTexCoordPointerV ( 2, GL10.GL_FLOAT , 0 , snapshot.texcoordBuffer , i*MAX_SINGLE_DRAW_COUNT*4*2*32 /8 );
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, round_mod*2*3, GL10.GL_UNSIGNED_BYTE, indexBuffer);
	}

}
@Override
public void render(GL20 gl, Object target) {
	SpriteSnapshot snapshot = (SpriteSnapshot)target;
	
	checkProgram ( gl );
	SpriteShaderProgram program = spriteShaderProgramWithTexture;

	program.use(gl);

	
	program.setUniformTexture ( snapshot.texture );
	// A snapshot without a matrix is drawn with the identity matrix.
	if ( snapshot.vertexMatrix != null)
		program.setUniformVertexMatrix(snapshot.vertexMatrix);
	else
		program.setUniformVertexMatrix(Matrix.IdentityMatrix);
	program.setUniformColor ( snapshot.red*snapshot.alpha , snapshot.green*snapshot.alpha , snapshot.blue*snapshot.alpha , snapshot.alpha );
	
	int round = snapshot.count / MAX_SINGLE_DRAW_COUNT;
	int round_mod = snapshot.count % MAX_SINGLE_DRAW_COUNT;
	int i = 0;
	// attribute 0 is the position, attribute 1 the texture coordinate
	gl.glEnableVertexAttribArray(program.getAttribLocation(0));
	gl.glEnableVertexAttribArray(program.getAttribLocation(1));

	// Same batching and byte offsets as the GL10 overload, through attribute pointers instead of
	// client arrays.
	for ( ; i < round  ; i ++ )
	{
		gl.glVertexAttribPointerV ( program.getAttribLocation(0) , 2, GL10.GL_FLOAT ,false , 0 , snapshot.vertexBuffer , i*MAX_SINGLE_DRAW_COUNT*4*2*32 / 8 );
		gl.glVertexAttribPointerV ( program.getAttribLocation(1) , 2, GL10.GL_FLOAT ,false, 0 , snapshot.texcoordBuffer , i*MAX_SINGLE_DRAW_COUNT*4*2*32 / 8 );
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, MAX_SINGLE_DRAW_COUNT*2*3, GL10.GL_UNSIGNED_BYTE, indexBuffer);
	}
	if ( round_mod > 0 )
	{
		gl.glVertexAttribPointerV (program.getAttribLocation(0) , 2, GL10.GL_FLOAT, false ,0 , snapshot.vertexBuffer , i*MAX_SINGLE_DRAW_COUNT*4*2*32 /8 );
		gl.glVertexAttribPointerV (program.getAttribLocation(1) , 2, GL10.GL_FLOAT, false ,0 , snapshot.texcoordBuffer , i*MAX_SINGLE_DRAW_COUNT*4*2*32 /8 );
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, round_mod*2*3, GL10.GL_UNSIGNED_BYTE, indexBuffer);
	}
}


}
