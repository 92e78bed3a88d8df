// Stand-in for the game's pay-data server (not in this repo): answers a POSTed order with ret 0, prepay_id, noncestr,
// timestamp and an MD5 sign of those, or ret 1 without orderid or money. Run: java stubs/PayDataServer.java [port]
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.HexFormat;

public class PayDataServer {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		HexFormat hex = HexFormat.of().withUpperCase();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			byte[] order = exchange.getRequestBody().readAllBytes();
			String text = new String(order, "UTF-8"), answer = "{\"ret\":1}";
			if (text.contains("\"orderid\":") && text.contains("\"money\":")) {
				String prepayId = "wx" + hex.formatHex(md5.digest(order)), noncestr = Long.toHexString(System.nanoTime());
				String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
				String sign = hex.formatHex(md5.digest(("noncestr=" + noncestr + "&prepayid=" + prepayId + "&timestamp=" + timestamp).getBytes()));
				answer = String.format("{\"ret\":0,\"prepay_id\":\"%s\",\"noncestr\":\"%s\",\"timestamp\":\"%s\",\"sign\":\"%s\"}",
						prepayId, noncestr, timestamp, sign);
			}
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(answer.getBytes("UTF-8"));
			exchange.close();
		});
		server.start();
		System.out.println("PayDataServer on http://127.0.0.1:" + port + "/");
	}
}
