/*
 * Pairs a Message with its StatusReport, both set once in the constructor.
 */
package unnamed;

final class ResourcePair
{
    protected Message first;
    protected StatusReport second;

    protected ResourcePair(EventBus relay, Message message, StatusReport report)
    {
        this.first = message;
        this.second = report;
    }
}
