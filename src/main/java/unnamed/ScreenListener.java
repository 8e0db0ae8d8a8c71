/*
 * Callbacks a TransitionScreen sends its listener when it is shown and when it is hidden, each
 * with a boolean flag.
 */
package unnamed;

public abstract interface ScreenListener
{
  public abstract void onScreenShown(TransitionScreen screen, boolean show);

  public abstract void onScreenHidden(TransitionScreen screen, boolean hide);
}
