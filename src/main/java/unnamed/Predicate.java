/*
 * Yes-or-no test applied to a single ToggleItem.
 */
package unnamed;

public interface Predicate
{

   boolean test(ToggleItem image);
}
