package com.zenronix.clip.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenronix.clip.video.R;

/**
 * A picture on the photo that moves, scales and rotates. It fills its parent and draws the
 * picture through its matrix. While it is focusable (selected) it shows a control at each corner
 * of the picture: delete top left, rotate top right, scale bottom right and, on a sticker that has
 * text or can be recoloured, edit bottom left. A text sticker also keeps the text, colour, font,
 * alignment and circle it was rendered with.
 */
public class StickerView extends View {
    /**
     * Corner numbers index icons, so they must follow the icons' order in the constructor.
     */
    private static final int CORNER_DELETE = 0;
    private static final int CORNER_ROTATE = 1;
    private static final int CORNER_SCALE = 2;
    private static final int CORNER_EDIT = 3;
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_SCALE = 2;
    private static final int TOUCH_ROTATE = 3;

    private final boolean colorable;
    private final Bitmap[] icons;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    /**
     * False until the picture has been put in the middle of a view that has a size.
     */
    private boolean placed;
    private boolean editing;
    /**
     * Empty means not a text sticker; the edit control depends on this.
     */
    private String text = "";
    private String color;
    private String font;
    private int align;
    private int circle;
    private int touchMode = TOUCH_NONE;
    private float lastX;
    /**
     * Where the last event was; moves, turns and scales are measured from it.
     */
    private float lastY;

    public StickerView(Context context, boolean colorable) {
        super(context);
        this.colorable = colorable;
        // In CORNER_ order: delete, rotate, scale, edit.
        icons = new Bitmap[]{
                BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete),
                BitmapFactory.decodeResource(getResources(), R.drawable.sticker_rotate),
                BitmapFactory.decodeResource(getResources(), R.drawable.sticker_scale),
                BitmapFactory.decodeResource(getResources(), R.drawable.sticker_edit)};
    }

    /**
     * A new picture is placed at its own size in the middle of the view, once the view has a
     * size. A replacing one keeps the old one's centre, scale and angle.
     */
    public void setBitmap(Bitmap bitmap, boolean isNew) {
        if (isNew) {
            this.bitmap = bitmap;
            placed = false;
            placeInMiddle();
        } else {
            // The old centre is taken through the same matrix before the picture changes, so only
            // a shift is needed and scale and angle stay.
            float[] oldCenter = getCenter();
            this.bitmap = bitmap;
            float[] newCenter = getCenter();
            matrix.postTranslate(oldCenter[0] - newCenter[0], oldCenter[1] - newCenter[1]);
        }
        invalidate();
    }

    private void placeInMiddle() {
        // With no size the middle is unknown; onSizeChanged calls back here once the view has one.
        if (!placed && getWidth() > 0) {
            // setTranslate drops any scale or turn; a 400x300 picture in a 1080x1920 view goes to
            // (340, 810).
            matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
            placed = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeInMiddle();
    }

    /** Recolours the picture: each of its shades is multiplied by the colour. */
    public void applyColor(int color) {
        // Multiplying keeps black black and makes white the given colour.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        invalidate();
    }

    public boolean isColorable() {
        return colorable;
    }

    /** The area the picture covers now, in the view's coordinates. */
    public RectF getContentRect() {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // mapRect gives the bounding box, so a turned picture's rectangle is larger than the
        // picture.
        matrix.mapRect(rect);
        return rect;
    }

    private float[] getCenter() {
        float[] center = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(center);
        return center;
    }

    /** The picture's corner, clockwise from the top left, as it stands now. */
    private float[] getCorner(int corner) {
        // x is the width for top right and bottom right; y is the height for bottom right and
        // bottom left.
        float[] point = {corner == CORNER_ROTATE || corner == CORNER_SCALE ? bitmap.getWidth() : 0,
                corner == CORNER_SCALE || corner == CORNER_EDIT ? bitmap.getHeight() : 0};
        matrix.mapPoints(point);
        return point;
    }

    private boolean hasEditIcon() {
        return colorable || !text.equals("");
    }

    private boolean isInIcon(int corner, float x, float y) {
        float[] point = getCorner(corner);
        // The hit area is the icon's size centred on the corner, and nothing is hit unless the
        // sticker is selected.
        return isFocusable() && Math.abs(x - point[0]) <= icons[corner].getWidth() / 2f
                && Math.abs(y - point[1]) <= icons[corner].getHeight() / 2f;
    }

    public boolean isInDeleteIcon(float x, float y) {
        return isInIcon(CORNER_DELETE, x, y);
    }

    public boolean isInRotateIcon(float x, float y) {
        return isInIcon(CORNER_ROTATE, x, y);
    }

    public boolean isInScaleIcon(float x, float y) {
        return isInIcon(CORNER_SCALE, x, y);
    }

    public boolean isInEditIcon(float x, float y) {
        return hasEditIcon() && isInIcon(CORNER_EDIT, x, y);
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, paint);
        if (isFocusable()) {
            // The edit corner is last, so the loop stops before it when the sticker has no edit
            // control.
            for (int corner = CORNER_DELETE; corner <= (hasEditIcon() ? CORNER_EDIT : CORNER_SCALE); corner++) {
                float[] point = getCorner(corner);
                // Each icon is centred on its corner, so half of it lies outside the picture.
                canvas.drawBitmap(icons[corner], point[0] - icons[corner].getWidth() / 2f,
                        point[1] - icons[corner].getHeight() / 2f, null);
            }
        }
    }

    /**
     * While selected: the delete control removes the sticker, the rotate and scale controls turn
     * and scale the picture about its centre as they are dragged, and the picture itself moves.
     * A touch that hits none of them is left to the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Controls are checked before the picture, so a control lying over the picture wins.
            if (isInDeleteIcon(x, y)) {
                ((ViewGroup) getParent()).removeView(this);
                return true;
            } else if (isInRotateIcon(x, y)) {
                touchMode = TOUCH_ROTATE;
            } else if (isInScaleIcon(x, y)) {
                touchMode = TOUCH_SCALE;
            } else if (isFocusable() && getContentRect().contains(x, y)) {
                touchMode = TOUCH_MOVE;
            } else {
                touchMode = TOUCH_NONE;
                // Returning false on the down leaves the rest of this touch to the views below.
                return false;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Taken before this move's change, so scale and turn are about the picture's current
            // centre.
            float[] center = getCenter();
            if (touchMode == TOUCH_MOVE) {
                matrix.postTranslate(x - lastX, y - lastY);
            } else if (touchMode == TOUCH_SCALE) {
                // A ratio of distances from the centre: a finger 100px out dragged to 150px out
                // scales by 1.5.
                float scale = (float) (Math.hypot(x - center[0], y - center[1]) / Math.hypot(lastX - center[0], lastY - center[1]));
                matrix.postScale(scale, scale, center[0], center[1]);
            } else if (touchMode == TOUCH_ROTATE) {
                // The change in angle as seen from the centre; from straight right to straight
                // below turns 90 degrees clockwise, as y grows downward.
                double angle = Math.atan2(y - center[1], x - center[0]) - Math.atan2(lastY - center[1], lastX - center[0]);
                matrix.postRotate((float) Math.toDegrees(angle), center[0], center[1]);
            }
            invalidate();
        }
        // Kept on every event, the down included, so the next move measures from here.
        lastX = x;
        lastY = y;
        return true;
    }

    public void setEdit(boolean editing) {
        this.editing = editing;
    }

    public boolean isEditing() {
        return editing;
    }

    public String getText() {
        return text;
    }

    /**
     * Text that isn't empty gives the sticker the edit control.
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getCircle() {
        return circle;
    }

    public void setCircle(int circle) {
        this.circle = circle;
    }
}
