/*
 * Options for one sync run, read from the request Bundle and combined with the connection and both
 * adapters.
 */
package ews.sync;

import app.exchange.service.EwsConnection;
import app.sync4.CategorySyncStore;
import app.sync4.ItemSyncer;

public class SyncOptions {
	
	public final String sourceId;
	
	public final boolean uploadEnabled;
	public final boolean syncCategories;
	public final EwsConnection ewsConnection;
	public final ItemSyncer<?> itemsAdapter;
	public final CategorySyncStore folderAdapter;

	/**
	 * Starts false and is the only field that is not final.
	 */
	public boolean started;
	
	public SyncOptions( android.os.Bundle options
					  , String sourceId
					  , EwsConnection ewsConnection
					  , CategorySyncStore folderAdapter
					  , ItemSyncer<?> itemsAdapter ) {
		
		this.started = false;
		
		this.sourceId = sourceId;
		this.ewsConnection = ewsConnection;
		this.itemsAdapter = itemsAdapter;
		this.folderAdapter = folderAdapter;
		
		// Bundle.getBoolean returns false when the key is absent, so both features are off unless
		// the request turns them on.
		this.uploadEnabled = options.getBoolean( "upload" );
		this.syncCategories = options.getBoolean( "com.solmetro.sync.extras.syncCategories" );


	}


}
