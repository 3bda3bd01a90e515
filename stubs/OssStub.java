/*
 * 阿里云OSS本地替身（stand-in），仅用于本地运行与测试，不是阿里云OSS。
 *
 * 只依赖JDK（com.sun.net.httpserver），按路径风格（/bucket/key）在内存中保存对象，
 * 存储桶首次使用时自动存在。应答阿里云OSS SDK 为 AliYunOssServiceImpl 发送的请求：
 * PUT 上传对象；GET 下载对象（含预签名URL）；HEAD 获取元数据（含 ?objectMeta）；DELETE 删除对象。
 * 不校验签名。
 *
 * 启动：java stubs/OssStub.java 9000
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OssStub {

    record StoredObject(byte[] data, String contentType, String etag, String lastModified) {
    }

    /** 存储桶 -> (文件键 -> 对象) */
    private static final Map<String, Map<String, StoredObject>> BUCKETS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", OssStub::handle);
        server.start();
        System.out.println("OSS替身已启动: http://localhost:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath().substring(1);
            int slash = path.indexOf('/');
            String bucket = slash < 0 ? path : path.substring(0, slash);
            // A request naming only the bucket is looked up as the object with key "", so it
            // answers NoSuchKey, unlike OSS, where GET on a bucket lists its objects.
            String key = slash < 0 ? "" : path.substring(slash + 1);
            Map<String, StoredObject> objects = BUCKETS.computeIfAbsent(bucket, b -> new ConcurrentHashMap<>());
            exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
            switch (exchange.getRequestMethod()) {
                case "PUT" -> {
                    byte[] data = exchange.getRequestBody().readAllBytes();
                    // Only the body and Content-Type are kept, and x-oss-meta-* user metadata sent
                    // with the PUT is dropped, unlike OSS, which returns those headers on GET and
                    // HEAD.
                    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                    String etag = HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(data));
                    String lastModified = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
                    objects.put(key, new StoredObject(data, contentType, etag, lastModified));
                    exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
                    exchange.sendResponseHeaders(200, -1);
                }
                case "GET", "HEAD" -> {
                    StoredObject object = objects.get(key);
                    if (object == null) {
                        sendNoSuchKey(exchange, key);
                        return;
                    }
                    exchange.getResponseHeaders().set("Content-Type", object.contentType());
                    exchange.getResponseHeaders().set("ETag", "\"" + object.etag() + "\"");
                    exchange.getResponseHeaders().set("Last-Modified", object.lastModified());
                    if ("HEAD".equals(exchange.getRequestMethod())) {
                        exchange.getResponseHeaders().set("Content-Length", String.valueOf(object.data().length));
                        exchange.sendResponseHeaders(200, -1);
                    } else {
                        exchange.sendResponseHeaders(200, object.data().length == 0 ? -1 : object.data().length);
                        exchange.getResponseBody().write(object.data());
                    }
                }
                case "DELETE" -> {
                    objects.remove(key);
                    exchange.sendResponseHeaders(204, -1);
                }
                default -> exchange.sendResponseHeaders(405, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 文件不存在：404，GET 附带OSS格式的XML错误，HEAD 只有状态码 */
    private static void sendNoSuchKey(HttpExchange exchange, String key) throws IOException {
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String requestId = exchange.getResponseHeaders().getFirst("x-oss-request-id");
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>NoSuchKey</Code>\n"
                + "  <Message>The specified key does not exist.</Message>\n  <RequestId>" + requestId
                + "</RequestId>\n  <HostId>localhost</HostId>\n  <Key>" + key + "</Key>\n</Error>\n")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(404, body.length);
        exchange.getResponseBody().write(body);
    }
}
