/*
 * Message pairing an optional target UI object with either an update event or a message type plus
 * payload, depending on the constructor used.
 */
package com.solmetro.gd.ndkproxy.ui.event;

import com.solmetro.gd.ndkproxy.ui.data.base.BBDUIObject;

public class BBDUIObjectMsg {
	
	private BBDUIUpdateEvent mEvent;
	private BBDUIObject mTarget;
	private Object mData;
	private BBDUIMessageType mType;
	
	public BBDUIObjectMsg(BBDUIObject target, BBDUIUpdateEvent event){
		mTarget = target;
		mEvent = event;
	}
	
	/**
	 * Target, type and data stay null here, so getTarget returns null for these messages.
	 */
	public BBDUIObjectMsg(BBDUIUpdateEvent event){
		mEvent = event;
	}
	
	public BBDUIObjectMsg(BBDUIObject target, BBDUIMessageType type, Object data){
		mTarget = target;
		mType = type;
		mData = data;
	}
	
	public Object getData() {
		return mData;
	}
	
	public BBDUIObject getTarget(){
		return mTarget;
	}
	
	public BBDUIMessageType getType() {
		return mType;
	}
	
	public BBDUIUpdateEvent getUpdateEvent(){
		return mEvent;
	}
}
