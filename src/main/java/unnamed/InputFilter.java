package unnamed;

/**
 * Filter for keyboard and pointer input.
 */
public interface InputFilter
{
   /**
    * Receives keyboard or pointer input.
    * @param input All input data.
    * @param context The component passed along with the input.
    * @return A result code for the filter chain.
    */
   int handleInput(GameInputCanvas input, UiComponent context);
}
