package app.presence;

/**
 * update is null when a presence request fails and the cache is cleared.
 */
public interface PresenceListener {
  /**
	 * Method invoked when presence changed
	 * 
	 * @param update - PresenceInfo holds presence data
	 */
  public void onPresenceUpdate(PresenceInfo update);
}
