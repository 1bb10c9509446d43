/*
 * Chat message with an integer type that carries either text or an ImageData, stamped with its
 * creation time, plus two UI flags for loaded and scrolled state that both start false.
 */
package strangers.chat.Message_Objects;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Message {

    private int type;
    private String text;
    private ImageData image;
    private Date date;
    private boolean isLoaded;
    private boolean imageScrolled;

    /**
     * Each constructor fills only its own payload and leaves the other null, then stamps date with
     * the current time; setDate can replace it later.
     */
    public Message(int type, String text) {
        this.type = type;
        this.text = text;
        date = new Date();
    }

    public Message(int type, ImageData image) {
        this.type = type;
        this.image = image;
        date = new Date();
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public ImageData getImage() {
        return image;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    /**
     * Builds a new SimpleDateFormat on each call, since that class is not thread-safe to share,
     * and uses the default time zone, so 2:05 PM gives "14:05".
     */
    public String getHourMinuteTimeStr() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    public boolean isImageScrolled() {
        return imageScrolled;
    }

    public void setImageScrolled(boolean imageScrolled) {
        this.imageScrolled = imageScrolled;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImage(ImageData image) {
        this.image = image;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

}
