// Replacement for the media server's ContentTree: the process-wide id -> node map the media
// server browses and serves, holding the root container "0".
package com.wireme.mediaserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.teleal.cling.support.model.container.Container;

public class ContentTree {

	private static final Map<String, ContentNode> nodes = new ConcurrentHashMap<>();

	static {
		Container root = new Container();
		root.setId("0");
		root.setParentID("-1");
		root.setTitle("Root");
		nodes.put("0", new ContentNode("0", root));
	}

	public static ContentNode getRootNode() {
		return nodes.get("0");
	}

	public static void addNode(String id, ContentNode node) {
		nodes.put(id, node);
	}

	public static ContentNode getNode(String id) {
		return nodes.get(id);
	}
}
