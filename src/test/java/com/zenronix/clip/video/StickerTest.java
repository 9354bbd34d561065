/*
 * Drives stickers on the 320×240 photo layout. Art stickers chosen from the lists are added, then
 * selected by tap, moved, scaled, rotated and deleted by drags and taps on their corner controls.
 * Colourable art is recoloured through its edit control. Typed text becomes a sticker that reopens
 * for editing on a second tap. The layout holds two children before any sticker, and stickers are
 * appended after them.
 */
package com.zenronix.clip.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenronix.clip.video.adapter.ColorAdapter;
import com.zenronix.clip.video.widget.StickerView;

import org.junit.Before;
import org.junit.Test;

public class StickerTest extends EditorTestBase {
    ViewGroup photo;

    @Before
    public void open() throws Exception {
        start(photo(800, 600));
        photo = view(R.id.rlphoto);
    }

    StickerView sticker(int index) {
        // Index 0 is the last child, the newest and topmost sticker; index 1 is the one added
        // before it.
        return (StickerView) photo.getChildAt(photo.getChildCount() - 1 - index);
    }

    @Test
    public void artStickersAreAddedMovedScaledTurnedAndDeleted() {
        click(R.id.icsticker);
        assertEquals(2, items(R.id.rvselect).getChildCount());
        clickItem(R.id.rvselect, 0);
        StickerView first = sticker(0);
        assertFalse(first.isColorable());
        // The first art is placed as a 160-pixel square centred on (160, 120), the middle of the
        // layout.
        assertEquals(new RectF(80, 40, 240, 200), first.getContentRect());
        click(R.id.icwoman);
        clickItem(R.id.rvselect, 1);
        StickerView second = sticker(0);
        // Two base children plus two stickers.
        assertEquals(4, photo.getChildCount());
        assertTrue(second.isColorable());

        // The topmost sticker under a tap is the one selected.
        tap(photo, 160, 120);
        // Selection shows as focusability, and only the sticker under the tap gains it.
        assertTrue(second.isFocusable());
        assertFalse(first.isFocusable());
        drag(photo, 160, 120, 180, 130);
        // A drag of (+20, +10) moves the selected rect by the same amount, from 80,40 to 100,50,
        // and leaves the first sticker where it was.
        assertEquals(new RectF(100, 50, 260, 210), second.getContentRect());
        assertEquals(new RectF(80, 40, 240, 200), first.getContentRect());
        // Scale control (bottom right) dragged towards the centre: three quarters.
        drag(photo, 260, 210, 240, 190);
        // The centre is (180, 130). The corner's distance from it goes from √(80²+80²) = 113.1 to
        // √(60²+60²) = 84.85, a ratio of 0.75, so 160 × 0.75 = 120.
        assertEquals(120, second.getContentRect().width(), 0.5);
        // Rotate control (top right) turned 45 degrees about the centre.
        drag(photo, 240, 70, 180 + 84.85f, 130);
        // getContentRect is expected to give the axis-aligned bounds: a 120 square turned 45° is
        // 120 × √2 = 169.7 wide.
        assertEquals(169.7, second.getContentRect().width(), 0.5);

        // (5, 230) lies outside the turned sticker's bounds of about 95..265 by 45..215, so the
        // tap clears the selection.
        tap(photo, 5, 230);
        assertFalse(second.isFocusable());
        tap(photo, 180, 130);
        assertTrue(second.isFocusable());
        // Delete control: the top left corner, turned to straight above the centre.
        tap(photo, 180, 130 - 84.85f);
        // Deleting removes the sticker's view and leaves the first sticker topmost.
        assertEquals(3, photo.getChildCount());
        assertSame(first, sticker(0));
    }

    @Test
    public void editControlOfColourableArtRecoloursIt() {
        click(R.id.icsticker);
        clickItem(R.id.rvselect, 0);
        click(R.id.icother);
        clickItem(R.id.rvselect, 0);
        StickerView sticker = sticker(0);
        tap(photo, 160, 120);
        // Moved up and right, its edit control (bottom left) lies over the art beneath it.
        drag(photo, 160, 120, 180, 100);
        // After the (+20, −20) move, this is expected to hit the bottom-left edit control, not
        // select the art beneath it.
        tap(photo, 100, 180);
        assertTrue(sticker.isFocusable());
        // Using the edit control keeps the sticker on top and swaps the list to colours.
        assertSame(sticker, sticker(0));
        assertTrue(((RecyclerView) view(R.id.rvselect)).getAdapter() instanceof ColorAdapter);

        clickItem(R.id.rvselect, 17);
        Bitmap drawn = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        // Only the sticker is drawn onto a blank layout-sized bitmap, so the centre pixel shows
        // its new colour alone.
        sticker.draw(new Canvas(drawn));
        int pixel = drawn.getPixel(160, 120);
        assertTrue(Color.red(pixel) > 180 && Color.green(pixel) < 20);
    }

    @Test
    public void typedTextBecomesAStickerThatEditsInPlace() {
        click(R.id.ictext);
        assertTrue(view(R.id.rltext).isShown());
        TextView preview = view(R.id.afltext);
        ((EditText) view(R.id.edtext)).setText("Hello");
        // The preview follows the typed text as it changes.
        assertEquals("Hello", preview.getText().toString());
        click(R.id.ivchangefont);
        clickItem(R.id.rvtext, 1);
        click(R.id.ivchangecolor);
        clickItem(R.id.rvtext, 17);
        // Colour entry 17 of the text list is expected to be #e60012.
        assertEquals(Color.parseColor("#e60012"), preview.getCurrentTextColor());
        click(R.id.ivalign);
        // One press of the align button gives left gravity, which the sticker later stores as
        // align 2.
        assertEquals(Gravity.LEFT, preview.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        click(R.id.ivcircle);
        // The circle option shows as a 1.6 shadow radius on the preview and is stored as circle 1.
        assertEquals(1.6f, preview.getShadowRadius(), 0.01);

        menu(R.id.menu_crop);
        // Confirming hides the panel and adds one text sticker to the two base children.
        assertFalse(view(R.id.rltext).isShown());
        assertEquals(3, photo.getChildCount());
        StickerView sticker = sticker(0);
        assertEquals("Hello", sticker.getText());
        assertEquals("#e60012", sticker.getColor());
        assertEquals("fonts/Roboto-Light.ttf", sticker.getFont());
        assertEquals(2, sticker.getAlign());
        assertEquals(1, sticker.getCircle());

        click(R.id.ictext);
        menu(R.id.menu_crop);
        // Opening the panel again and confirming adds no second sticker.
        assertEquals(3, photo.getChildCount());

        tap(photo, 160, 120);
        // The first tap selects the text sticker and the second tap opens it for editing with its
        // saved text and colour.
        tap(photo, 160, 120);
        assertTrue(view(R.id.rltext).isShown());
        assertEquals("Hello", ((EditText) view(R.id.edtext)).getText().toString());
        assertEquals(Color.parseColor("#e60012"), preview.getCurrentTextColor());
        ((EditText) view(R.id.edtext)).setText("Bye");
        menu(R.id.menu_crop);
        assertEquals(3, photo.getChildCount());
        // Editing changes the same sticker object instead of adding a new one.
        assertEquals("Bye", sticker.getText());
        // The longer text keeps the sticker centred near x = 160.
        assertEquals(160, sticker.getContentRect().centerX(), 1);
    }
}
