/*
 * Stand-in for the in-app billing result: a response code (0 is success) and its message.
 */
package com.telrito.iap;

public class IabResult {
	int mResponse;
	String mMessage;

	/**
	 * Keeps the message raw; the real one appends the response description.
	 */
	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
