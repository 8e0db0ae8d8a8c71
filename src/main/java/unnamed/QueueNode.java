package unnamed;

/**
 * A node with a key that can link to a parent node, with a link cost and a
 * parent index.
 */
public final class QueueNode {

    public final short key;
    // The parent node, or null.
    protected QueueNode parent;
    // The cost of the link to the parent.
    protected int cost;
    // The index of this node's parent, or -1.
    public short parentIndex;

    public QueueNode(short key) {
        this.key = key;
    }

    /** Clears the cost, the parent and the parent index. */
    public final void clearLinks() {
        this.cost = 0;
        this.parent = null;
        this.parentIndex = -1;
    }

    /**
     * Sets the parent node, the parent index and the link cost.
     */
    public final void setParent(QueueNode parent,
                       short parentIndex,
                       int linkCost) {
        this.cost = linkCost;
        this.parent = parent;
        this.parentIndex = parentIndex;
    }

}
