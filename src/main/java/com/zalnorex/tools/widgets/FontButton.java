/*
 * Adds an XML-selectable font asset, rotation angle and rotation pivot to a standard Button. The
 * attribute constructors read all three values, loading the font at once; onFinishInflate applies
 * it again. On the first draw after each size change, onDraw turns the pivot keyword into pixel
 * coordinates, then rotates the canvas around them before the button draws.
 */
package com.zalnorex.tools.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.zalnorex.tools.utils.LogPlus;

public class FontButton extends Button {

    public static final String         PARAM_FONT_NAME              = "name";
    public static final String         PARAM_FONT_ROTATION          = "angle";
    public static final String         PARAM_FONT_PIVOT             = "pivot";
    /**
     * Values are read by this namespace URI plus the PARAM_ names, so layouts must bind their
     * prefix to exactly this URI.
     */
    public static final String         NAMESPACE                    = "http://schemas.android.com/apk/gen/com.zalnorex.widgets";

    private Typeface                   font;
    private String                     font_name;

    private int                        mAngle;
    private String                     mPivotValue;

    /**
     * Both at -1 means the pivot is unresolved; onDraw fills them in and onSizeChanged clears
     * them.
     */
    private int                        mPivotx                      = -1,
            mPivoty = -1;

    public FontButton(Context context) {
        super(context);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFont(attrs.getAttributeValue(NAMESPACE, PARAM_FONT_NAME));
        setAngle(attrs.getAttributeValue(NAMESPACE, PARAM_FONT_ROTATION));
        setPivot(attrs.getAttributeValue(NAMESPACE, PARAM_FONT_PIVOT));
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(attrs.getAttributeValue(NAMESPACE, PARAM_FONT_NAME));
        setAngle(attrs.getAttributeValue(NAMESPACE, PARAM_FONT_ROTATION));
        setPivot(attrs.getAttributeValue(NAMESPACE, PARAM_FONT_PIVOT));
    }

    /**
     * getFont retries loading by name when the constructor's attempt left font null, and the
     * result is set before the superclass finishes inflation.
     */
    @Override
    protected void onFinishInflate() {
        if (getFont() != null) {
            setTypeface(getFont());
        }

        super.onFinishInflate();
    }

    /**
     * Integer.parseInt takes whole degrees only, so a value such as "12.5" throws
     * NumberFormatException from the constructor.
     */
    private void setAngle(String attributeValue) {
        if (attributeValue != null) {
            mAngle = Integer.parseInt(attributeValue);
        }
    }

    private void setPivot(String attributeValue) {
        mPivotValue = attributeValue;
    }

    /**
     * While font is null, each call retries setFont with the stored name; in edit mode or after a
     * failed load it stays null.
     */
    public Typeface getFont() {
        if (font == null) {
            setFont(font_name);
        }
        return font;
    }

    /**
     * The name is stored before loading so getFont can retry it. In edit mode no asset is read. A
     * failed load is only logged, and font keeps its earlier value.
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
        // A new size makes the pixel pivot stale, so the next onDraw recomputes it.
        mPivotx = mPivoty = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // resolve the pivot once per size, centered unless the pivot attribute says otherwise
        if (mPivotx == -1 && mPivoty == -1) {
            // Default is the center; a 201 x 80 view gets (100, 40) by integer division.
            mPivotx = getWidth() / 2;
            mPivoty = getHeight() / 2;

            // Matching ignores case; an unrecognised keyword keeps the centered pivot.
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

        // Rotating before super.onDraw turns all of the button's drawing by mAngle degrees around
        // the pivot.
        canvas.rotate(mAngle, mPivotx, mPivoty);
        super.onDraw(canvas);
    }
}
