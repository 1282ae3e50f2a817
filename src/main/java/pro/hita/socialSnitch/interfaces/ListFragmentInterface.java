/*
 * A single hook that lets callers ask an implementer to refresh its list.
 */
package pro.hita.socialSnitch.interfaces;

public interface ListFragmentInterface {
	public void refreshList();
}
