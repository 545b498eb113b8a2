/*
 * Stand-in for the Getui push SDK's GTTransmitMessage (no registry serves the SDK).
 * Only the payload the app reads.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {

	private byte[] payload;

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}
}
