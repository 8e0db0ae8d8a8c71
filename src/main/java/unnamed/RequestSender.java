package unnamed;

/**
 * Takes requests (a url and a body) and the result handlers told of their outcome.
 */
public interface RequestSender {

    /**
     * Called with a key and its value.
     * 
     * @param key   the key
     * @param value the value
     */
    public void onValueChanged(String key, Object value);
    
    /**
     * Called when a results handler is added.
     * 
     * @param rh
     */
    public void onAdded(ResultHandler rh);
    
    /**
     * Called when a results handler is removed.
     * 
     * @param rh
     */
    public void onRemoved(ResultHandler rh);
}
