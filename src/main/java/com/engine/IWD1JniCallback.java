/*
 * Takes the publisher's promotion from Wedo1: the icon or the image bytes together with the
 * promoted game's name, description and link; retCode 0 means the promotion loaded.
 */
package com.engine;

public interface IWD1JniCallback {
	public void OnSetWD1AdIcon(int retCode, byte[] reqBuff, String name, String desc, String enturl);
	public void OnSetWD1Ad(int retCode, byte[] reqBuff, String name, String desc, String enturl);
}
