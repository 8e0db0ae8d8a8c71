package unnamed;

/**
 * Decides whether text entered by the user is accepted.
 */
public interface InputValidator {

	/**
	 * Notifies the validator that the specified input was provided and
	 * asks for confirmation as to whether ( or not ) this input should
	 * be accepted.
	 * 
	 * @param input the text input that should be validated
	 * @return true if the input is valid, false otherwise
	 */
	public boolean accept(String input);
}
