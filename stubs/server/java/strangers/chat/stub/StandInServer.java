/*
 * Stand-in for the app's backend (not a defect): the real REST and socket.io service can't be reached here, so this
 * small server replaces it on 127.0.0.1, on one port: socket.io at /socket.io (netty-socketio), the REST API under
 * /api and the files it stores under /files, through a handler added to the same Netty pipeline.
 * Start it with `StandInServer <port>` (blocks) or StandInServer.start(port) from the tests; the app reaches it
 * through -Dstrangers.chat.host=http://127.0.0.1:PORT/api.
 */
package strangers.chat.stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;

public class StandInServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final int port;
    private final Backend backend;
    private final SocketIOServer socketServer;

    private StandInServer(int port) {
        this.port = port;
        this.backend = new Backend("http://127.0.0.1:" + port);
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setMaxHttpContentLength(20 * 1024 * 1024);
        config.getSocketConfig().setReuseAddress(true);
        socketServer = new SocketIOServer(config);
        RestHandler rest = new RestHandler();
        socketServer.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(AUTHORIZE_HANDLER, "standInRest", rest);
            }
        });
        new SocketEvents(socketServer, backend);
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port) and returns once it listens. */
    public static StandInServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        if (port == 0) {
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        StandInServer server = new StandInServer(port);
        server.socketServer.start();
        return server;
    }

    public void stop() {
        socketServer.stop();
    }

    public int getPort() {
        return port;
    }

    /** The value for the app's host setting (strangers.chat.host). */
    public String hostUrl() {
        return "http://127.0.0.1:" + port + "/api";
    }

    /** The last OTP made for a mobile number (spaces ignored), as the person logging in reads it from the output. */
    public String otpFor(String mobileNo) {
        return backend.otpFor(mobileNo);
    }

    /** Test switch for the billing side: false (the default) makes purchase verification answer unpaid. */
    public void setPurchasesPaid(boolean paid) {
        backend.setPurchasesPaid(paid);
    }

    /** Test switch for the version check: versions below force get a forced update, below recommend a recommended one. */
    public void setMinimumVersions(int force, int recommend) {
        backend.setMinimumVersions(force, recommend);
    }

    /** Test switch for the ads config: marks a slot's units disabled (true) or enabled (false, the default). */
    public void setAdDisabled(String name, boolean disabled) {
        backend.setAdDisabled(name, disabled);
    }

    /** Test switch for the daily swipe limit of users without premium (default 100). */
    public void setDailySwipeLimit(int limit) {
        backend.setDailySwipeLimit(limit);
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in server listening: REST " + server.hostUrl() + ", socket.io http://127.0.0.1:"
                + server.port + "/socket.io");
        Thread.currentThread().join();
    }

    /** Answers /api/... and /files/... requests; everything else goes on to socket.io. */
    @ChannelHandler.Sharable
    private final class RestHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (!(msg instanceof FullHttpRequest)) {
                ctx.fireChannelRead(msg);
                return;
            }
            FullHttpRequest request = (FullHttpRequest) msg;
            QueryStringDecoder uri = new QueryStringDecoder(request.uri());
            String path = uri.path();
            if (!path.startsWith("/api/") && !path.startsWith("/files/")) {
                ctx.fireChannelRead(msg);
                return;
            }
            boolean keepAlive = HttpUtil.isKeepAlive(request);
            FullHttpResponse response;
            try {
                response = path.startsWith("/files/") ? file(path.substring("/files/".length())) : rest(request, uri);
            } catch (JsonParseException e) {
                response = json(400, Backend.code("400", "Malformed JSON"));
            } catch (RuntimeException e) {
                e.printStackTrace();
                response = json(500, Backend.code("500", String.valueOf(e)));
            } finally {
                request.release();
            }
            if (keepAlive) {
                response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
                ctx.writeAndFlush(response);
            } else {
                ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
            }
        }

        private FullHttpResponse rest(FullHttpRequest request, QueryStringDecoder uri) {
            String path = uri.path().substring("/api".length()).replaceAll("/+$", "");
            Map<String, String> query = new HashMap<>();
            for (Map.Entry<String, List<String>> e : uri.parameters().entrySet()) {
                query.put(e.getKey(), e.getValue().get(0));
            }
            String token = request.headers().get("login-token");
            JsonElement body = JsonNull.INSTANCE;
            byte[] file = null;
            String contentType = request.headers().get(HttpHeaderNames.CONTENT_TYPE, "");
            if (contentType.startsWith("multipart/")) {
                HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), request);
                try {
                    InterfaceHttpData part = decoder.getBodyHttpData("file");
                    if (part instanceof FileUpload) {
                        file = ((FileUpload) part).get();
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                } finally {
                    decoder.destroy();
                }
            } else if (request.content().isReadable()) {
                body = JsonParser.parseString(request.content().toString(StandardCharsets.UTF_8));
            }
            Backend.Result result = backend.handle(request.method().name(), path, query,
                    token == null || token.isEmpty() ? null : token, request.headers().get("version"), body, file);
            return json(result.status, result.body);
        }

        private FullHttpResponse file(String name) {
            byte[] bytes = backend.files.get(name);
            if (bytes == null) {
                return json(404, Backend.code("404", "No such file"));
            }
            String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8" : "image/jpeg";
            return response(200, type, bytes);
        }

        private FullHttpResponse json(int status, JsonElement body) {
            return response(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        private FullHttpResponse response(int status, String type, byte[] bytes) {
            FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(status),
                    Unpooled.wrappedBuffer(bytes));
            response.headers().set(HttpHeaderNames.CONTENT_TYPE, type);
            response.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, bytes.length);
            return response;
        }
    }
}
