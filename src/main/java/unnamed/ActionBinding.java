/*
 * Holds one message together with the send result it is bound to, as two plain fields.
 */
package unnamed;

final class ActionBinding
{

    protected ActionBinding(EventBus registry, Message action, SendResult result)
    {
        this.action = action;
        this.target = result;
    }


    // Data Members

    protected Message action;

    protected SendResult target;
}
