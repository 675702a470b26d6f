// Replacement for the media server: serves each ContentTree item's file over HTTP at /<id>, and
// offers a MediaServer device whose ContentDirectory browses ContentTree in process.
package com.wireme.mediaserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.item.Item;

public class MediaServer {

	private final ServerSocket serverSocket;
	private final LocalDevice device;

	public MediaServer(InetAddress address) throws IOException {
		serverSocket = new ServerSocket(0, 50, address);
		device = new LocalDevice(new UDADeviceType("MediaServer"), "Media server on " + address.getHostAddress(),
				new Service(new UDAServiceType("ContentDirectory"), this::browse));
		daemon(() -> {
			while (true) {
				Socket s = serverSocket.accept();
				daemon(() -> serve(s));
			}
		});
	}

	public LocalDevice getDevice() {
		return device;
	}

	public String getAddress() {
		return serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort();
	}

	private void browse(ActionInvocation invocation) throws ActionException {
		ContentNode node = ContentTree.getNode((String) invocation.getInput("ObjectID"));
		if (node == null || node.getContainer() == null
				|| !BrowseFlag.DIRECT_CHILDREN.toString().equals(invocation.getInput("BrowseFlag")))
			throw new ActionException(701, "No such container");
		DIDLContent didl = new DIDLContent();
		for (Item i : node.getContainer().getItems()) didl.addItem(i);
		invocation.setOutput("Result", didl);
	}

	// Answers one request: GET /<id> with the node's file, 404 for anything else.
	private void serve(Socket s) throws IOException {
		try (s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] request = in.readLine().split(" ");
			while (!in.readLine().isEmpty()) {
			}
			ContentNode node = ContentTree.getNode(request[1].substring(1));
			OutputStream out = s.getOutputStream();
			if (!request[0].equals("GET") || node == null || node.getItem() == null) {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			File file = new File(node.getFullPath());
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + node.getItem().getFirstResource().getMimeType()
					+ "\r\nContent-Length: " + file.length() + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			Files.copy(file.toPath(), out);
		}
	}

	private interface IoTask {
		void run() throws IOException;
	}

	private static void daemon(IoTask task) {
		Thread t = new Thread(() -> {
			try {
				task.run();
			} catch (IOException e) {
				System.err.println("media server: " + e);
			}
		}, "media-server");
		t.setDaemon(true);
		t.start();
	}
}
