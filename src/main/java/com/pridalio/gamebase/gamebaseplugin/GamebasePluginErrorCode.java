package com.pridalio.gamebase.gamebaseplugin;

/**
 * Error codes raised by the plugin layer itself.
 */
public class GamebasePluginErrorCode {

	/**
	 * Used when a call into Gamebase throws inside a plugin handler.
	 */
	public static final int NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN = 12001;
}
