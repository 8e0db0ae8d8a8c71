/*
 * Callback that receives a ScrollingLabel to handle as a link, returning a boolean.
 */
package unnamed;

public interface LinkListener {

	public boolean handleUrl(ScrollingLabel which);

}
