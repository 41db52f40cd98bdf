/*
 * Stand-in for the publisher SDK's serial number listener: asked whether a code is valid, then
 * told the result.
 */
package com.wedo1;

public interface SerialResultListener {
	void OnResult(String serialNum, int resCode, byte[] reqBuff);

	boolean OnQueryCodeValid(String serialNum);
}
