/*
 * Draws a string as a row of sprites, one per character: each character's position in map_string
 * picks the sprite at that index, and characters not in map_string are skipped. calcWidthAndHeight
 * sets the size from the current text, sprites and map, and runs only on setText and setSprites,
 * so the size is 0 by 0 until text is set. With scaleX and scaleY at 1 the row is placed by the
 * alignment; with any other scale it is drawn centered on the position and scaled about that
 * center, and the alignment is not used.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.ralvanix.cardgame.engine.ItemObject;

// 利用Sprite数组来显示TEXT
public class ItemTextSpriteSequenceActor extends ItemObject {

    private Sprite[] sprites;
    private String map_string;
    /**
     * Extra space added after each drawn glyph; it is not counted in width, and changing it
     * recomputes nothing.
     */
    private float x_gap = 0.0f;
    private String text;
    private HAlignment alignment = HAlignment.LEFT;
    private Matrix4 local_matrix = new Matrix4();
    /**
     * temp_matrix holds a copy of the batch transform so it can be restored afterwards;
     * local_matrix is the scaled transform built from it.
     */
    private Matrix4 temp_matrix = new Matrix4() ;

    public ItemTextSpriteSequenceActor(Sprite[] sprites, String map_string){
        this.sprites = sprites;
        this.map_string = map_string;
    }

    public void setText(String text){
        this.text = text;
        calcWidthAndHeight();
    }

    public void setAlignment(HAlignment align){
        this.alignment = align;
    }

    public void setSprites(Sprite[] sps,String map_string){
        this.sprites = sps;
        this.map_string = map_string;
        calcWidthAndHeight();
    }

    public void setSprites(Sprite[] sps){
        this.sprites = sps;
        calcWidthAndHeight();
    }

    public void setGapX(float gap_x){
        this.x_gap = gap_x;
    }

    private void calcWidthAndHeight(){
        height = 0.0f;
        width = 0.0f;
        if (map_string == null || sprites == null ||text == null){
            return;
        }

        // Width is the sum of the mapped glyph widths and height the tallest one; for text 12 with
        // 20-wide, 30-tall glyphs this gives 40 by 30. A null sprite in the array adds nothing.
        for (int i = 0; i < text.length(); i++){
            char c = text.charAt(i);
            int sub = map_string.indexOf(c);
            // indexOf returns -1 for a character not in the map, which this check skips; the index
            // must also be valid in sprites.
            if (sub >= 0 && sub < map_string.length()){
                Sprite spr = sprites[sub];
                if (spr != null) {
                    width += spr.getWidth();
                    if (spr.getHeight() > height)
                        height = spr.getHeight();
                }
            }
        }
    }

    public void draw(SpriteBatch batch, float parent_alpha){

        if (text == null || sprites == null || map_string == null){
            return;
        }

        float rr = color.r * parent_alpha;
        float gg = color.g * parent_alpha;
        float bb = color.b * parent_alpha;
        float aa = color.a * parent_alpha;

        if (scaleX != 1.0f || scaleY != 1.0f){
            float x_offset = 0.0f,y_offset = 0.0f;
            // Copied by value because the batch returns its own matrix object, which
            // setTransformMatrix overwrites, so keeping only the reference would lose the original
            // transform.
            temp_matrix.set(batch.getTransformMatrix());

            local_matrix.set(temp_matrix);

            // 变化矩阵 , 坐标节点使用中点
            local_matrix.translate(x,y,0.0f);
            local_matrix.scale(scaleX,scaleY,0.0f);
            batch.setTransformMatrix(local_matrix);

            // Glyphs are laid out around the origin of the translated matrix, so the position is
            // the row's center and scaling grows the row about that point.
            x_offset = - width / 2.0f;
            y_offset = - height / 2.0f ;

            for (int i = 0; i < text.length(); i++){
                char c = text.charAt(i);
                int sub = map_string.indexOf(c);
                if (sub >= 0 && sub < map_string.length()){
                    if (sprites[sub] != null){
                        sprites[sub].setColor(rr,gg,bb,aa);
                        sprites[sub].setPosition(x_offset,y_offset);
                        sprites[sub].draw(batch);
                        // Advance past this glyph plus the gap; with gap 0 the glyphs touch edge
                        // to edge.
                        x_offset += sprites[sub].getWidth() + x_gap;
                    }
                }
            }

            // 返回原先的Matrix
            batch.setTransformMatrix(temp_matrix);
        }
        else{   // 矩阵没有发生变化，直接画, 由于左才右
            float x_offset = 0.0f , y_offset = 0.0f;
            // LEFT puts the row's bottom-left corner at the position, RIGHT its bottom-right
            // corner, and CENTER its center; a 40 by 30 row centered starts its first glyph at x -
            // 20, y - 15.
            if (alignment == HAlignment.RIGHT){
                x_offset = -width;
            }
            else if (alignment == HAlignment.CENTER){
                x_offset = - width / 2.0f;
                y_offset = - height / 2.0f;
            }


            for (int i = 0; i < text.length(); i++){
                char c = text.charAt(i);
                int sub = map_string.indexOf(c);

                if (sub >= 0 && sub < map_string.length()){
                    if (sprites[sub] != null){
                        sprites[sub].setColor(rr,gg,bb,aa);
                        sprites[sub].setPosition(x + x_offset,y + y_offset);

                        sprites[sub].draw(batch);
                        x_offset += sprites[sub].getWidth() + x_gap;
                    }
                }
            }
        }
    }


    @Override
    public void render(SpriteBatch batch, float x, float y, float parent_alpha){


        // Same two paths as draw, but using the given x and y in place of the item's position.
        if (text == null || sprites == null || map_string == null){
            return;
        }

        float rr = color.r * parent_alpha;
        float gg = color.g * parent_alpha;
        float bb = color.b * parent_alpha;
        float aa = color.a * parent_alpha;

        if (scaleX != 1.0f || scaleY != 1.0f){
            float x_offset = 0.0f,y_offset = 0.0f;
            temp_matrix.set(batch.getTransformMatrix());

            local_matrix.set(temp_matrix);

            // 变化矩阵 , 坐标节点使用中点
            local_matrix.translate(x,y,0.0f);
            local_matrix.scale(scaleX,scaleY,0.0f);
            batch.setTransformMatrix(local_matrix);

            x_offset = - width / 2.0f;
            y_offset = - height / 2.0f ;

            for (int i = 0; i < text.length(); i++){
                char c = text.charAt(i);
                int sub = map_string.indexOf(c);
                if (sub >= 0 && sub < map_string.length()){
                    if (sprites[sub] != null){
                        sprites[sub].setColor(rr,gg,bb,aa);
                        sprites[sub].setPosition(x_offset,y_offset);
                        sprites[sub].draw(batch);
                        x_offset += sprites[sub].getWidth() + x_gap;
                    }
                }
            }

            // 返回原先的Matrix
            batch.setTransformMatrix(temp_matrix);
        }
        else{   // 矩阵没有发生变化，直接画, 由于左才右
            float x_offset = 0.0f , y_offset = 0.0f;
            if (alignment == HAlignment.RIGHT){
                x_offset = -width;
            }
            else if (alignment == HAlignment.CENTER){
                x_offset = - width / 2.0f;
                y_offset = - height / 2.0f;
            }

            for (int i = 0; i < text.length(); i++){
                char c = text.charAt(i);
                int sub = map_string.indexOf(c);
                if (sub >= 0 && sub < map_string.length()){
                    if (sprites[sub] != null){
                        sprites[sub].setColor(rr,gg,bb,aa);
                        sprites[sub].setPosition(x + x_offset, y + y_offset);

                        sprites[sub].draw(batch);
                        x_offset += sprites[sub].getWidth() + x_gap;
                    }
                }
            }
        }
    }


}
