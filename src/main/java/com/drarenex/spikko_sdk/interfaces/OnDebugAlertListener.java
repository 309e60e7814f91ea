/*
 * Single callback that receives one boolean flag through NeedCheckDebugAlert.
 */
package com.drarenex.spikko_sdk.interfaces;

public interface OnDebugAlertListener {
	void NeedCheckDebugAlert(boolean check);
}
