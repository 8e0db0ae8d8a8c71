/*
 * Callback pair notified when a widget changes, optionally with int values.
 */
package unnamed;

public interface ChangeListener {
    void onChanged(final AnimationListener widget);
    
    void onChangedWithValues(final AnimationListener widget, final int[] values);
}
