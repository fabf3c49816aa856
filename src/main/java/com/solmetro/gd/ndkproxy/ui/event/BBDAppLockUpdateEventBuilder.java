/*
 * Fluent builder that fills one BBDAppLockUpdateEvent through chained setters, each returning the
 * builder.
 */
package com.solmetro.gd.ndkproxy.ui.event;

public class BBDAppLockUpdateEventBuilder {
	/**
	 * Created once per builder, and every setter writes into it.
	 */
	private BBDAppLockUpdateEvent mEvent = null;
	
	public BBDAppLockUpdateEventBuilder() {
		mEvent = new BBDAppLockUpdateEvent();
	}
	
	public BBDAppLockUpdateEvent build() {
		// Returns the same instance on each call, so setters called after build still change the
		// returned event.
		return mEvent;
	}
	
	public BBDAppLockUpdateEventBuilder setName(String name) {
		mEvent.setName(name);
		return this;
	}
	
	public BBDAppLockUpdateEventBuilder setBundleId(String bundleid) {
		mEvent.setBundleId(bundleid);
		return this;
	}
	
	public BBDAppLockUpdateEventBuilder setVersion(String version) {
		mEvent.setVersion(version);
		return this;
	}
	
	public BBDAppLockUpdateEventBuilder setDownloadLocation(String downloadloc) {
		mEvent.setDownloadLocation(downloadloc);
		return this;
	}
	
	public BBDAppLockUpdateEventBuilder setFailureReason(int reason) {
		mEvent.setFailureReason(reason);
		return this;
	}
}
