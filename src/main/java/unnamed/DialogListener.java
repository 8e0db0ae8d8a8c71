/*
 * Receives a ConfirmDialog's cancel event or its result signal byte.
 */
package unnamed;

public interface DialogListener {
	void onCancel();
	void onDialogResult(ConfirmDialog dialog, byte signal);
}
