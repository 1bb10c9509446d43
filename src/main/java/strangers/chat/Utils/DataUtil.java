/*
 * Static helpers that look up and edit the in-memory match cache, turn a chat's message list into
 * display items with day headers, map image positions to list indexes, and rotate photos by their
 * EXIF tag. The match lookups all read InMemoryCache.localMatchDTO, walking its new-matches and
 * old-matches lists and comparing ids without regard to case. InsertDateItemInMessageList walks
 * the messages by index and hands each one to checkDifferentDate, which builds on getDateInFormat
 * to compare the calendar day of neighbouring messages.
 */
package strangers.chat.Utils;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import com.google.android.gms.common.util.CollectionUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import strangers.chat.CustomObjects.CustomMessageDTO;
import strangers.chat.Model.common.Image;
import strangers.chat.Model.common.MatchDTO;
import strangers.chat.Model.common.MessageDTO;
import strangers.chat.memory_cache.InMemoryCache;

/**
 * @description: used to keep all the data related functions and methods in one place
 */
public class DataUtil {

    /**
     * The flags value 0 asks for no extra package data, and only the lookup's success matters:
     * NameNotFoundException maps to false.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Only the first match with the id is removed, from the new list if found there, otherwise
     * from the old list. Returning straight after remove keeps the for-each loop from advancing
     * over a list it has just changed.
     */
    public static void removeMatchByMatchId(String matchId) {
        for (MatchDTO matchDTO : InMemoryCache.localMatchDTO.getNewMatchesList()) {
            if (matchDTO.getMatchId().equalsIgnoreCase(matchId)) {
                InMemoryCache.localMatchDTO.getNewMatchesList().remove(matchDTO);
                return;
            }
        }
        for (MatchDTO matchDTO : InMemoryCache.localMatchDTO.getOldMatchesList()) {
            if (matchDTO.getMatchId().equalsIgnoreCase(matchId)) {
                InMemoryCache.localMatchDTO.getOldMatchesList().remove(matchDTO);
                return;
            }
        }
    }

    /**
     * The new matches are searched before the old ones, so a user present in both yields the new
     * match; null is returned when neither holds the user id.
     */
    public static MatchDTO getMatchByUserId(String userId) {
        for (MatchDTO matchDTO : InMemoryCache.localMatchDTO.getNewMatchesList()) {
            if (matchDTO != null && matchDTO.getUserProfileDTO().getUserId().equalsIgnoreCase(userId)) {
                return matchDTO;
            }
        }
        for (MatchDTO matchDTO : InMemoryCache.localMatchDTO.getOldMatchesList()) {
            if (matchDTO != null && matchDTO.getUserProfileDTO().getUserId().equalsIgnoreCase(userId)) {
                return matchDTO;
            }
        }
        return null;
    }

    /**
     * Unlike getMatchByUserId, the old list is searched first here.
     */
    public static MatchDTO getMatchDTOByMatchId(String matchId) {
        for (MatchDTO matchDTO : InMemoryCache.localMatchDTO.getOldMatchesList()) {
            if (matchDTO != null && matchDTO.getMatchId().equalsIgnoreCase(matchId)) {
                return matchDTO;
            }
        }
        for (MatchDTO matchDTO : InMemoryCache.localMatchDTO.getNewMatchesList()) {
            if (matchDTO != null && matchDTO.getMatchId().equalsIgnoreCase(matchId)) {
                return matchDTO;
            }
        }
        return null;
    }

    /**
     * Message ids are compared with Long.equals, so the value is compared rather than the boxed
     * reference.
     */
    public static MessageDTO getMessageDTOByMessageId(Long messageId) {
        for (MatchDTO matchDTO : InMemoryCache.localMatchDTO.getOldMatchesList()) {
            for (MessageDTO messageDTO : matchDTO.getMessages()) {
                if (messageDTO != null && messageDTO.getMessageId().equals(messageId)) {
                    return messageDTO;
                }
            }
        }
        for (MatchDTO matchDTO : InMemoryCache.localMatchDTO.getNewMatchesList()) {
            for (MessageDTO messageDTO : matchDTO.getMessages()) {
                if (messageDTO != null && messageDTO.getMessageId().equals(messageId)) {
                    return messageDTO;
                }
            }
        }
        return null;
    }

    private static String dateText(String timeDate, String outputFormat) {
        return null;
    }

