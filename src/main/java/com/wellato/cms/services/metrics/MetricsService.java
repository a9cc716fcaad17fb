/*
 * Declares the contract for reporting app metrics. Callers set user and session ids, send typed
 * events or custom metrics, tune buffering through setEventConfig and setBatchSize, manage a flow
 * tag, report errors and handled exceptions, and flush or read back buffered events. Several of
 * these calls can throw KonyCMSException.
 */
package com.wellato.cms.services.metrics;

import com.wellato.cms.common.KonyCMSException;

import java.util.Hashtable;
import java.util.Vector;

public interface MetricsService {

	/**
	 * Each constant pairs a display string with an integer code. toString returns the display
	 * string rather than the constant name, so EVENT_TYPE_TOUCH prints as "Touch".
	 */
	public static enum EventType {
		EVENT_TYPE_FORM_ENTRY("FormEntry", 0), EVENT_TYPE_FORM_EXIT("FormExit", 1), EVENT_TYPE_TOUCH(
				"Touch", 2), 
		EVENT_TYPE_SERVICE_REQUEST("ServiceRequest", 3), EVENT_TYPE_SERVICE_RESPONSE(
				"ServiceResponse", 4), EVENT_TYPE_GESTURE("Gesture", 5), 
		EVENT_TYPE_ORIENTATION("Orientation", 6), EVENT_TYPE_ERROR("Error", 7), EVENT_TYPE_EXCEPTION(
				"Exception", 8), EVENT_TYPE_CRASH("Crash", 9), EVENT_TYPE_CUSTOM(
						"Custom", 10), 
		EVENT_TYPE_APPTRANSITION("AppTransition", 11), EVENT_TYPE_APPLOAD("AppLoad", 12), EVENT_TYPE_COMPONENT(
				"Component", 13); 

		private String stringValue;
		private int intValue;

		private EventType(String toString, int value) {
			stringValue = toString;
			intValue = value;
		}

		public String toString() {
			return stringValue;
		}
	};

	/**
	 * toString yields "INSTANT" or "BUFFER", not the Java constant name.
	 */
	public static enum EventConfigType {
		CONF_TYPE_INSTANT("INSTANT"), CONF_TYPE_BUFFER("BUFFER");

		private String stringVal;

		private EventConfigType(String toString) {
			stringVal = toString;
		}

		public String toString() {
			return stringVal;
		}
	};
	
	public void setUserId(String userId);
	
	public void setSessionId(String sessionId);	

	public void sendEvent(EventType eventType, String eventSubType, String formID, String widgetID, String flowTag, String metaData) throws KonyCMSException;

	public void sendCustomMetrics(String Data,Object Value);
	
	public void flushEvents();
	
	public void setBatchSize(int batchSize) throws KonyCMSException;
	
	/**
	 * The buffering mode travels with the two counts: the auto-flush count and the maximum buffer
	 * size.
	 */
	public void setEventConfig(EventConfigType confType, int eventBufferAutoFlushCount, int eventBufferMaxCount)	throws KonyCMSException;
	
	public void setFlowTag(String flowTag) throws KonyCMSException;
	
	public String getFlowTag();	
	
	public void clearFlowTag();	
	
	public void reportHandledException(String code, String message, String details, String additionalParams) throws KonyCMSException;
	
	public void reportError(String code, String message, String details, String additionalParams) throws KonyCMSException;
	
	public Vector<Hashtable> getEventsInBuffer();
}
