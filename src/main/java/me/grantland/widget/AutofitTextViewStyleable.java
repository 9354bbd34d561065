/*
 * Declares the attribute id array that styled-attribute lookups read for AutofitTextView, with a
 * constant giving each attribute's index in that array.
 */
package me.grantland.widget;

public final class AutofitTextViewStyleable {

    public static final int[] AutofitTextView;
    public static final int AutofitTextView_minTextSize          = 0;
    public static final int AutofitTextView_precision            = 1;
    public static final int AutofitTextView_sizeToFit            = 2;

    static {
        // The order here must match the index constants: minTextSize at 0, precision at 1 and
        // sizeToFit at 2.
        AutofitTextView = new int[]{
                R.attr.minTextSize,
                R.attr.precision,
                R.attr.sizeToFit
        };
    }
}
