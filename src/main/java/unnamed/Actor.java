package unnamed;

/**
 * A node of a NodeList: the links to its neighbours.
 */
public abstract class Actor {
	/** 后继节点 */
	public Actor next = null;
	/** 前驱节点 */
	public Actor prev = null;
}
