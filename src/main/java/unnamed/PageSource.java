package unnamed;

public interface PageSource
{
	/**
	* Returns the title for this set of pages.
	* @return the title.
	*/
	public String getTitle();

	/**
	 * Returns the length of the page set.
	 */
	public int getCount();
	
	/**
	 * Returns the widgets of this page set as an array.
	 */
	public Item[] getWidgets();
	
}
