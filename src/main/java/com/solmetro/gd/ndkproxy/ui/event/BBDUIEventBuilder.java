/*
 * Fluent builder wrapping one BBDUIUpdateEvent of the given type, where each add method sets one
 * field and returns the builder for chaining.
 */
package com.solmetro.gd.ndkproxy.ui.event;

public class BBDUIEventBuilder {
	private BBDUIUpdateEvent mEvent = null;
	
	public BBDUIEventBuilder(UIEventType type){
		mEvent = new BBDUIUpdateEvent(type);
	}
	
	public BBDUIUpdateEvent build(){
		// Returns the same event object on every call.
		return mEvent;
	}
	
	public BBDUIEventBuilder addAcknowledge(Runnable acknowledgeCB){
		mEvent.setAcknowledgeCb(acknowledgeCB);
		return this;
	}
	
	public BBDUIEventBuilder addText(String text){
		mEvent.setText(text);
		return this;
	}
	
	public BBDUIEventBuilder addTitle(String title){
		mEvent.setTitle(title);
		return this;
	}
	
	public BBDUIEventBuilder successful(boolean successful) {
		mEvent.setSuccessful(successful);
		return this;
	}
}
