package unnamed;

/**
 * <code>TextEntryListener</code> is an interface for components that want to be 
 * notified when the text of a <code>TextInput</code> changes.
 * 
 */
public interface TextEntryListener {

	/**
	 * Called when text has been entered into the text field.
	 * 
	 * @param source the <code>TextInput</code> that has changed its text
	 */
	public void onTextEntered(TextInput source);
}
