package unnamed;

/**
 * Just a simple singleton.
 */
final public class SharedInstance {
	/**
	 * The sole instance of this class.
	 */
	private static SharedInstance instance;

	/**
	 * Lazy creation with no locking; two threads calling this at the same moment could each create
	 * an instance.
	 */
	public static SharedInstance getInstance() {
		if (instance == null) {
			instance = new SharedInstance();
		}
		return instance;
	}
}
