/*
 * Handles a Command and returns a boolean result to the caller.
 */
package unnamed;

public interface CommandHandler
{
   boolean handleCommand(Command command);
}
