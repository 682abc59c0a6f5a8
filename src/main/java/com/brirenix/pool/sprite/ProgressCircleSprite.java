/*
 * Draws a texture region as a rectangle with a pie-shaped sector cut away, turning a progress
 * percentage into a whole-degree sweep angle so the visible part shrinks as progress grows.
 * setTextureRegion caches the region's texture-space centre and half spans and the half size on
 * screen. setProgress and the other setters only store a value and flag a recommit. When the
 * engine calls commitTo, updateBuffer rebuilds the vertex and texture-coordinate arrays for the
 * current angle, setVerticeTexCoord copies them into the byte buffers, and the snapshot is pointed
 * at those buffers to draw them as one triangle strip.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

/**
 * The sweep starts at the midpoint of the y - half-height edge (the side getTop reports) and moves
 * toward +x. It reaches a corner or an edge midpoint every 45 degrees: the right-top corner at 45,
 * the right-edge midpoint at 90, the right-bottom corner at 135, the bottom midpoint at 180, and
 * so on back to the start at 360. What is drawn is the part of the rectangle the sweep has not yet
 * passed.
 */
public class ProgressCircleSprite extends SpriteBase {

    //顶点坐标
    public ByteBuffer vertexBuffer = Util.createFloatBuffer(10 * 4);
    //纹理坐标
    protected ByteBuffer texcoordBuffer = Util.createFloatBuffer(10 * 4);

    /**
     * Set from the region's source size by setTextureRegion, then from the image size in the
     * Texture constructor, or by the size setters. getLeft and getTop use them to centre the
     * sprite on x, y.
     */
    protected float width;
    protected float height;
    /**
     * Once the angle leaves the range -360 to 720, rotate folds it back into [0, 360).
     */
    protected float angle = 0;

    /**
     * Midpoint of the region's U..U2 and V..V2 ranges; every vertex placed at the sprite position
     * x, y samples here.
     */
    protected float region_center_u;
    protected float region_center_v;
    /**
     * Half the region's span in texture space, so a vertex at x ± region_hwidth samples
     * region_center_u ± this amount, and likewise for v.
     */
    protected float region_u_hwidth;
    protected float region_v_hheight;
    /**
     * Half extents on screen that updateBuffer draws with; only setTextureRegion sets them, from
     * width and height as they are at that moment.
     */
    protected float region_hwidth;
    protected float region_hheight;

    /**
     * 100 means a full turn; updateBuffer converts this to degrees.
     */
    protected float percent;
    /**
     * Room for 20 x, y pairs; the widest branch of updateBuffer fills 16 of them.
     */
    protected float vertices[] = new float[20 * 2];
    protected float texcoords[] = new float[20 * 2];

    /**
     * setTexture wraps the texture in a new region, which fills the half extents, and width and
     * height are then reset to the image size. With a null texture nothing is set, and commitTo
     * keeps returning false.
     */
    public ProgressCircleSprite(Texture texture){
        setTexture(texture);
        if(texture!=null){
            this.width = texture.getImageWidth();
            this.height = texture.getImageHeight();
        }
    }
    /**
     * A null region matches the initial null, so setTextureRegion does nothing and the half
     * extents stay zero.
     */
    public ProgressCircleSprite(TextureRegion textureRegion){
        setTextureRegion(textureRegion);
        if(textureRegion!=null){
            this.width = textureRegion.getRegionSrcWidth();
            this.height = textureRegion.getRegionSrcHeight();
        }
    }
    protected TextureRegion texture_region;
    /**
     * Runs only when a different region object is passed; passing the current one again neither
     * recomputes nor flags a recommit.
     */
    public void setTextureRegion(TextureRegion texture_region) {
        if (this.texture_region != texture_region) {
            this.texture_region = texture_region;
            if (this.texture_region != null) {
                this.width = this.texture_region.getRegionSrcWidth();
                this.height = this.texture_region.getRegionSrcHeight();
                //中心点
                region_center_u = (this.texture_region.getU() + this.texture_region.getU2()) / 2;
                region_center_v = (this.texture_region.getV() + this.texture_region.getV2()) / 2;
                //宽高的一半
                region_u_hwidth = (this.texture_region.getU2() - this.texture_region.getU()) / 2;
                region_v_hheight = (this.texture_region.getV2() - this.texture_region.getV()) / 2;

                region_hwidth = this.width/2;
                region_hheight = this.height/2;
            }
            setNeedRecommit();
        }
    }

