package strangers.chat.Message_Objects;

/**
 * The image of an image Message. Only used as the type of Message.image.
 */
public class ImageData {
}
