package com.zalnorex.hippopotamus.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that loads its typeface from an asset file and can draw its text rotated around a
 * pivot, all set from XML attributes in NAMESPACE.
 */
public class FontTextView extends TextView {
	
	public static final String NAMESPACE = "http://schemas.android.com/apk/gen/com.zalnorex.widgets";
	
	// ////////////////////////////////////////////////////////////////
	//
	//   Custom GC param names
	//
	// ////////////////////////////////////////////////////////////////
	
	/**
	 * Name of the param that defines the font's name
	 */
	public static final String PARAM_FONT_NAME = "name";
	/**
	 * Name of the param that defines how much degrees the text will rotate
	 */
	public static final String PARAM_FONT_ROTATION = "angle";
	
	/**
	 * Name of the param that defines from where around the Typeface
	 * the rotation will pivot
	 */
	public static final String PARAM_FONT_PIVOT = "pivot";
	
	
	// ////////////////////////////////////////////////////////////////
	//
	//   Custom GC params
	//
	// ////////////////////////////////////////////////////////////////
	
	private String	fontName;
	private Typeface font;
	
	private int mAngle;
	private String mPivotValue;
	/**
	 * The value -1 for both pivot fields means "not yet computed"; onDraw fills them from the view
	 * size, again after each resize.
	 */
	private int mPivotx = -1;
	private int mPivoty = -1;

	// ////////////////////////////////////////////////////////////////
	//
	//   Constructors
	//
	// ////////////////////////////////////////////////////////////////
	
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
	 * Just read the attributes from xml
	 * 
	 * @param attrs
	 */
	private void setAttributes(AttributeSet attrs) {
		// The name, angle and pivot attributes are all optional; a missing one reaches its setter
		// as null.
		setFont(attrs.getAttributeValue(NAMESPACE, PARAM_FONT_NAME));
		setAngle(attrs.getAttributeValue(NAMESPACE, PARAM_FONT_ROTATION));
		setPivot(attrs.getAttributeValue(NAMESPACE, PARAM_FONT_PIVOT));
	}
	
	@Override
	protected void onFinishInflate() {
		// This calls setFont again, so the asset may be loaded a second time if it failed the
		// first time.
		if (getFont() != null)
			setTypeface(getFont());
		
		super.onFinishInflate();
	}
	
	// ////////////////////////////////////////////////////////////////
	//
	//   Standard implementation
	//
	// ////////////////////////////////////////////////////////////////
	
	private void setAngle(String angle) {
		if (angle != null) {
			// A non-numeric angle attribute throws NumberFormatException and stops inflation; a
			// missing one leaves the angle at 0.
			mAngle = Integer.parseInt(angle);
		}
	}
	
	private void setPivot(String pivot) {
		mPivotValue = pivot;
	}
	
	/**
	 * Gets the current font, loading it from the font name if needed
	 * 
	 * @return the current font, or null if none could be loaded
	 */
	public Typeface getFont() {
		if (font == null) {
			setFont(fontName);
		}
		return font;
	}

	/**
	 * Set the font file name and load the font from the assets
	 * 
	 * @param fontName
	 */
	public void setFont(String fontName) {
		try {
			this.fontName = fontName;
			// In the layout editor no asset is loaded, so font stays null and the default typeface
			// is shown.
			if (!this.isInEditMode()) {
				// A null fontName or a missing asset ends here in a runtime exception, which is
				// swallowed, leaving the previous font in place.
				this.font = Typeface.createFromAsset(getResources().getAssets(), fontName);
				setTypeface(font);
			
			}
		} catch (RuntimeException e) {
		}
	}

	/**
	 * Set the font to use with TextView
	 * 
	 * <p>When applied manually the font's name will always be "unknown" and could lead to unexpected behaviours
	 * 
	 * @param font
	 */
	@Deprecated
	public void setFont(Typeface font) {
		// A manually set font has no file name, so getFont never reloads it from the assets.
		this.fontName = "unknown";
		this.font = font;
		setTypeface(font);
	}

	/**
	 * Gets the font's file name
	 * 
	 * @return	the name of the file to load as a String or null if no font name has been set
	 */
	public String getFontName() {
		return fontName;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mPivotx = mPivoty = -1;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The pivot defaults to the centre, e.g. 200x50 gives (100, 25); an unknown pivot name
		// also keeps the centre.
		if (mPivotx == -1 && mPivoty == -1) {
			mPivotx = getWidth()/2;
			mPivoty = getHeight()/2;
			if (mPivotValue != null) {
				
				if (mPivotValue.equalsIgnoreCase("top")) {
					mPivotx = getWidth()/2;
					mPivoty = 0;
				} else if (mPivotValue.equalsIgnoreCase("left")){
					mPivotx = 0;
					mPivoty = getHeight()/2;
				} else if (mPivotValue.equalsIgnoreCase("right")) {
					mPivotx = getWidth();
					mPivoty = getHeight()/2;
				} else if (mPivotValue.equalsIgnoreCase("bottom")) {
					mPivotx = getWidth()/2;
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
		// The canvas is rotated before super.onDraw so that the text is drawn rotated.
		canvas.rotate(mAngle, mPivotx, mPivoty);

		super.onDraw(canvas);
	}
}
