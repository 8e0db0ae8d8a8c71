package unnamed;

/**
 * Owner of a ScrollBanner: told when the banner is chosen; returns true when it handled it.
 */
public interface Menu {
	boolean onSelect(ScrollBanner banner);
}
