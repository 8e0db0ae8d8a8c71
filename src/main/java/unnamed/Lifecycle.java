/*
 * Declares paired pause and resume callbacks for implementers to act on.
 */
package unnamed;

public interface Lifecycle {

	public void pause();

	public void resume();

}
