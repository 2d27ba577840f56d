/*
 * Stores a directed graph as a map from each node to the set of its direct successors, where every
 * successor is expected to be a key as well. The mutators create empty successor sets on demand to
 * keep that true. The inner DepthFirstSearcher gives a timestamped enter, visit and leave
 * traversal, and strongly connected components, the acyclic closure and reachability customize it
 * by overriding its hooks. Topological sorting and the fast closure chain together component
 * condensation, generation sort and bucket sort.
 */
package com.norlator.util.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * The map itself is the adjacency structure: a key's value is its successor set, which the methods
 * read and mutate directly.
 */
public class Graph<Node> extends HashMap<Node, Set<Node>> {

	public static final boolean PROFILE = false;

	public Bag profiled = new Bag();

	public Graph(Collection<Node> nodes) {
		super(nodes.size());
		for (Node node : nodes) {
			addNode(node);
		}
	}

	/**
	 * Prints each violation to standard error and keeps going so that all problems are reported: a
	 * key mapped to null, or a successor that is not a key.
	 */
	public boolean isConsistent() {
		boolean consistent = true;
		Set<Node> nodes = getNodes();
		for (Node node : nodes) {
			Set<Node> succ = getSuccessors(node);
			if (succ == null) {
				System.err.println("node '" + node + "' has no successors");
				consistent = false;
				continue;
			}
			for (Node s : succ) {
				if (!nodes.contains(s)) {
					System.err.println("successor '" + s + "' is not a node");
					consistent = false;
				}
			}
		}
		return consistent;
	}

	/**
	 * Copies the map's entries, then adds each successor that is missing as a key with an empty
	 * set. The successor sets are the map's own set objects, so changing them here changes the
	 * map's sets too.
	 */
	public Graph(Map<Node, Set<Node>> map) {
		super(map);
		Collection<Set<Node>> values = map.values();
		for (Set<Node> successors : values) {
			for (Node node : successors) {
				if (!containsKey(node)) {
					addNode(node);
				}
			}
		}
	}

	/**
	 * Tests every ordered pair, a node with itself included, so building costs n squared calls to
	 * isEdge; duplicates in a non-set collection are dropped first.
	 */
	public Graph(Collection<Node> nodeCollection, Predicate<Node> isEdge) {
		super(nodeCollection.size());

		Set<Node> nodes;
		if (nodeCollection instanceof Set) {
			nodes = (Set<Node>) nodeCollection;
		} else {
			nodes = new HashSet<Node>(nodeCollection);
		}

		for (Node from : nodes) {
			Set<Node> successors = new HashSet<Node>();
			for (Node to : nodes) {
				if (isEdge.check(from, to)) {
					successors.add(to);
				}
			}
			put(from, successors);
		}
	}

	/**
	 * Each node is added even without incoming edges, so sources and isolated nodes survive; every
	 * edge x to y becomes y to x.
	 */
	public Graph<Node> reverse() {
		Graph<Node> result = new Graph<Node>();
		for (Node x : getNodes()) {
			if (!result.containsKey(x)) {
				result.addNode(x);
			}

			for (Node y : getSuccessors(x)) {
				result.addSuccessor(y, x);
			}
		}
		return result;
	}

	/**
	 * Builds the complement, with an edge for each ordered pair that has no edge here, self-pairs
	 * included. Example: nodes A and B with only A to B give A to A, B to A and B to B.
	 */
	public Graph<Node> inverse() {
		return new Graph<Node>(getNodes(), new Predicate<Node>() {
			public boolean check(Node left, Node right) {
				return !getSuccessors(left).contains(right);
			}
		});
	}

	public Graph() {}

	public Set<Node> getSuccessors(Node node) {
		return get(node);
	}

	public Set<Node> getNodes() {
		return keySet();
	}

	public void addSuccessor(Node from, Node to) {
		// nodes is a live view of the keys, so the second check sees a node the first one added
		// when from equals to.
		Set<Node> nodes = getNodes();
		if (!nodes.contains(from)) {
			addNode(from);
		}
		if (!nodes.contains(to)) {
			addNode(to);
		}
		getSuccessors(from).add(to);
	}

	public void addNode(Node node) {
		if (getNodes().contains(node)) {
			return;
		}
		put(node, new HashSet<Node>());
	}

	public void removeNode(Node node) {
		Set<Node> nodes = getNodes();
		// Removing through the key view deletes the map entry; the loop then strips the node from
		// the remaining successor sets.
		nodes.remove(node);
		for (Node n : nodes) {
			getSuccessors(n).remove(node);
		}
	}

