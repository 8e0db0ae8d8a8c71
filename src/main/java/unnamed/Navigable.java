/*
 * Declares no members; it extends InputValidator as a separate type name.
 */
package unnamed;

public interface Navigable extends InputValidator {}
