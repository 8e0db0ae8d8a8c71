package unnamed;

/**
 * Pairs a message with its status report; the relay argument is not stored.
 */
final class ResourcePair
{
    protected Message2 first;
    protected StatusReport second;

    protected ResourcePair(MessageRelay first, Message2 resource, StatusReport host)
    {
        this.first = resource;
        this.second = host;
    }
}
