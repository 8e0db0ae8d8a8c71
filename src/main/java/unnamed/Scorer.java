/*
 * Declares one method that maps a GameInputCanvas and a target UiComponent to an int score.
 */
package unnamed;

public interface Scorer
{
	public int score(GameInputCanvas state, UiComponent targetComponent);
	
}