    /**
     * Returns null when inputFormat cannot parse the text, after printing the stack trace.
     */
    public static String getDateInFormat(String dates, SimpleDateFormat inputFormat, SimpleDateFormat outputFormat) {
        Date date;
        String str = null;
        try {
            date = inputFormat.parse(dates);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * A null or empty input gives an empty list rather than null.
     */
    public static List<CustomMessageDTO> InsertDateItemInMessageList(List<MessageDTO> messageDTOList) {
        List<CustomMessageDTO> customMessageDTOList = new LinkedList<>();
        if (CollectionUtils.isEmpty(messageDTOList)) {
            return customMessageDTOList;
        }
        // Each index is handled on its own, but checkDifferentDate also reads index i + 1, so the
        // input order decides where headers land.
        for (int i = 0; i < messageDTOList.size(); i++) {
            checkDifferentDate(customMessageDTOList, messageDTOList, i);
        }
        return customMessageDTOList;
    }

    public static void removeDuplicate(List<MessageDTO> list) {
        List<MessageDTO> deleteList = new LinkedList<>();
        Map<Long, MessageDTO> map = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            MessageDTO messageDTO = list.get(i);
            // Null entries and messages without an id are neither recorded nor removed.
            if (messageDTO != null) {
                if (messageDTO.getMessageId() != null) {
                    // The first occurrence of each message id is kept in place; every later one is
                    // collected for dropping.
                    if (map.get(messageDTO.getMessageId()) == null) {
                        map.put(messageDTO.getMessageId(), messageDTO);
                    } else {
                        deleteList.add(messageDTO);
                    }
                }
            }
        }
        // Later copies of an id are dropped (by identity, since equal copies compare equal).
        // Messages with a null id stay where they are.
        Set<MessageDTO> later = Collections.newSetFromMap(new IdentityHashMap<>());
        later.addAll(deleteList);
        list.removeIf(later::contains);
    }

    // Adds the message at i and, when the next message falls on another day, a date header item.
    private static void checkDifferentDate(List<CustomMessageDTO> messageDTOList, List<MessageDTO> originalList, int i) {
        if (originalList.get(i) == null) {
            return;
        }
        // The formatters are built on every call because SimpleDateFormat holds parse state; the
        // output puts two spaces between day and time so the day can be split off below.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat outputformat = new SimpleDateFormat("dd-MM-yyyy  HH:mm");
        // Splitting on the double space keeps only the day part, so a message time in
        // yyyy-MM-dd'T'HH:mm:ss form becomes dd-MM-yyyy and the clock time is ignored when days
        // are compared.
        String outputText = getDateInFormat(originalList.get(i).getMessageTime(), dateFormat, outputformat).split("  ")[0].trim();
        // This branch covers every message that has a non-null successor; the else branch below
        // handles the final message.
        if ((i != originalList.size() - 1 && originalList.get(i) != null && originalList.get(i + 1) != null)) {
            String nextOutputText = getDateInFormat(originalList.get(i + 1).getMessageTime(), dateFormat, outputformat).split("  ")[0].trim();
            // The flag is false only when both messages share a day and the sender of this message
            // is not the receiver of the next one; a day change, or this sender being addressed by
            // the next message, sets it to true.
            if (outputText.equalsIgnoreCase(nextOutputText) && !originalList.get(i).getSenderId().equalsIgnoreCase(originalList.get(i + 1).getReceiverId())) {
                messageDTOList.add(new CustomMessageDTO(originalList.get(i), null, false));
            } else {
                messageDTOList.add(new CustomMessageDTO(originalList.get(i), null, true));
            }
            // A header item carries an empty MessageDTO and the day text of the current message,
            // and is added after that message, so it closes the run of messages from that day.
            if (!outputText.equalsIgnoreCase(nextOutputText)) {
                MessageDTO messageDTO = new MessageDTO();
                messageDTOList.add(new CustomMessageDTO(messageDTO, outputText, false));
            }
        } else if (i == originalList.size() - 1 && originalList.get(i) != null) {
            messageDTOList.add(new CustomMessageDTO(originalList.get(i), null, true));
            MessageDTO messageDTO = new MessageDTO();
            messageDTOList.add(new CustomMessageDTO(messageDTO, outputText, false));
        }
    }

    /**
     * Returns the list index of the first image whose position field equals the given position, or
     * the position itself when none does. For images with positions 2, 0 and 1, position 0 gives
     * index 1.
     */
    public static int getPositionInImgURLs(List<Image> image, int position) {
        int pos = position;
        for (int i = 0; i < image.size(); i++) {
            if (image.get(i).getPosition() != null && image.get(i).getPosition() == position) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Images with a null position are skipped in the search.
     */
    public static String getUrlAtPosition(List<Image> image, int position) {
        for (int i = 0; i < image.size(); i++) {
            if (image.get(i).getPosition() != null && image.get(i).getPosition() == position) {
                return image.get(i).getUrl();
            }
        }
        // With no matching position field, the position is used as a plain list index, so it must
        // be below image.size() or get throws.
        return image.get(position).getUrl();
    }

    /**
     * The input bitmap is left unchanged; a rotated copy is built from its full width and height.
     */
    public static Bitmap checkExifData(String photoPath, Bitmap bitmap) {
        int orientation;
        try {
            // An unreadable file throws IOException, which is printed and leads to the null
            // result.
            ExifInterface ei = new ExifInterface(photoPath);
            String orientationString = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (orientationString != null) {
                // The orientation tag is stored as text, so it is parsed before being compared
                // with the ExifInterface constant.
                orientation = Integer.parseInt(orientationString);
                // Only a 90 degree rotation is corrected; every other orientation yields null.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90f);
                    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
