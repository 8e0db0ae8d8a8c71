package unnamed;

/**
 * Pairs a message with its status report; the relay argument is not stored.
 */
final class ResourcePair
{
    protected Message first;
    protected StatusReport second;

    protected ResourcePair(EventBus first, Message resource, StatusReport host)
    {
        this.first = resource;
        this.second = host;
    }
}