	/**
	 * Expands a graph of node sets into single nodes: each member of a set with more than one node
	 * points to every member, itself included, and to every member of each successor set. A
	 * singleton gets no self-edge here.
	 */
	public static <T> Graph<T> buildUnderlyingGraph(Graph<Set<T>> scc) {
		Graph<T> result = new Graph<T>();
		for (Set<T> nodes : scc.getNodes()) {
			for (T node : nodes) {
				result.addNode(node);
			}
		}
		for (Set<T> fromNodes : scc.getNodes()) {
			if (fromNodes.size() > 1) {
				for (T fromNode : fromNodes) {
					result.getSuccessors(fromNode).addAll(fromNodes);
				}
			}
			for (Set<T> toNodes : scc.getSuccessors(fromNodes)) {
				for (T fromNode : fromNodes) {
					result.getSuccessors(fromNode).addAll(toNodes);
				}
			}
		}
		return result;
	}

	/**
	 * Collapses cycles, closes the acyclic result, then expands it. With main's edges the
	 * components are {A,B,C} and {D}, with the edge {A,B,C} to {D}; the result gives A, B and C
	 * the successors A, B, C and D, while D has none.
	 */
	public Graph<Node> fastTransitiveClosure() {
		Graph<Set<Node>> scc = stronglyConnectedComponentsGraph();
		Graph<Set<Node>> sccClosure = scc.dagTransitiveClosure();
		Graph<Node> transClosure = buildUnderlyingGraph(sccClosure);

		// Restores self loops on single-node components, which the expansion cannot produce.
		for (Node node : getNodes()) {
			if (getSuccessors(node).contains(node)) {
				transClosure.addSuccessor(node, node);
			}
		}
		return transClosure;
	}

	static int max(int n, int m) {
		return (n < m) ? m : n;
	}

	/**
	 * Every node needs a generation from generationSort. leave runs only after all successors are
	 * finished, so each successor's reachable set is already in closure. No node appears in its
	 * own set.
	 */
	public Graph<Node> dagTransitiveClosure() {
		final Graph<Node> thisGraph = this;
		final Map<Node, Integer> generations = generationSort();

		final Graph<Node> closure = new Graph<Node>();

		Graph<Node>.DepthFirstSearcher searcher = new Graph<Node>.DepthFirstSearcher() {
			public void leave(Node node) {
				Set<Node> reachable = new HashSet<Node>();
				// Registered before it is filled; predecessors later merge this same set object.
				closure.put(node, reachable);

				Set<Node> successors = thisGraph.getSuccessors(node);
				Map<Integer, Set<Node>> buckets = bucketSort(successors, generations);
				int minGen = generations.get(node) + 1;

				int maxGen = minGen;
				for (int bucket : buckets.keySet()) {
					maxGen = max(maxGen, bucket);
				}

				// Edges go to a higher generation, so scanning upward handles a successor that can
				// reach later ones first. A successor already in reachable came in through an
				// earlier successor whose set contains its own, so it is skipped.
				for (int i = minGen; i <= maxGen; i++) {
					Set<Node> bucket = buckets.get(i);
					if (bucket == null) {
						continue;
					}

					for (Node successor : bucket) {
						if (reachable.contains(successor)) {
							continue;
						}

						Set<Node> successors2 = closure.get(successor);

						reachable.add(successor);
						reachable.addAll(successors2);
					}
				}
				super.leave(node);
			}
		};
		searcher.search(getNodes());
		return closure;
	}

	/**
	 * An item missing from bucketMap lands in the null bucket.
	 */
	public static <Bucket, T> Map<Bucket, Set<T>> bucketSort(Set<T> items,
			Map<T, Bucket> bucketMap) {
		Map<Bucket, Set<T>> result = new HashMap<Bucket, Set<T>>();
		for (T item : items) {
			Bucket bucket = bucketMap.get(item);
			Set<T> b = result.get(bucket);
			if (b == null) {
				result.put(bucket, b = new HashSet<T>());
			}
			b.add(item);
		}
		return result;
	}

	/**
	 * Warshall's scheme: each successor set is copied, then every start that reaches middle also
	 * takes middle's current successors. Keeping middle as the outer loop makes one pass enough,
	 * at cubic cost.
	 */
	public Graph<Node> transitiveClosure() {
		Graph<Node> result = new Graph<Node>();
		for (Node node : getNodes()) {
			Set<Node> nodes = new HashSet<Node>(getSuccessors(node));
			result.put(node, nodes);
		}
		for (Node middle : getNodes()) {
			for (Node start : getNodes()) {
				Set<Node> followStart = result.getSuccessors(start);
				if (followStart.contains(middle)) {
					Set<Node> followMiddle = result.getSuccessors(middle);
					followStart.addAll(followMiddle);
				}
			}
		}
		return result;
	}

