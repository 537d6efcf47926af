/*
 * Doubly linked list that chains Actor objects through their own next and prev fields. size is the
 * index of the last node, -1 when empty, so the node count is size + 1. add appends at the tail
 * and links prev back, and remove unlinks a node and returns the head.
 */
package unnamed;

/**
 * 节点链表容器
 */
public final class NodeList {
	/** 头节点 */
	public Actor head = null;
	/** 尾节点 */
	public Actor tail = null;
	/** 末尾节点下标，空表为-1 */
	public int size = -1;
	
	/** 添加节点 */
	public final void add(Actor actor) {
		if (head == null) {
			tail = actor;
			head = actor;
		} else {
			tail.next = actor;
			tail.next.prev = tail;
			tail = tail.next;
		}
		size++;
	}
	
	/** 清空链表 */
	public final void clear() {
		if (head != null) {
			// Only the head's next and the tail's prev are cut; links between the inner nodes stay
			// as they were.
			head.next = null;
			if (head != tail) {
				tail.prev = null;
			}
			tail = null;
			head = null;
		}
		size = -1;
	}

	/** 删除节点 */
	public final Actor remove(Actor actor) {
		if (actor == head && actor == tail) {
			head = null;
			tail = null;
		} else {
			if (actor == head) {
				head = actor.next;
				// actor is moved to the new head, so the shared prev = null below clears the new
				// head's back link.
				actor = actor.next;
			} else if (actor == tail) {
				tail = actor.prev;
				tail.next = null;
			} else {
				actor.next.prev = actor.prev;
				actor.prev.next = actor.next;
				actor.next = null;
			}
			actor.prev = null;
		}
		size--;
		return head;
	}
}
