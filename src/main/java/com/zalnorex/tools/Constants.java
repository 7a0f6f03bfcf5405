package com.zalnorex.tools;

/**
 * Common constants
 * 
 * <p>DO NOT IMPLEMENT THIS INTERFACE.<br/>
 * Use of this interface is to import it by static method: <code>import static com.zalnorex.tools.Constants.*;
 * </code><br/>
 * <br/>
 * Basic configuration field for this project.
 * 
 * <p>Elements describe systems or configurable elements of this project. Use this class to switch on/off some debug helper.
 */
public interface Constants {
	
	/**
	 * Switch ON/OFF the debug mode
	 */
	public boolean DEBUGMODE = false;								// Don't forget to turn this mode to false in a production release.

}
