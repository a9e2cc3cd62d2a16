/*
 * Receives a string result through run and an integer position through getPosition.
 */
package com.rs.waterdrinking.main.support;

public interface WDCallback {
	public void run(String param);
	public void getPosition(int pos);
}
