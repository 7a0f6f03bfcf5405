/*
 * Gives an EditText a font asset, rotation angle and pivot taken from custom XML attributes. Both
 * attribute constructors pass the AttributeSet to setAttributes, which loads the font and stores
 * the angle and pivot keyword. After inflation the font is applied again, and on the first draw
 * after each size change the pivot is converted to pixels. The canvas is then rotated around it
 * before the field draws.
 */
package com.zalnorex.tools.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zalnorex.tools.utils.LogPlus;

public class FontEditText extends EditText {

    public static final String         PARAM_FONT_NAME              = "name";
    public static final String         PARAM_FONT_ROTATION          = "angle";
    public static final String         PARAM_FONT_PIVOT             = "pivot";
    /**
     * Lookup uses this URI with the PARAM_ names, so the layout prefix must map to this exact
     * namespace.
     */
    public static final String         NAMESPACE                    = "http://schemas.android.com/apk/gen/com.zalnorex.widgets";

    private Typeface                   font;
    private String                     font_name;

    private int                        mAngle;
    private String                     mPivotValue;

    /**
     * The -1 pair is the unresolved marker; onDraw replaces it and onSizeChanged restores it.
     */
    private int                        mPivotx                      = -1,
            mPivoty = -1;

    /**
     * Built in code, no attributes are read: angle 0, pivot centered, default typeface.
     */
    public FontEditText(Context context) {
        super(context);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(attrs);
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttributes(attrs);
    }

    /**
     * Font loading runs first; an unparsable angle throws from Integer.parseInt before the pivot
     * is stored.
     */
    private void setAttributes(AttributeSet attrs) {
        setFont(attrs.getAttributeValue(NAMESPACE, PARAM_FONT_NAME));
        setAngle(attrs.getAttributeValue(NAMESPACE, PARAM_FONT_ROTATION));
        setPivot(attrs.getAttributeValue(NAMESPACE, PARAM_FONT_PIVOT));
    }

    /**
     * getFont repeats the load if the constructor's attempt failed, then the typeface is set
     * before inflation completes.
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
     * A null font triggers a fresh setFont with the saved name on every call, so it keeps
     * returning null in edit mode or while the asset cannot load.
     */
    public Typeface getFont() {
        if (font == null) {
            setFont(font_name);
        }
        return font;
    }

    /**
     * The name is kept even if loading fails. In edit mode no asset is opened. RuntimeException
     * from the load is logged and font keeps its previous value.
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
        // Pixel pivots depend on size, so they are marked unresolved for the next draw.
        mPivotx = mPivoty = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // resolve the pivot once per size, centered unless the pivot attribute says otherwise
        if (mPivotx == -1 && mPivoty == -1) {
            // Without a keyword the pivot is the center, e.g. (150, 25) for a 300 x 51 field.
            mPivotx = getWidth() / 2;
            mPivoty = getHeight() / 2;

            // Keywords are case-insensitive; others leave the center. "right" and "bottom" use the
            // full width or height.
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

        // Rotation is applied before the superclass draws, so text and background turn together by
        // mAngle degrees.
        canvas.rotate(mAngle, mPivotx, mPivoty);
        super.onDraw(canvas);
    }
}
