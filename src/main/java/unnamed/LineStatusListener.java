package unnamed;

/**
 * Interface reference for handlers that recieve a message when a line
 * is selected in the <code>StationDetailScreen</code>.
 * 
 */
public interface LineStatusListener
{

	/**
	 * Handles the event of a line being selected in the
	 * <code>StationDetailScreen</code>.
	 * @param pLabel A <code>ScrollingLabel</code> instance which the
	 * user has clicked.
	 */
	public void onLineSelected(final ScrollingLabel pLabel);
	
	
	/**
	 * Handles the event of a line being removed in the
	 * <code>StationDetailScreen</code>.
	 * @param pLabel A <code>ScrollingLabel</code> instance which represents
	 * the line.
	 */
	public void onLineRemoved(final ScrollingLabel pLabel);
	
}