    /**
     * index counts vertices. Both arrays get the pair at index * 2, so a vertex's position and
     * texture coordinate stay in step. Strip order comes from the indices alone, so callers may
     * set them in any order.
     */
    private void setVertices(int index,float x,float y,float tu,float tv){
        int pos = index * 2;
        vertices[pos+0] = x;
        vertices[pos+1] = y;
        texcoords[pos+0]=tu;
        texcoords[pos+1]=tv;
    }
    /**
     * limit is a count of floats, not vertices. The put goes through a float view, which leaves
     * the byte buffer's position alone, so position and limit (in bytes) are set by hand afterwards.
     */
    private void setVerticeTexCoord(int limit){
        vertexBuffer.clear();
        vertexBuffer.asFloatBuffer().put(vertices,0,limit);
        vertexBuffer.position(0);
        vertexBuffer.limit(limit * 4);
        texcoordBuffer.clear();
        texcoordBuffer.asFloatBuffer().put(texcoords,0,limit);
        texcoordBuffer.position(0);
        texcoordBuffer.limit(limit * 4);
    }
    /**
     * The geometry is not rebuilt here but inside commitTo, and percent is not clamped.
     */
    public void setProgress(float percent){
        this.percent = percent;
        setNeedRecommit();
    }
    //根据进度换算出的角度，生成扇形区域的顶点与纹理坐标
    void updateBuffer(){
        // The int cast truncates, so the sweep moves in whole degrees: percent 12.4 gives 44.64,
        // hence 44 and the last branch. Each branch below handles one 45-degree span, tested from
        // the largest down.
        int degree = (int)(this.percent/100.0f*360);

        // Only one triangle is left, from the centre to the top edge between x - del and x. del =
        // tan(360 - degree) * region_hheight is where the sweep line meets that edge, capped at
        // the corner. For degree 330 on a 100 by 100 region, del is about 28.9 and sti_v about
        // 0.577, which scales the u offset the same way. At 360, del is 0 and the triangle has no
        // area.
        if(degree>=315){
            float del = MathUtil.tan(360-degree)*region_hheight;
            if(del>region_hwidth)del=region_hwidth;
            float sti_v = del/region_hwidth;

            // Vertex 3 repeats the centre, so the group is four vertices long, like every group in
            // the other branches.
            setVertices(0,x,y,region_center_u,region_center_v);

            setVertices(1,x-del,y-region_hheight,region_center_u-region_u_hwidth*sti_v,region_center_v-region_v_hheight);
            setVertices(2,x,y-region_hheight,region_center_u,region_center_v-region_v_hheight);

            setVertices(3,x,y,region_center_u,region_center_v);
            setVerticeTexCoord(4*2);
        }else if(degree>270){
            float del = 0;

            setVertices(0,x,y,region_center_u,region_center_v);

            setVertices(2,x,y-region_hheight,region_center_u,region_center_v-region_v_hheight);
            setVertices(1,x-region_hwidth,y-region_hheight,region_center_u-region_u_hwidth,region_center_v-region_v_hheight);
            setVertices(3,x,y,region_center_u,region_center_v);

            // sin over cos is tan(degree - 270), so del is how far above y the sweep line meets
            // the left edge: 300 degrees with region_hwidth 50 gives about 28.9.
            del = MathUtil.sin(degree-270)/MathUtil.cos(degree-270)*region_hwidth;
            if(del>region_hheight)del=region_hheight;
            float sti_v = del/region_hheight;

            setVertices(4,x,y,region_center_u,region_center_v);

            setVertices(6,x-region_hwidth,y-region_hheight,region_center_u-region_u_hwidth,region_center_v-region_v_hheight);
            setVertices(5,x-region_hwidth,y-del,region_center_u-region_u_hwidth,region_center_v-region_v_hheight*sti_v);

            setVertices(7,x,y,region_center_u,region_center_v);

            setVerticeTexCoord(4*4);
        }else if(degree>225){
            float del = 0;

            setVertices(0,x,y,region_center_u,region_center_v);

            setVertices(3,x,y-region_hheight,region_center_u,region_center_v-region_v_hheight);
            setVertices(2,x-region_hwidth,y-region_hheight,region_center_u-region_u_hwidth,region_center_v-region_v_hheight);
            setVertices(1,x-region_hwidth,y,region_center_u-region_u_hwidth,region_center_v);

            del = MathUtil.sin(270-degree)/MathUtil.cos(270-degree)*region_hwidth;
            if(del>region_hheight)del = region_hheight;
            float sti_v = del/region_hheight;

            setVertices(4,x,y,region_center_u,region_center_v);

            setVertices(6,x-region_hwidth,y,region_center_u-region_u_hwidth,region_center_v);
            setVertices(5,x-region_hwidth,y+del,region_center_u-region_u_hwidth,region_center_v+region_v_hheight*sti_v);

            setVertices(7,x,y,region_center_u,region_center_v);

            setVerticeTexCoord(4*4);
        }else if(degree>180){
            float del = 0;
            setVertices(0,x,y,region_center_u,region_center_v);

            setVertices(3,x,y-region_hheight,region_center_u,region_center_v-region_v_hheight);
            setVertices(2,x-region_hwidth,y-region_hheight,region_center_u-region_u_hwidth,region_center_v-region_v_hheight);
            setVertices(1,x-region_hwidth,y,region_center_u-region_u_hwidth,region_center_v);

            setVertices(4,x,y,region_center_u,region_center_v);

            setVertices(6,x-region_hwidth,y,region_center_u-region_u_hwidth,region_center_v);
            setVertices(5,x-region_hwidth,y+region_hheight,region_center_u-region_u_hwidth,region_center_v+region_v_hheight);

            setVertices(7,x,y,region_center_u,region_center_v);
            del = MathUtil.sin(degree-180)/MathUtil.cos(degree-180)*region_hheight;
            if(del>region_hwidth)del=region_hwidth;
            float sti_v = del/region_hwidth;

            setVertices(8,x,y,region_center_u,region_center_v);

            setVertices(10,x-region_hwidth,y+region_hheight,region_center_u-region_u_hwidth,region_center_v+region_v_hheight);
            setVertices(9,x-del,y+region_hheight,region_center_u-region_u_hwidth*sti_v,region_center_v+region_v_hheight);

            setVertices(11,x,y,region_center_u,region_center_v);

            setVerticeTexCoord(4*6);
        }else if(degree>135){
            float del = 0;

            setVertices(2,x,y+region_hheight,region_center_u,region_center_v+region_v_hheight);
            setVertices(3,x,y-region_hheight,region_center_u,region_center_v-region_v_hheight);
            setVertices(1,x-region_hwidth,y-region_hheight,region_center_u-region_u_hwidth,region_center_v-region_v_hheight);
            setVertices(0,x-region_hwidth,y+region_hheight,region_center_u-region_u_hwidth,region_center_v+region_v_hheight);

            del = MathUtil.sin(180-degree)/MathUtil.cos(180-degree)*region_hheight;
            if(del>region_hwidth)del=region_hwidth;
            float sti_v = del/region_hwidth;

            setVertices(5,x,y,region_center_u,region_center_v);
            setVertices(4,x,y+region_hheight,region_center_u,region_center_v+region_v_hheight);
            setVertices(6,x+del,y+region_hheight,region_center_u+region_u_hwidth*sti_v,region_center_v+region_v_hheight);
            setVertices(7,x,y,region_center_u,region_center_v);

            setVerticeTexCoord(4*4);
        }else if(degree>90){
            float del = 0;

            setVertices(2,x,y+region_hheight,region_center_u,region_center_v+region_v_hheight);
            setVertices(3,x,y-region_hheight,region_center_u,region_center_v-region_v_hheight);
            setVertices(1,x-region_hwidth,y-region_hheight,region_center_u-region_u_hwidth,region_center_v-region_v_hheight);
            setVertices(0,x-region_hwidth,y+region_hheight,region_center_u-region_u_hwidth,region_center_v+region_v_hheight);

            setVertices(5,x,y,region_center_u,region_center_v);
            setVertices(4,x,y+region_hheight,region_center_u,region_center_v+region_v_hheight);
            setVertices(6,x+region_hwidth,y+region_hheight,region_center_u+region_u_hwidth,region_center_v+region_v_hheight);
            setVertices(7,x,y,region_center_u,region_center_v);

            del = MathUtil.sin(degree-90)/MathUtil.cos(degree-90)*region_hwidth;
            if(del>region_hheight)del=region_hheight;
            float sti_v = del/region_hheight;

            setVertices(9,x,y,region_center_u,region_center_v);

            setVertices(8,x+region_hwidth,y+region_hheight,region_center_u+region_u_hwidth,region_center_v+region_v_hheight);
            setVertices(10,x+region_hwidth,y+del,region_center_u+region_u_hwidth,region_center_v+region_v_hheight*sti_v);
            setVertices(11,x,y,region_center_u,region_center_v);

            setVerticeTexCoord(4*6);
        }else if(degree>45){
            float del = 0;

            setVertices(2,x,y+region_hheight,region_center_u,region_center_v+region_v_hheight);
            setVertices(3,x,y-region_hheight,region_center_u,region_center_v-region_v_hheight);
            setVertices(1,x-region_hwidth,y-region_hheight,region_center_u-region_u_hwidth,region_center_v-region_v_hheight);
            setVertices(0,x-region_hwidth,y+region_hheight,region_center_u-region_u_hwidth,region_center_v+region_v_hheight);

            setVertices(5,x,y,region_center_u,region_center_v);
            setVertices(4,x,y+region_hheight,region_center_u,region_center_v+region_v_hheight);
            setVertices(6,x+region_hwidth,y+region_hheight,region_center_u+region_u_hwidth,region_center_v+region_v_hheight);

            setVertices(7,x+region_hwidth,y,region_center_u+region_u_hwidth,region_center_v);

            del = (MathUtil.tan(90-degree))*region_hwidth;
            if(del>region_hheight)del=region_hheight;
            float sti_v = del/region_hheight;

            setVertices(9,x,y,region_center_u,region_center_v);

            setVertices(8,x+region_hwidth,y,region_center_u+region_u_hwidth,region_center_v);
            setVertices(10,x+region_hwidth,y-del,region_center_u+region_u_hwidth,region_center_v-region_v_hheight*sti_v);

            setVertices(11,x,y,region_center_u,region_center_v);
            setVerticeTexCoord(4*6);
        }else{
            float del = 0;

            setVertices(2,x,y+region_hheight,region_center_u,region_center_v+region_v_hheight);
            setVertices(3,x,y-region_hheight,region_center_u,region_center_v-region_v_hheight);
            setVertices(1,x-region_hwidth,y-region_hheight,region_center_u-region_u_hwidth,region_center_v-region_v_hheight);
            setVertices(0,x-region_hwidth,y+region_hheight,region_center_u-region_u_hwidth,region_center_v+region_v_hheight);

            setVertices(5,x,y,region_center_u,region_center_v);
            setVertices(4,x,y+region_hheight,region_center_u,region_center_v+region_v_hheight);
            setVertices(6,x+region_hwidth,y+region_hheight,region_center_u+region_u_hwidth,region_center_v+region_v_hheight);

            setVertices(7,x+region_hwidth,y,region_center_u+region_u_hwidth,region_center_v);

            setVertices(9,x,y,region_center_u,region_center_v);

            setVertices(8,x+region_hwidth,y,region_center_u+region_u_hwidth,region_center_v);
            setVertices(10,x+region_hwidth,y-region_hheight,region_center_u+region_u_hwidth,region_center_v-region_v_hheight);

            setVertices(11,x,y,region_center_u,region_center_v);

            del = MathUtil.sin(degree)/MathUtil.cos(degree)*region_hheight;
            if(del>region_hwidth)del=region_hwidth;
            float sti_v = del/region_hwidth;

            setVertices(12,x,y,region_center_u,region_center_v);

            setVertices(14,x+region_hwidth,y-region_hheight,region_center_u+region_u_hwidth,region_center_v-region_v_hheight);
            setVertices(13,x+del,y-region_hheight,region_center_u+region_u_hwidth*sti_v,region_center_v-region_v_hheight);

            setVertices(15,x,y,region_center_u,region_center_v);
            setVerticeTexCoord(4*8);
        }
    }
    /**
     * A null texture clears the region without flagging a recommit. A non-null texture always
     * yields a new region object, so setTextureRegion's identity check passes and the half extents
     * are recomputed.
     */
    public void setTexture(Texture texture){
        if(texture==null){
            texture_region = null;
        }else{
            setTextureRegion(new TextureRegion(texture));
        }
    }

