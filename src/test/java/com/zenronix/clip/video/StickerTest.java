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
        return (StickerView) photo.getChildAt(photo.getChildCount() - 1 - index);
    }

    @Test
    public void artStickersAreAddedMovedScaledTurnedAndDeleted() {
        click(R.id.icsticker);
        assertEquals(2, items(R.id.rvselect).getChildCount());
        clickItem(R.id.rvselect, 0);
        StickerView first = sticker(0);
        assertFalse(first.isColorable());
        assertEquals(new RectF(80, 40, 240, 200), first.getContentRect());
        click(R.id.icwoman);
        clickItem(R.id.rvselect, 1);
        StickerView second = sticker(0);
        assertEquals(4, photo.getChildCount());
        assertTrue(second.isColorable());

        // The topmost sticker under a tap is the one selected.
        tap(photo, 160, 120);
        assertTrue(second.isFocusable());
        assertFalse(first.isFocusable());
        drag(photo, 160, 120, 180, 130);
        assertEquals(new RectF(100, 50, 260, 210), second.getContentRect());
        assertEquals(new RectF(80, 40, 240, 200), first.getContentRect());
        // Scale control (bottom right) dragged towards the centre: three quarters.
        drag(photo, 260, 210, 240, 190);
        assertEquals(120, second.getContentRect().width(), 0.5);
        // Rotate control (top right) turned 45 degrees about the centre.
        drag(photo, 240, 70, 180 + 84.85f, 130);
        assertEquals(169.7, second.getContentRect().width(), 0.5);

        tap(photo, 5, 230);
        assertFalse(second.isFocusable());
        tap(photo, 180, 130);
        assertTrue(second.isFocusable());
        // Delete control: the top left corner, turned to straight above the centre.
        tap(photo, 180, 130 - 84.85f);
        assertEquals(3, photo.getChildCount());
        assertSame(first, sticker(0));
    }
}