	/**
	 * Maps each node to a representative, the first of a pair joined by direct edges both ways.
	 * Example: A to B and B to A give A to A and B to A. A longer cycle such as A to B to C to A
	 * is not merged.
	 */
	public Graph<Node> simpleEquality() {
		Graph<Node> equalsTo = new Graph<Node>();
		for (Node from : getNodes()) {
			if (!equalsTo.containsKey(from)) {
				equalsTo.addSuccessor(from, from);
				Set<Node> successors = getSuccessors(from);
				for (Node to : successors) {
					if (!equalsTo.containsKey(to) && containsKey(to)
							&& getSuccessors(to).contains(from)) {
						equalsTo.addSuccessor(to, from);
					}
				}
			}
		}
		return equalsTo;
	}

	/**
	 * Assigns generations in rounds, starting with nodes that no edge points at. Example: A to B,
	 * A to C, B to C give A 0, B 1 and C 2, since C is freed only after B's edge is consumed. A
	 * node never freed gets no entry.
	 */
	public Map<Node, Integer> generationSort() {
		Bag ingrade = new Bag();
		for (Node node : getNodes()) {
			ingrade.addAll(getSuccessors(node));
		}

		List<Node> begin = new LinkedList<Node>(getNodes());
		begin.removeAll(ingrade.keySet());

		Map<Node, Integer> generation = new HashMap<Node, Integer>();
		for (Node node : begin) {
			generation.put(node, 0);
		}

		List<Node> added = new LinkedList<Node>();
		while (!begin.isEmpty()) {
			for (Node node : begin) {
				int nodeGen = generation.get(node);
				for (Node successor : getSuccessors(node)) {
					// Consumes this edge; once the target no longer appears in ingrade, it joins
					// the next generation with its predecessor's number plus one.
					ingrade.add(successor, -1);
					if (!ingrade.containsKey(successor)) {
						added.add(successor);
						generation.put(successor, nodeGen + 1);
					}
				}
			}
			// Swaps the lists so the next round walks the newly freed nodes, then clears the old
			// list for reuse.
			List<Node> tmp = begin;
			begin = added;
			added = tmp;
			added.clear();
		}
		return generation;
	}

	/**
	 * Orders strongly connected components by generation, so cycles are allowed; the members of a
	 * component come out together in set order. Output stops at the first generation number that
	 * has no bucket.
	 */
	public List<Node> topologicalSort() {
		Graph<Set<Node>> scc = stronglyConnectedComponentsGraph();
		Map<Set<Node>, Integer> generations = scc.generationSort();
		Map<Integer, Set<Set<Node>>> sorted = bucketSort(scc.getNodes(), generations);

		ArrayList<Node> result = new ArrayList<Node>(size());
		for (int i = 0; sorted.containsKey(new Integer(i)); i++) {
			Collection<Set<Node>> generation = sorted.get(new Integer(i));
			for (Set<Node> nodes : generation) {
				result.addAll(nodes);
			}
		}
		return result;
	}

	/**
	 * Does not collapse cycles: a node without a generation falls into no numbered bucket and is
	 * left out.
	 */
	public List<Node> dagTopologicalSort() {
		Map<Node, Integer> generations = generationSort();
		Map<Integer, Set<Node>> sorted = bucketSort(getNodes(), generations);

		ArrayList<Node> result = new ArrayList<Node>(size());
		for (int i = 0; sorted.containsKey(new Integer(i)); i++) {
			Collection<Node> generation = sorted.get(new Integer(i));
			result.addAll(generation);
		}
		return result;
	}

	public Graph<Node> union(Graph<Node>... other) {
		Graph<Node> result = new Graph<Node>();
		result.add(this);
		result.add(other);
		return result;
	}

	/**
	 * Successor sets are filled element by element, so no set is shared with the source graphs.
	 */
	public void add(Graph<Node>... graphs) {
		for (Graph<Node> other : graphs) {
			for (Node from : other.getNodes()) {
				addNode(from);
				for (Node to : other.getSuccessors(from)) {
					addSuccessor(from, to);
				}
			}
		}
	}

	/**
	 * Keeps only requested nodes that exist here and only the edges between them, trimming copies
	 * of the successor sets.
	 */
	public Graph<Node> subGraph(Set<Node> nodes) {
		Graph<Node> result = new Graph<Node>();

		for (Node node : nodes) {
			if (!containsKey(node)) {
				continue;
			}
			Set<Node> successors = new HashSet<Node>(getSuccessors(node));
			successors.retainAll(nodes);
			result.put(node, successors);
		}

		return result;
	}

	public static void main(String[] args) {
		Graph<String> g = new Graph<String>();
		g.addSuccessor("A", "B");
		g.addSuccessor("A", "C");
		g.addSuccessor("B", "C");
		g.addSuccessor("C", "A");
		g.addSuccessor("C", "D");
		g.addSuccessor("B", "D");

		System.err.println(g);
		System.err.println(g.stronglyConnectedComponents());
		System.err.println(g.stronglyConnectedComponentsGraph());
		System.err.println(g.fastTransitiveClosure());
	}

