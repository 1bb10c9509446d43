package strangers.chat.socket;

import java.net.URI;
import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.transports.WebSocket;
import strangers.chat.NetworkCalls.APIService;

/**
 * Holds the one socket.io connection of the process, shared by random chat and friend chat.
 */
public class SocketUtil {
    /**
     * Null until initializeAndConnect has run.
     */
    public static Socket socket;

    /**
     * The socket.io server is the origin of APIService.HOST_URL (scheme://host[:port], the /api
     * path dropped), on the default /socket.io path. The connection is opened in the background;
     * emits made before it is up are buffered and sent once it connects. It goes over WebSocket
     * only: over long-polling the server here drops some of the packets.
     */
    public static void initializeAndConnect() throws URISyntaxException {
        URI hostUri = new URI(APIService.HOST_URL);
        String url = hostUri.getScheme() + "://" + hostUri.getAuthority();

        IO.Options options = new IO.Options();
        options.transports = new String[]{WebSocket.NAME};
        socket = IO.socket(url, options);
        socket.connect();
    }
}
