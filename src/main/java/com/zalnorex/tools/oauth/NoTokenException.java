package com.zalnorex.tools.oauth;

/**
 * The Class NoTokenException.
 */
public class NoTokenException extends Exception {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 6632684902275481342L;

	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		// Fixed text, since this exception carries no per-instance detail.
		return "Consumer key and secret undefined for your oauth request";
	}
}
