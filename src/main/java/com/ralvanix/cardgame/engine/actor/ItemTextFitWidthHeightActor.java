/*
 * Draws a single line of BitmapFont text fitted into an optional fixed width and height. calc
 * measures the text and derives a scale and offset per axis, and is rerun whenever the text or
 * font changes; draw then applies those on top of the item's own scale. Horizontally the text is
 * centered on x, while vertically it is offset up from y.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.engine.ItemObject;

public class ItemTextFitWidthHeightActor extends ItemObject{
    private BitmapFont bitmap_font;
    private CharSequence text;
    private float x_offset = 0.0f, y_offset= 0.0f;
    private float scale_x = 1.0f, scale_y = 1.0f;
    /**
     * When true, the given width (or height below) is a limit the text is shrunk to fit; when
     * false, that axis keeps scale 1.
     */
    private boolean width_settled = false;
    private boolean height_settled = false;

    public ItemTextFitWidthHeightActor(BitmapFont bitmap_font, CharSequence text,
                                       boolean  width_settled,float width ,
                                       boolean  height_settled , float height){

        this.width_settled = width_settled;
        this.height_settled = height_settled;
        this.width = width;
        this.height = height;
        this.bitmap_font = bitmap_font;
        this.text = text;
        calc();
    }

    public void setText(CharSequence text){
        this.text = text;
        calc();
    }

    public void setBitmapFont(BitmapFont bitmap_font){
        this.bitmap_font = bitmap_font;
        calc();
    }

    private void calc(){
        if (text == null || bitmap_font == null){
            return;
        }
        BitmapFont.TextBounds bound = bitmap_font.getBounds(text);
        if (width_settled){
            // Too wide: shrink to the width minus a 2-unit margin per side and start 2 units
            // inside the left edge of a box centered on x. Width 100 with text 150 wide gives
            // scale 96 / 150 = 0.64 and offset 2 - 50 = -48, so the text spans x - 48 to x + 48.
            if (width < bound.width) {  // 重新计算位置和Scale
                scale_x = (width - 4.0f) / bound.width;
                x_offset = 2.0f - width / 2.0f;
            }
            else {                     // 居中,唯一的Offset为负数
                scale_x = 1.0f;
                x_offset = (- bound.width) / 2.0f;
            }
        }
        else{  // 不管什么大小,居中画
            x_offset = (- bound.width) / 2.0f;
            scale_x = 1.0f;
        }

        if (height_settled){
            // Too tall: scale to the exact height with no offset; otherwise center vertically in
            // the box, so height 40 with text 30 tall gives y_offset 5.
            if (height < bound.height){
                scale_y = height / bound.height;
                y_offset = 0.0f;
            }
            else{
                scale_y = 1.0f;
                y_offset = (height - bound.height) / 2.0f;
            }
        }
        else{
            y_offset = 0.0f;
            scale_y = 1.0f;
        }
    }

    public CharSequence getText(){
        return this.text;
    }


    @Override
    public void draw(SpriteBatch batch, float parent_alpha){
        if (text != null && text != "" && bitmap_font != null) {
            bitmap_font.setColor(color.r, color.g, color.b, color.a * parent_alpha);
            // The font's scale is changed only when some scale differs from 1, and afterwards is
            // set back to 1, 1 so later users of the same font draw unscaled.
            if (scale_x == 1.0f && scale_y == 1.0f && scaleX == 1.0f && scaleY == 1.0f){
                bitmap_font.draw(batch, text, x + x_offset, y + y_offset);
            }
            else {
                bitmap_font.setScale(scale_x * scaleX, scale_y * scaleY);
                bitmap_font.draw(batch, text, x + x_offset, y + y_offset);
                bitmap_font.setScale(1.0f, 1.0f);
            }
        }
    }

    public Actor hit (float x, float y , boolean touchble){
        return null;
    }

    @Override
    public void render(SpriteBatch batch, float x , float y, float parent_alpha) {
        if (text != null && text != "" && bitmap_font != null) {
            bitmap_font.setColor(color.r, color.g, color.b, color.a * parent_alpha);
            if (scale_x == 1.0f && scale_y == 1.0f && scaleX == 1.0f && scaleY == 1.0f){
                bitmap_font.draw(batch, text, x_offset + x, y_offset + y);
            }
            else {
                bitmap_font.setScale(scale_x * scaleX, scale_y * scaleY);
                bitmap_font.draw(batch, text, x_offset + x, y_offset + y);
                bitmap_font.setScale(1.0f, 1.0f);
            }
        }
    }

}
