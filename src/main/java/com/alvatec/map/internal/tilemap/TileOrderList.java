package com.alvatec.map.internal.tilemap;

import java.util.Enumeration;

/**
 * Doubly linked list of (from, to) index moves, kept in the order they should be applied.
 */
public class TileOrderList {

	static class Node {
		int from;
		int to;
		Node next;
		Node prev;
	}
	
	private static class Enumerator implements Enumeration<Node> {
		
		Node current;
		
		public Enumerator(Node head) {
			this.current = head;
		}
		
		public boolean hasMoreElements() {
			
			return (this.current != null);
		}

		public Node nextElement() {

			Node old = this.current;
			this.current = this.current.next;
			return old;
		}
	}

	Node mHead;
	
	private Node newNode(int from, int to) {
		
		Node n = new Node();
		n.from = from;
		n.to = to;
		n.next = n.prev = null;
		
		return n;
	}
	
	/**
	 * Returns true when some node ends where this move starts and some node, not necessarily the
	 * same one, starts where it ends. For example, with (3,5) and (7,2) in the list, hasCycle(5,7)
	 * is true.
	 */
	public boolean hasCycle(int from, int to) {
		
		Node n = mHead;
		boolean r1 = false, r2 = false;
		while (n != null) {
			r1 = r1 || (from == n.to);
			r2 = r2 || (to == n.from);
			n = n.next;
		}
		
		return (r1 && r2);
	}
	
	/* We have:
	 * 
	 * 	Special case:  First entry.
	 * 	1. Normal entry (no immediate cycle, hasCycle has been called by caller already):
	 * 		new node.from not matching any node.to
	 * 		new node.to not matching any node.from
	 * 
	 * 	2. Immediate cycle (no cycle with other nodes, checked by caller):
	 * 		node.from matches some node.to
	 * 		node.to matches some node.from
	 */
	public void add(int orig, int dest) {

		Node n = newNode(orig, dest);
		if (mHead != null) {
			Node cur = mHead;
			while (cur != null) {
				// Only the first matching node is used. The new move goes directly before cur, so
				// the move out of orig is enumerated before cur's move into orig.
				if (orig == cur.to) {
					// found entry with orig equal cur.to
					Node prev = cur.prev;
					cur.prev = n;
					n.next = cur;
					n.prev = prev;
					if (prev != null)
						prev.next = n;
					if (cur == mHead)
						mHead = n;
					break;
				} else if (dest == cur.from) {
					// found entry with dest equal cur.from
					Node next = cur.next;
					// The new move goes directly after cur, so cur's move out of dest is
					// enumerated before the new move into dest.
					cur.next = n;
					n.prev = cur;
					n.next = next;
					if (next != null)
						next.prev = n;
					break;
				}
				cur = cur.next;
			}
			
			// A move that touches no queued move is prepended, so it runs before all earlier-added
			// moves.
			if (cur == null) {
				// new node matches no other node, so add it at the beginning of the list
				n.next = mHead;
				mHead.prev = n;
				mHead = n;
			}
		} else
			mHead = n;
	}
	
	public Enumeration<Node> orderList() {
		
		return new Enumerator(mHead);
	}
	
	@Override
	public String toString() {
		
		Enumeration<Node> list = orderList();
		StringBuffer sb = new StringBuffer();
		while (list.hasMoreElements()) {
			Node n = list.nextElement();
			sb.append("(").append(n.from).append(", ").append(n.to).append(") ");
		}
		
		return sb.toString();
	}

}
