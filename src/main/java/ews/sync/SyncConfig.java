/*
 * A mutable holder for the account's connection settings and its two adapters. The constructor
 * sets only the strings, so both adapters stay null until they are assigned. ItemsSync uses
 * serverUrl as the sync-state key.
 */
package ews.sync;

import app.sync4.CategorySyncStore;
import app.sync4.ItemSyncer;

public final class SyncConfig {
	
	public ItemSyncer<?> itemsContentProviderAdapter;
    public CategorySyncStore folderAdapter;

	public String serverUrl;
	public String userName;
	public String domain;
	 	 
	public SyncConfig( String serverUrl
					 , String userName
					 , String domain ) {
		
		this.serverUrl = serverUrl;
		this.userName = userName;
		this.domain = domain;
		 
	 }




}
