package unnamed;

/**
 * Callback used to decide whether a detected link should be opened.
 * 
 */
public interface LinkFilter
{

	/**
	 * Method to receive a callback upon URL detection. The basic
	 * callback sequence is that upon detection, an object will
	 * invoke <code>shouldOpenLink()</code> of an object implementing
	 * <code>LinkFilter</code>.
	 * @param pUrl A <code>String</code> representing the URL that was
	 * detected.
	 * @return True if the link was handled.
	 */
	public boolean shouldOpenLink(final String pUrl);
	
}
