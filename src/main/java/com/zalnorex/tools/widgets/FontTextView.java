/*
 * Extends TextView so layout XML can choose a font file from assets, a rotation angle and a pivot
 * keyword. setAttributes, called by both attribute constructors, loads the font and records the
 * angle and pivot. onFinishInflate sets the typeface again. The first onDraw after each size
 * change resolves the keyword to pixel coordinates and rotates the canvas around them before the
 * text draws.
 */
package com.zalnorex.tools.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalnorex.tools.utils.LogPlus;

public class FontTextView extends TextView {

    public static final String         PARAM_FONT_NAME              = "name";
    public static final String         PARAM_FONT_ROTATION          = "angle";
    public static final String         PARAM_FONT_PIVOT             = "pivot";
    /**
     * All three attributes are looked up under this URI, so XML must use a prefix declared with
     * it.
     */
    public static final String         NAMESPACE                    = "http://schemas.android.com/apk/gen/com.zalnorex.widgets";

    private Typeface                   font;
    private String                     font_name;

    private int                        mAngle;
    private String                     mPivotValue;

    /**
     * -1 in both fields means the pivot still needs computing from the current size.
     */
    private int                        mPivotx                      = -1,
            mPivoty = -1;

    /**
     * This constructor skips attribute parsing, leaving angle 0, no pivot keyword and the
     * inherited typeface.
     */
    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttributes(attrs);
    }

    /**
     * setFont runs before the angle is parsed; a non-numeric angle throws NumberFormatException
     * and stops the constructor there.
     */
    private void setAttributes(AttributeSet attrs) {
        setFont(attrs.getAttributeValue(NAMESPACE, PARAM_FONT_NAME));
        setAngle(attrs.getAttributeValue(NAMESPACE, PARAM_FONT_ROTATION));
        setPivot(attrs.getAttributeValue(NAMESPACE, PARAM_FONT_PIVOT));
    }

    /**
     * If the first load left font null, getFont tries again by name before the superclass finishes
     * inflation.
     */
    @Override
    protected void onFinishInflate() {
        if (getFont() != null) {
            setTypeface(getFont());
        }

        super.onFinishInflate();
    }

    private void setAngle(String attributeValue) {
        if (attributeValue != null) {
            mAngle = Integer.parseInt(attributeValue);
        }
    }

    private void setPivot(String attributeValue) {
        mPivotValue = attributeValue;
    }

    /**
     * Retries setFont with the stored name each time font is null; in edit mode or after a failed
     * load the result is still null.
     */
    public Typeface getFont() {
        if (font == null) {
            setFont(font_name);
        }

        return font;
    }

    /**
     * The name is saved first so later getFont calls can retry it. Edit mode skips asset access. A
     * failed load is logged, and any earlier font stays.
     */
    public void setFont(String font_name) {
        try {
            this.font_name = font_name;
            if (!isInEditMode()) {
                font = Typeface.createFromAsset(getResources().getAssets(), font_name);
                setTypeface(font);
            }
        } catch (RuntimeException e) {
            LogPlus.w("FontTextView.setFont : " + font_name + " missing");
        }
    }

    @Deprecated
    public void setFont(Typeface font) {
        this.font_name = "unknown";
        this.font = font;
        setTypeface(font);
    }

    public String getFontName() {
        return this.font_name;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The next draw recomputes the pivot for the new width and height.
        mPivotx = mPivoty = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // resolve the pivot once per size, centered unless the pivot attribute says otherwise
        if (mPivotx == -1 && mPivoty == -1) {
            // Centered by default: a 120 x 33 view gives (60, 16) after integer division.
            mPivotx = getWidth() / 2;
            mPivoty = getHeight() / 2;

            // Comparison ignores case; an unknown keyword keeps the center. Far-edge keywords use
            // the full width or height.
            if (mPivotValue != null) {
                if (mPivotValue.equalsIgnoreCase("top")) {
                    mPivotx = getWidth() / 2;
                    mPivoty = 0;
                } else if (mPivotValue.equalsIgnoreCase("left")) {
                    mPivotx = 0;
                    mPivoty = getHeight() / 2;
                } else if (mPivotValue.equalsIgnoreCase("right")) {
                    mPivotx = getWidth();
                    mPivoty = getHeight() / 2;
                } else if (mPivotValue.equalsIgnoreCase("bottom")) {
                    mPivotx = getWidth() / 2;
                    mPivoty = getHeight();
                } else if (mPivotValue.equalsIgnoreCase("top_left")) {
                    mPivotx = 0;
                    mPivoty = 0;
                } else if (mPivotValue.equalsIgnoreCase("top_right")) {
                    mPivotx = getWidth();
                    mPivoty = 0;
                } else if (mPivotValue.equalsIgnoreCase("bottom_left")) {
                    mPivotx = 0;
                    mPivoty = getHeight();
                } else if (mPivotValue.equalsIgnoreCase("bottom_right")) {
                    mPivotx = getWidth();
                    mPivoty = getHeight();
                }
            }
        }

        // The rotation must precede super.onDraw so that all of the text's drawing is turned by
        // mAngle degrees.
        canvas.rotate(mAngle, mPivotx, mPivoty);
        super.onDraw(canvas);
    }
}
