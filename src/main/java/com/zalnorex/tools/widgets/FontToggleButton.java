/*
 * Adds an XML-selectable font asset, rotation angle and rotation pivot to a ToggleButton.
 * setAttributes, used by both attribute constructors, loads the font and stores the angle and
 * pivot. Inflation's end reapplies the font. The first onDraw after each size change computes the
 * pivot in pixels, then rotates the canvas around it before the toggle draws.
 */
package com.zalnorex.tools.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.zalnorex.tools.utils.LogPlus;

public class FontToggleButton extends ToggleButton {

    public static final String         PARAM_FONT_NAME              = "name";
    public static final String         PARAM_FONT_ROTATION          = "angle";
    public static final String         PARAM_FONT_PIVOT             = "pivot";
    /**
     * The PARAM_ names are read under this namespace URI, so the layout prefix must be declared
     * with it.
     */
    public static final String         NAMESPACE                    = "http://schemas.android.com/apk/gen/com.zalnorex.widgets";

    private Typeface                   font;
    private String                     font_name;

    private int                        mAngle;
    private String                     mPivotValue;

    /**
     * Both fields at -1 signal that onDraw must compute the pivot; onSizeChanged sets this again.
     */
    private int                        mPivotx                      = -1,
            mPivoty = -1;

    /**
     * No attributes are parsed here, so the toggle keeps angle 0, a centered pivot and its default
     * typeface.
     */
    public FontToggleButton(Context context) {
        super(context);
    }

    public FontToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(attrs);
    }

    public FontToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttributes(attrs);
    }

    /**
     * The font loads first; an angle that is not an integer makes Integer.parseInt throw before
     * the pivot is saved.
     */
    private void setAttributes(AttributeSet attrs) {
        setFont(attrs.getAttributeValue(NAMESPACE, PARAM_FONT_NAME));
        setAngle(attrs.getAttributeValue(NAMESPACE, PARAM_FONT_ROTATION));
        setPivot(attrs.getAttributeValue(NAMESPACE, PARAM_FONT_PIVOT));
    }

    /**
     * getFont reloads by name if font is still null, and the typeface is set before the superclass
     * finishes inflation.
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
     * A null font causes setFont to run again with the saved name on each call, giving null again
     * in edit mode or while loading fails.
     */
    public Typeface getFont() {
        if (font == null) {
            setFont(font_name);
        }
        return font;
    }

    /**
     * The name is stored ahead of loading for later retries. No asset is read in edit mode. Load
     * failures are only logged, keeping the previous font.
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
        // Resetting to -1 makes the next onDraw compute the pivot for the new size.
        mPivotx = mPivoty = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // resolve the pivot once per size, centered unless the pivot attribute says otherwise
        if (mPivotx == -1 && mPivoty == -1) {
            // The default pivot is the center, e.g. (45, 20) for a 91 x 41 toggle.
            mPivotx = getWidth() / 2;
            mPivoty = getHeight() / 2;

            // Keywords match without regard to case; unrecognised ones keep the center. "right"
            // and "bottom" sit on the far edge.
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

        // Rotating before super.onDraw turns all of the toggle's drawing, its label included, by
        // mAngle degrees around the pivot.
        canvas.rotate(mAngle, mPivotx, mPivoty);
        super.onDraw(canvas);
    }
}