	/**
	 * One node per component, with an edge between two components whenever some member edge
	 * crosses between them.
	 */
	public Graph<Set<Node>> stronglyConnectedComponentsGraph() {
		// scc ^= strongly connected components

		Map<Node, Set<Node>> componentsMap = stronglyConnectedComponents();
		Collection<Set<Node>> components = componentsMap.values();
		Graph<Set<Node>> scc = new Graph<Set<Node>>(components);

		for (Set<Node> fromComponent : components) {
			for (Node fromNode : fromComponent) {
				for (Node toNode : getSuccessors(fromNode)) {
					Set<Node> toComponent = componentsMap.get(toNode);
					// Comparing references is enough because all members of a component map to the
					// same set object.
					if (fromComponent == toComponent) {
						continue;
					}
					scc.addSuccessor(fromComponent, toComponent);
				}
			}
		}

		return scc;
	}

	/**
	 * Tarjan's algorithm: each node maps to its component's set, and all members share one
	 * instance.
	 */
	public Map<Node, Set<Node>> stronglyConnectedComponents() {
		final int size = size() / 2;
		final HashMap<Node, Set<Node>> components = new HashMap<Node, Set<Node>>(size);

		Graph<Node>.DepthFirstSearcher searcher = new Graph<Node>.DepthFirstSearcher() {

			// No initializers: the base constructor calls init first, and an initializer would
			// overwrite what init assigned.
			Stack<Node> currentPath;
			Set<Node> inStack;
			// Per node, the earliest-entered node still on the stack that it can reach, compared
			// by entry time through min.
			Map<Node, Node> forefather;

			@Override
			protected void init() {
				super.init();
				currentPath = new Stack<Node>();
				inStack = new HashSet<Node>();
				forefather = new HashMap<Node, Node>();
			}

			@Override
			protected void visit(Node node) {
				Node oldestForefather = node;
				forefather.put(node, oldestForefather);
				currentPath.push(node);
				inStack.add(node);

				Set<Node> successors = getSuccessors(node);
				for (Node successor : successors) {
					// An unvisited successor is searched and its earliest node inherited; a
					// successor still on the stack lies on the current path and is a candidate
					// itself. Nodes already in a closed component are ignored.
					if (!entered.containsKey(successor)) {
						search(successor);
						oldestForefather = min(oldestForefather, forefather
								.get(successor));
					} else if (inStack.contains(successor)) {
						oldestForefather = min(oldestForefather, successor);
					}
					forefather.put(node, oldestForefather);
				}
				// No earlier node is reachable, so node is a component root: pop down to it,
				// giving each popped node one shared set.
				if (node == oldestForefather) {
					Set<Node> currentComponent = new HashSet<Node>();
					Node top;
					do {
						top = currentPath.pop();
						inStack.remove(top);
						currentComponent.add(top);
						components.put(top, currentComponent);
					} while (top != node);
				}
			}
		};

		searcher.search(getNodes());
		return components;
	}

	public Set<Node> reachableNodes(Set<Node> start) {
		final HashSet<Node> reachable = new HashSet<Node>();
		// This constructor searches at once, so reachable holds every node reachable from start,
		// the start nodes included.
		new Graph<Node>.DepthFirstSearcher(start) {
			@Override
			protected void visit(Node node) {
				reachable.add(node);
				super.visit(node);
			}
		};
		return reachable;
	}

	/**
	 * Entry and finish times share one counter, so a node's entry comes before its finish, and
	 * nested searches fall inside their caller's interval.
	 */
	public class DepthFirstSearcher {
		protected IntMap entered;
		protected IntMap finished;
		protected int timestamp;

		public DepthFirstSearcher() {
			init();
		}

		public DepthFirstSearcher(Set<Node> nodes) {
			this();
			search(nodes);
		}

		protected void init() {
			entered = new IntMap();
			finished = new IntMap();
			timestamp = 0;
		}

		/**
		 * Overriding visit replaces this recursion into successors.
		 */
		protected void visit(Node node) {
			search(getSuccessors(node));
		}

		protected void enter(Node node) {
			entered.setNumber(node, ++timestamp);
		}

		protected void leave(Node node) {
			finished.setNumber(node, ++timestamp);
		}

		public void search(Set<Node> nodes) {
			for (Node node : nodes) {
				search(node);
			}
		}

		public void search(Node node) {
			// Skipping entered nodes keeps cycles from recursing forever.
			if (!entered.containsKey(node)) {
				enter(node);
				visit(node);
				leave(node);
			}
		}

		/**
		 * Returns the node entered earlier, or first on a tie; both nodes must have been entered.
		 */
		public Node min(Node first, Node second) {
			return entered.getNumber(first) <= entered.getNumber(second) ? first : second;
		}
	}
}
