/*
 * Stand-in for the QQ Weibo open API server, for runs and tests on this machine.
 * Serves /api/t/add and /api/t/add_pic_url on 127.0.0.1; numbers, keeps and prints each post.
 */
package qqweibo;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QQWeiboServer {
	public final List<Map<String, String>> posts = new ArrayList<>();
	public final HttpServer server;

	public QQWeiboServer(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		for (String call : new String[] { "add", "add_pic_url" })
			server.createContext("/api/t/" + call, ex -> {
				Map<String, String> form = new HashMap<>();
				form.put("call", call);
				for (String field : new String(ex.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
					String[] pair = field.split("=", 2);
					form.put(pair[0], URLDecoder.decode(pair[1], "UTF-8"));
				}
				// This stub refuses only an empty content, with ret 1; the real open API also
				// demands OAuth credentials, which are never checked here.
				int ret = 1;
				if (!form.getOrDefault("content", "").isEmpty()) {
					posts.add(form);
					ret = 0;
					System.out.println("#" + posts.size() + " " + call + " " + form.get("pic_url") + " " + form.get("content"));
				}
				byte[] answer = ("{\"ret\":" + ret + "}").getBytes("UTF-8");
				ex.sendResponseHeaders(200, answer.length);
				ex.getResponseBody().write(answer);
				ex.close();
			});
		server.start();
	}

	public static void main(String[] args) throws Exception {
		new QQWeiboServer(Integer.parseInt(args[0]));
	}
}
