/*
 * A completion callback with no arguments, so it passes no result data.
 */
package pro.hita.socialSnitch.interfaces;

public interface GetFacebookFriendsCallerInterface {
	
	public void getFacebookFriendsFinished();

}
