package evidence;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executors;

/**
 * Stand-in for the evidence server, which can't be had here: on a loopback port it stores each
 * body it receives under a folder, named by the last part of the request's path, and answers 200,
 * or 500 when it can't store it. Run: java -cp target/classes evidence.EvidenceServer PORT FOLDER
 */
public class EvidenceServer {
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            int code = 200;
            String name = new File(exchange.getRequestURI().getPath()).getName();
            try (InputStream in = exchange.getRequestBody()) {
                Files.copy(in, new File(folder, name.isEmpty() ? "upload" : name).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                code = 500;
            }
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args[1]);
        folder.mkdirs();
        start(Integer.parseInt(args[0]), folder);
        System.out.println("evidence server on 127.0.0.1:" + args[0] + ", storing under " + folder);
    }
}
