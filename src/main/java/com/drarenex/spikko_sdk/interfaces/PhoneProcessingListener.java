/*
 * Two-outcome callback: phoneProcessed receives a phone, a dialed DTMF string and a DTMFResponse,
 * while failedProcessPhone takes nothing.
 */
package com.drarenex.spikko_sdk.interfaces;

import com.drarenex.spikko_sdk.api.models.dtmf.DTMFResponse;

public interface PhoneProcessingListener {
	void phoneProcessed(String phone, String mDialedDTMFString, DTMFResponse mDtmfResponse);
	
	void failedProcessPhone();
}
