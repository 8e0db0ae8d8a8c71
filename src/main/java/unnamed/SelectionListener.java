package unnamed;

/**
 * Told when a component is selected or deselected (UiComponent.listener).
 */
public interface SelectionListener {
	void onSelectionChanged(UiComponent component, boolean selected);
}
