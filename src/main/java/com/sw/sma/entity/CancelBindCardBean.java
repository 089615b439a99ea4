/*
 * Holds the result code and message of that reply as plain text, both null until set.
 */
package com.sw.sma.entity;

/**
 * Reply of the mobile-shield unbind call.
 */
public class CancelBindCardBean {
	private String resultCode;
	private String resultMessage;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}
}
