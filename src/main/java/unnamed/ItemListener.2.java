package unnamed;

/**
 * Produces an int score for a key state and a target component.
 */
public interface ItemListener
{
	public int score(KeyState state, UiComponent targetComponent);
	
}
