package unnamed;

/**
 * The <code>ItemListener</code> interface serves to notify the listening object about 
 * events on a particular <code>MarqueeItem</code>.
 * 
 */
public interface ItemListener {

	/**
	 * Notifies the listener that this item has been selected.
	 * 
	 * @param source the <code>MarqueeItem</code> that the listener is attached to
	 */
	public void onItemSelected(MarqueeItem source);
	
	/**
	 * Notifies the listener that this item has been deselected.
	 * 
	 * @param source the <code>MarqueeItem</code> that the listener is attached to
	 */
	public void onItemDeselected(MarqueeItem source);
}
