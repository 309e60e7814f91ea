/*
 * Single no-argument callback, reached through onCompletion, that a caller implements.
 */
package com.drarenex.spikko_sdk.interfaces;

public interface OnCompletionListener {
	void onCompletion();
}