    @Override
    protected boolean commitTo(Engine engine, Object snapshot_ptr) {
        // Returns false with no region or when off screen, and true both when the snapshot is
        // already current and after refilling it.
        if (this.texture_region != null && isOnScreen()) {
            SpriteBase.SpriteSnapshot snapshot = (SpriteBase.SpriteSnapshot) snapshot_ptr;
            if (!needRecommit(snapshot)) {
                return true;
            }
            // The geometry uses the current percent, x and y, so it must be rebuilt before the
            // buffers are handed over.
            updateBuffer();
            final MatrixStack matrixStack = engine.getMatrixStack();
            if (snapshot.vertexMatrix == null) {
                snapshot.vertexMatrix = new Matrix();
            }

            // The push and pop leave the engine's stack as found, while copyTo writes its top
            // matrix into the snapshot's own Matrix, which is reused across commits.
            matrixStack.push();
            matrixStack.top().copyTo(snapshot.vertexMatrix);
            matrixStack.pop();
            // The snapshot keeps references to this sprite's own buffers, not copies, so the next
            // updateBuffer rewrites what it points at.
            snapshot.vertexBuffer = vertexBuffer;
            snapshot.texcoordBuffer = texcoordBuffer;
            // All groups a branch writes are drawn as this single strip.
            snapshot.mode = GLCommon.GL_TRIANGLE_STRIP;
            snapshot.texture = this.texture_region.getTexture();
            snapshot.start = 0;
            // limit is in bytes, 8 per vertex (two floats), so shifting right by three gives the
            // vertex count. For example, the last branch's 4*8 = 32 floats (128 bytes) give 16
            // vertices.
            snapshot.count = vertexBuffer.limit()>>3;
            snapshot.red = this.red;
            snapshot.green = this.green;
            snapshot.blue = this.blue;
            snapshot.alpha = this.alpha;

            return true;
        }
        return false;
    }
    /**
     * Changes the size that getWidth, getLeft and getTop report; updateBuffer draws with the half
     * extents set in setTextureRegion.
     */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
        setNeedRecommit();
    }

    public void setWidth(float width) {
        this.width = width;
        setNeedRecommit();
    }

    public void setHeight(float height) {
        this.height = height;
        setNeedRecommit();
    }

    public void setAngle(float angle) {
        this.angle = angle;
        setNeedRecommit();
    }

    /**
     * The wrap subtracts whole turns: 730 gives floor(2.03) = 2 and becomes 10, while -370 gives
     * floor(-1.03) = -2 and becomes 350.
     */
    public void rotate(float angle) {
        this.angle += angle;
        if (this.angle > 720 | this.angle < -360) {
            this.angle -= (360 * Math.floor(this.angle / 360));
        }
        setNeedRecommit();
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * x, y is the centre, and the y - height / 2 edge is the one updateBuffer's sweep starts from.
     */
    public float getTop() {
        return y - (height / 2);
    }

    public float getLeft() {
        return x - (width / 2);
    }

    public Texture getTexture() {
        if (texture_region == null) {
            return null;
        }
        return texture_region.getTexture();
    }

    public float getAlpha() {
        return alpha;
    }

    public float getAngle() {
        return angle;
    }
}
