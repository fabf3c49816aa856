/*
 * Empty marker type; FollowMeManager casts the host it receives to FollowMeEndpoint.
 */
package app.followme;

public interface FollowMeHost {
}
