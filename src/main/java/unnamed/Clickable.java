/*
 * Marker interface that adds no members to LinkFilter.
 */
package unnamed;

public interface Clickable extends LinkFilter
{
    
}
