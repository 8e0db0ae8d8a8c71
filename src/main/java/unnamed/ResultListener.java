package unnamed;

/**
 * Interface that implementing classes can use to receive and then handle
 * the result of an operation.
 */
public interface ResultListener {

    /**
     * Called once for each completed operation with its result.
     */
    public void handleResult(UpdateInfo aResult);

}
