/*
 * Runs an anonymous one-to-one chat over the shared socket.io connection. The screen asks the
 * server for a room, waits for a room-status event that names the other side, then exchanges text,
 * image and match-request messages until either side ends the chat. State is kept in fields: a
 * random id for each launch, the other user's id and name (held statically), two room payloads
 * that decide whether match requests and images are offered, and a newest-first message list that
 * is re-sorted and handed to the adapter after each change. Socket listeners run off the main
 * thread and post their UI work through runOnUiThread. Image sends are compressed and uploaded on
 * a thread pool, and the returned path then goes out as an image message.
 */
package strangers.chat.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;

import io.socket.emitter.Emitter;

import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import strangers.chat.Adapters.Adapter_Messages;
import strangers.chat.Comparator.MessageComparator;
import strangers.chat.Message_Objects.MessageStatus;
import strangers.chat.Model.CoinBalanceResponse;
import strangers.chat.Model.MessageResponse;
import strangers.chat.Model.common.GetRoomPayload;
import strangers.chat.Model.common.MessageContentType;
import strangers.chat.Model.common.MessageDTO;
import strangers.chat.Model.common.RandomChatImageResponse;
import strangers.chat.NetworkCalls.APIService;
import strangers.chat.R;
import strangers.chat.Services.RemoteConfigService;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;
import strangers.chat.Utils.DataUtil;
import strangers.chat.Utils.DialogBoxUtil;
import strangers.chat.Utils.FileUtils;
import strangers.chat.Utils.MeasureUtils;
import strangers.chat.Utils.ViewUtil;
import strangers.chat.memory_cache.InMemoryCache;
import strangers.chat.monetisation.impl.AdServiceImpl;
import strangers.chat.monetisation.model.AdConstant;
import strangers.chat.notification.AppVisibility;
import strangers.chat.socket.AllSocketEvents;
import strangers.chat.socket.SocketUtil;

public class RandomChatActivity extends AppCompatActivity {

    /**
     * Request code for the image chooser; onActivityResult acts only on results that carry it.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 1;
    private static final String TAG = "RandomChatActivity";

    /**
     * One Gson instance shared by every screen instance; it turns payloads and messages into JSON
     * text and back.
     */
    private static Gson gson = new Gson();
    private Activity activity;
    private Adapter_Messages messageAdapter;
    /**
     * Messages of the current chat, newest at index 0, because every add goes to the front. The
     * list is cleared each time a new room is found.
     */
    private CopyOnWriteArrayList<MessageDTO> messageDTOArrayList;
    private RecyclerView rv_messages;
    private EditText et_msg;
    private CardView cv_btnSendMsg, cv_btnOverFlow, cv_btnBack, cvBtnSendMatch;
    /**
     * Static, so every instance shares it. It is null from each room request until the room-status
     * event fills it in. It is sent as the receiver of every message and typing event.
     */
    private static String OTHER_USER_ID;
    private static String OTHER_USER_NAME = "Stranger";
    /**
     * A fresh UUID is made in each onCreate. It is the sender id and the first argument of every
     * room, typing and end emit. closeRandomChat sets it to null.
     */
    private String MY_ID;
    /**
     * Read from etRandomChatName at each room request, falling back to "Stranger" when that field
     * is empty.
     */
    private String MY_RANDOM_NAME;
    private Integer size = 20;
    private TextView tv_nameFrnd, tvStartNewChat, tvChatEndedText, tvRandomChatNameTitle;
    private ImageView iv_profilePicFrnd, ivImageAttach;
    private RelativeLayout rl_otherUser, rlParentLayoutAct, rlAdViewTop, rlInputMessage;

    private CardView cvLoading;
    private boolean flagMatchRequest = false;
    private EditText etRandomChatName;
    private CardView cvEndRandomChat, cvStartNewChat;
    private LinearLayout llStartChatPrompt;
    /**
     * Built only for a signed-in user who has a name, an id and at least one image; otherwise it
     * stays null. Gson writes a null payload as the text null in the room request.
     */
    private GetRoomPayload selfGetRoomPayload;

    /**
     * Parsed from the fifth argument of the room-status event. When that argument is null, the
     * value from an earlier room is kept.
     */
    private GetRoomPayload otherUserGetRoomPayload;
    /**
     * True from room found until the chat ends or a new room is requested. While it is false,
     * incoming typing events blank the title instead of showing "Typing".
     */
    private boolean roomConnected = false;
    /**
     * The room listeners this screen put on the shared socket, by event; onDestroy takes them off.
     */
    private final Map<String, Emitter.Listener> roomListeners = new HashMap<>();

    /**
     * Counts room requests since the last interstitial, including the automatic one for signed-in
     * users. The start button compares it with a remote-config threshold.
     */
    private int randomChatClicks = 0;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 100;
    /**
     * Registered in a field initializer because AndroidX requires registration before the activity
     * starts. The permission asked for is READ_MEDIA_IMAGES from API 33 (TIRAMISU) and
     * READ_EXTERNAL_STORAGE below that.
     */
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean isGranted) {
                    // Boolean.TRUE.equals also treats a null result as not granted. On a grant,
                    // pickImage runs again, now passes its check and opens the chooser.
                    if (Boolean.TRUE.equals(isGranted)) {
                        pickImage();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && RandomChatActivity.this.activity.shouldShowRequestPermissionRationale(android.Manifest.permission.READ_MEDIA_IMAGES)) {
                        // When the system says a rationale should be shown, the dialog gets the
                        // launcher so it can ask again. A permanent denial falls through to the
                        // toast.
                        DialogBoxUtil.showImageAccessRational(activity, permissionLauncher);
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && RandomChatActivity.this.activity.shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        DialogBoxUtil.showImageAccessRational(activity, permissionLauncher);
                    } else {
                        Toast.makeText(activity, "Image access permission denied", Toast.LENGTH_SHORT).show();
                    }
                }
            });
    private MessageResponse messageResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_chat);
        getSupportActionBar().hide();

        // initializations
        rv_messages = findViewById(R.id.rv_messages);
        cv_btnBack = findViewById(R.id.cv_btnBackMessage);
        cv_btnSendMsg = findViewById(R.id.cv_btnSend);
        cv_btnOverFlow = findViewById(R.id.cv_btnOverflowMenu);
        cvBtnSendMatch = findViewById(R.id.cvBtnSendMatch);
        et_msg = findViewById(R.id.et_msg);
        tv_nameFrnd = findViewById(R.id.tv_name);
        iv_profilePicFrnd = findViewById(R.id.iv_pic);
        ivImageAttach = findViewById(R.id.iv_attachIcon);
        rl_otherUser = findViewById(R.id.rl_otherUser);
        rlParentLayoutAct = findViewById(R.id.rlParentLayoutAct);
        rlAdViewTop = findViewById(R.id.adViewTop);
        cvLoading = findViewById(R.id.cvProgressBar);
        etRandomChatName = findViewById(R.id.et_random_chat_name);
        cvEndRandomChat = findViewById(R.id.cv_end_random_chat);
        tvChatEndedText = findViewById(R.id.tv_chat_ended_text);
        cvStartNewChat = findViewById(R.id.cv_btnChatWithStranger);
        llStartChatPrompt = findViewById(R.id.ll_start_chat_prompt);
        tvStartNewChat = findViewById(R.id.tvStartNewChat);
        tvRandomChatNameTitle = findViewById(R.id.tv_random_chat_name_title);
        rlInputMessage = findViewById(R.id.rl_input_message);

        // The list must exist before the adapter is built from it below.
        messageDTOArrayList = new CopyOnWriteArrayList<>();
        activity = this;
        // The in-memory cache is given this activity as its context.
        InMemoryCache.context = this;
        // Puts the screen into its opening state: start prompt shown, chat list and input hidden,
        // title blank.
        activityOpenUpdateUI();

        //Random generated userId
        MY_ID = UUID.randomUUID().toString();

        // recyclerview set up
        messageAdapter = new Adapter_Messages(RandomChatActivity.this, DataUtil.InsertDateItemInMessageList(messageDTOArrayList), this.MY_ID);
        // reverseLayout is true, so index 0 is drawn at the bottom. With the list kept
        // newest-first, the newest message sits at the bottom and scrollToPosition(0) shows it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, true);
        rv_messages.setLayoutManager(layoutManager);
        rv_messages.setAdapter(messageAdapter);

        // initializing socket and setting up listeners
        if (SocketUtil.socket == null) {
            try {
                // Runs only when no socket exists yet. A URISyntaxException is swallowed; the
                // socket may then stay null, and the room listeners and room request return early.
                SocketUtil.initializeAndConnect();
            } catch (URISyntaxException ignore) {
            }

            // The app-wide listeners are set up only alongside a newly made connection, so they
            // are added once per socket.
            AllSocketEvents.setUpListeners();
        }

        // initialize device size
        if (MeasureUtils.screenWidth <= 0) {
            // The constructor fills in the static screen measurements; it runs only while
            // screenWidth is still unset.
            new MeasureUtils(getApplicationContext());
        }
        this.setListeners();
        // Also records each listener in roomListeners so onDestroy can remove exactly these.
        this.setupRandomChatListeners();
        // The room request goes out once its reply can be heard.
        this.populateSelfGetRoomPayload();

        // separate banner placement for signed in users
        if (InMemoryCache.myself == null) {
            // A null InMemoryCache.myself counts as not signed in and gets the guest banner
            // placement.
            AdServiceImpl.getInstance().loadBannerAd(this, rlAdViewTop, AdConstant.RANDOM_CHAT_ACTIVITY_TOP_BANNER);
        } else {
            AdServiceImpl.getInstance().loadBannerAd(this, rlAdViewTop, AdConstant.RANDOM_CHAT_ACTIVITY_LOGGED_IN_TOP_BANNER);
        }
    }

    /**
     * Cuts the title to its first 10 characters. "Waiting..." is exactly 10 and shows whole; a
     * 14-character name shows only its first 10.
     */
    private void setTvRandomName(String name) {

        if (name.length() >= 10) {
            name = name.substring(0, 10);
        }
        tv_nameFrnd.setText(name);
    }

    /**
     * Returns without building a payload or requesting a room unless the signed-in user has a
     * name, an id and at least one image URL. A guest has to press the start button instead.
     */
    private void populateSelfGetRoomPayload() {
        if (InMemoryCache.myself == null || InMemoryCache.myself.getName() == null || InMemoryCache.myself.getUserId() == null || CollectionUtils.isEmpty(InMemoryCache.myself.getImageUrls())) {
            return;
        }

        this.selfGetRoomPayload = new GetRoomPayload();
        // The fixed version 82 is what both eligibility checks compare against remote-config
        // thresholds on the other device.
        selfGetRoomPayload.setVersion(82);
        selfGetRoomPayload.setName(InMemoryCache.myself.getName());
        selfGetRoomPayload.setUserId(InMemoryCache.myself.getUserId());

        // The image URL used is the one at the position DataUtil.getPositionInImgURLs returns for
        // a start of 0.
        int positionInImgURLs = DataUtil.getPositionInImgURLs(InMemoryCache.myself.getImageUrls(), 0);
        selfGetRoomPayload.setImgUrl(InMemoryCache.myself.getImageUrls().get(positionInImgURLs).getUrl());
        // The name is written into the edit text because updateUIForGetRoom reads MY_RANDOM_NAME
        // from that field before the room request goes out.
        etRandomChatName.setText(InMemoryCache.myself.getName());

        //hiding edittext for user name if logged in
        etRandomChatName.setVisibility(View.INVISIBLE);
        tvRandomChatNameTitle.setVisibility(View.INVISIBLE);

        // A signed-in user is put into the queue straight away when the screen opens.
        getRandomChatRoom();
    }

    /**
     * Does nothing without a socket, so neither the counter nor the UI changes in that case.
     */
    private void getRandomChatRoom() {

        if (SocketUtil.socket == null) {
            return;
        }

        randomChatClicks += 1;
        // Must run before the emit: it sets MY_RANDOM_NAME, which the emit sends, and clears the
        // other user's id and name.
        updateUIForGetRoom();
        // Sends the own id, display name, a fixed version string and the own payload as JSON. The
        // room-status listener receives the reply.
        SocketUtil.socket.emit("broadcast_random_get_room", MY_ID, MY_RANDOM_NAME, "test_version", gson.toJson(this.selfGetRoomPayload));
    }

    /**
     * Tells the server the chat ended and resets the screen at once, without waiting for any
     * reply.
     */
    private void endChat() {
        SocketUtil.socket.emit("broadcast_random_chat_end", MY_ID);
        updateUIOnChatEnd();
    }

    private void activityOpenUpdateUI() {
        rv_messages.setVisibility(View.GONE);
        llStartChatPrompt.setVisibility(View.VISIBLE);
        tvChatEndedText.setVisibility(View.GONE);
        cv_btnOverFlow.setVisibility(View.INVISIBLE);
        setTvRandomName("");
        cvEndRandomChat.setVisibility(View.INVISIBLE);
        rlInputMessage.setVisibility(View.INVISIBLE);
    }

    //after clicking on any of the start a random chat button
    private void updateUIForGetRoom() {

        setTvRandomName("Waiting...");
        tvStartNewChat.setText("Connecting...");
        cvStartNewChat.setClickable(false);
        roomConnected = false;

        String name = etRandomChatName.getText().toString();

        MY_RANDOM_NAME = (name == null || name.isEmpty())
                ? "Stranger"
                : name;

        OTHER_USER_NAME = "Stranger";
        OTHER_USER_ID = null;
    }

    /**
     * Runs on the UI thread after the room-status listener has stored the other user's id, name
     * and payload.
     */
    private void updateUIOnRoomFound() {
        llStartChatPrompt.setVisibility(View.GONE);
        rv_messages.setVisibility(View.VISIBLE);
        cvEndRandomChat.setVisibility(View.VISIBLE);
        rlInputMessage.setVisibility(View.VISIBLE);
        // The back button is hidden during a chat, so leaving goes through the end button or the
        // system back key, both of which emit the end event.
        cv_btnBack.setVisibility(View.INVISIBLE);
        roomConnected = true;

        //clearing the list when a new chat is started
        this.messageDTOArrayList.clear();
        updateMessageAdapter();

        // showing the other user's profile if both sides can send match requests
        if (this.isFlagMatchRequest()) {
            setTvRandomName(this.otherUserGetRoomPayload.getName());
            Glide.with(getApplicationContext()).load(otherUserGetRoomPayload.getImgUrl()).centerCrop().into(iv_profilePicFrnd);
            cv_btnOverFlow.setVisibility(View.VISIBLE);
        } else {
            setTvRandomName(OTHER_USER_NAME);
            Glide.with(getApplicationContext()).load(RemoteConfigService.getInstance().getDefaultStrangerImage()).centerCrop().into(iv_profilePicFrnd);
            cv_btnOverFlow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called both for a local end and for the other side's end event. The keyboard is closed
     * first, before the input row is hidden.
     */
    private void updateUIOnChatEnd() {
        this.closeKeyBoardIfOpened();
        llStartChatPrompt.setVisibility(View.VISIBLE);
        rv_messages.setVisibility(View.GONE);
        tvStartNewChat.setText("Start New Chat");
        cvStartNewChat.setClickable(true);
        tvChatEndedText.setVisibility(View.VISIBLE);
        cvEndRandomChat.setVisibility(View.INVISIBLE);
        cv_btnOverFlow.setVisibility(View.INVISIBLE);
        rlInputMessage.setVisibility(View.INVISIBLE);
        cv_btnBack.setVisibility(View.VISIBLE);
        setTvRandomName("");
        Glide.with(getApplicationContext()).load(RemoteConfigService.getInstance().getDefaultStrangerImage()).centerCrop().into(iv_profilePicFrnd);
        roomConnected = false;
    }

    private void updateMessageAdapter() {
        // Each change re-sorts the whole list and rebuilds the list with date items inserted. New
        // messages go in at the front, so among messages of the same second the newest stays first.
        Collections.sort(this.messageDTOArrayList, new MessageComparator());
        // The adapter receives a fresh list with date items inserted, and notifyDataSetChanged
        // redraws every row.
        messageAdapter.updateMessageList(DataUtil.InsertDateItemInMessageList(messageDTOArrayList));
        messageAdapter.notifyDataSetChanged();
        // Position 0 is the newest message, drawn at the bottom because the layout is reversed.
        rv_messages.scrollToPosition(0);
    }

    /**
     * Without the version-specific permission, this starts the request; the launcher callback
     * calls back here on a grant. With the permission, it opens a chooser over an
     * ACTION_GET_CONTENT image picker, with the gallery ACTION_PICK offered as an extra choice.
     */
    public void pickImage() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");

            Intent chooserIntent = Intent.createChooser(intent, "Select Image");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{galleryIntent});

            // The chosen image comes back through onActivityResult with PICK_IMAGE_REQUEST_CODE.
            startActivityForResult(chooserIntent, PICK_IMAGE_REQUEST_CODE);
        }
    }

    /**
     * All the work runs on the custom thread pool: resolving the path, decoding, compressing and
     * uploading. UI updates are posted back to the main thread.
     */
    public void setImage(final Uri uri) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String path = new FileUtils(activity).getPath(uri);
                File file = null;
                Bitmap bitImage = BitmapFactory.decodeFile(path);

                // When DataUtil.checkExifData returns a bitmap, that bitmap replaces the decoded
                // one.
                if (path != null && DataUtil.checkExifData(path, bitImage) != null) {
                    bitImage = DataUtil.checkExifData(path, bitImage);
                }

                if (path != null && bitImage != null) {

                    int quality = RemoteConfigService.getInstance().getCompressQualityMessageImage();
                    // Starts at the remote-config quality and lowers it by 15 per pass until the
                    // file is at most 110 KB, or until a further step would go below 0, when the
                    // last file is sent. The check uses integer division, so up to 113663 bytes
                    // passes. For example, 80 gives way to 65 and then 50.
                    file = ViewUtil.getFileFromBitmap(RandomChatActivity.this, bitImage, quality, path);

                    // lowering quality until the image is at most 110 KB
                    while (file != null && file.length() / 1024 > 110 && quality >= 15) {
                        // The quality is lowered before each new file is written, so the first
                        // retry already uses the lower value.
                        file = ViewUtil.getFileFromBitmap(activity, bitImage, (quality -= 15), path);
                    }
                }

                // A missing path, an undecodable file or a failed write ends the task with a
                // toast, before any upload is tried.
                if (path == null || bitImage == null || file == null) {
                    RandomChatActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Error occurred", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // The upload runs on the pool thread; the response may be null, and the posted
                // block checks for that.
                RandomChatImageResponse response = APIService.saveRandomChatImageMessage(file);

                // Posting through the view runs the result handling on the main thread, where
                // sendMsg and toasts may touch views.
                rv_messages.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs a code containing "200" and a non-empty path. The returned
                        // path then goes out as an IMAGE message.
                        if (response != null && response.getCode().contains("200") && response.getPath() != null && !response.getPath().isEmpty()) {
                            RandomChatActivity.this.sendMsg(response.getPath());
                        } else {
                            if (response != null && response.getCode().contains("401")) {
                                // A code containing "401" logs the user out instead of showing the
                                // upload error.
                                ViewUtil.logout(activity);
                            } else {
                                Toast.makeText(activity, "Error uploading image", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

            }
        };

        // The task is handed off and not awaited, so this method returns at once.
        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(runnable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored without a message; only a RESULT_OK
        // that lacks data gets a toast.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                setImage(data.getData());
            } else {
                Toast.makeText(this, "Error fetching image", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void setListeners() {
        cvEndRandomChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endChat();
            }
        });

        cvStartNewChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once more room requests than the remote-config threshold have been made and an
                // ad is ready, this tap shows the ad and resets the counter instead of asking for
                // a room. With a threshold of 3, the fifth tap shows the ad and the sixth asks for
                // a room.
                if (randomChatClicks > RemoteConfigService.getInstance().clicksRandomChatInterstitialAds()
                        && AdServiceImpl.getInstance().isInterstitialAdReady()) {
                    AdServiceImpl.getInstance().showInterstitialAd(activity);
                    randomChatClicks = 0;
                } else {
                    getRandomChatRoom();
                }

                // The keyboard is closed in both branches.
                closeKeyBoardIfOpened();
            }
        });

        ivImageAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the versions on either side do not qualify, tapping the attach icon does
                // nothing.
                if (RandomChatActivity.this.isImageFeatureEnabled()) {
                    pickImage();
                }
            }
        });

        cv_btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end is emitted before finishing, so the other side's end listener fires.
                endChat();
                RandomChatActivity.this.finish();
            }
        });

        cv_btnSendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null path marks a text message; sendMsg ignores the tap when the trimmed text
                // is empty.
                sendMsg(null);
            }
        });

        // typing status broadcast
        et_msg.addTextChangedListener(new TextWatcher() {
            // Holds the watcher thread while one is running; a null value lets the next edit start
            // a new one.
            private Thread thread;
            // Time of the most recent edit; each edit pushes back the moment the "not typing"
            // event is sent.
            private long after;

            private Runnable runnable_EditTextWatcher = new Runnable() {

                @Override
                public void run() {
                    while (true) {
                        // The thread keeps checking the clock until more than 1000 ms have passed
                        // since the last edit. It then emits false and clears the thread field.
                        if ((System.currentTimeMillis() - after) > 1000) {
                            SocketUtil.socket.emit("broadcast_random_chat_typing_status", MY_ID, OTHER_USER_ID, false);
                            thread = null;
                            break;
                        }
                    }
                }
            };

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                rv_messages.scrollToPosition(0);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fires when the text length is a multiple of 5, such as 5 or 10 characters. This
                // includes 0, so clearing the box after a send also emits true, followed by false
                // about a second later.
                if (charSequence != null && charSequence.length() % 5 == 0) {
                    SocketUtil.socket.emit("broadcast_random_chat_typing_status", MY_ID, OTHER_USER_ID, true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                after = System.currentTimeMillis();
                // Only one watcher thread runs at a time; further edits just update the time it
                // checks.
                if (thread == null) {
                    thread = new Thread(runnable_EditTextWatcher);
                    thread.start();
                }
            }
        });

        cvBtnSendMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works only when both payloads qualify. The button is hidden before the coin
                // debit, whatever its result.
                if (isFlagMatchRequest()) {
                    cvBtnSendMatch.setVisibility(View.GONE);
                    MessageDTO matchMessage = new MessageDTO();
                    // A match request carries the own signed-in user id as its text, so the other
                    // side can identify the real account behind MY_ID.
                    matchMessage.setText(selfGetRoomPayload.getUserId());
                    matchMessage.setSenderId(MY_ID);
                    matchMessage.setReceiverId(OTHER_USER_ID);
                    matchMessage.setStatus(MessageStatus.SEEN);
                    matchMessage.setMessageContentType(MessageContentType.MATCH_REQUEST);
                    matchMessage.setMessageTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));

                    // The coin debit runs here on the click thread, and its response decides
                    // whether the request is sent at all.
                    CoinBalanceResponse coinBalanceResponse = APIService.debitCoin(activity, "MATCH_REQUEST");

                    // The code "400.19.002" leads to the add-coins dialog. Any other failure, or a
                    // null response, sends nothing and shows nothing.
                    if (coinBalanceResponse != null && coinBalanceResponse.getCode().equals("400.19.002")) {
                        DialogBoxUtil.showAddCoinsDialog(activity);
                    } else if (coinBalanceResponse != null && coinBalanceResponse.getCode().contains("200") && coinBalanceResponse.getCoinBalance() != null
                            && coinBalanceResponse.getCoinBalance().getCoinsDebited() != null
                            && coinBalanceResponse.getCoinBalance().getCoinsDebited() > 0) {

                        // Only a "200" response with a positive coinsDebited adds the request
                        // locally, updates the cached balance, shows the debit dialog and emits
                        // the message.
                        messageDTOArrayList.add(0, matchMessage);
                        updateMessageAdapter();
                        InMemoryCache.updateMyCoinBalanceNNotify(coinBalanceResponse.getCoinBalance());
                        DialogBoxUtil.showDebitCoinSuccessDialog(activity, coinBalanceResponse);
                        SocketUtil.socket.emit("broadcast_random_chat_message", gson.toJson(matchMessage), OTHER_USER_ID, "");

                    }
                }

            }
        });

        cv_btnOverFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overflow button toggles the match-request button between shown and gone.
                if (cvBtnSendMatch.getVisibility() == View.VISIBLE) {
                    cvBtnSendMatch.setVisibility(View.GONE);
                } else {
                    cvBtnSendMatch.setVisibility(View.VISIBLE);
                }
            }
        });

        rv_messages.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect outRect = new Rect();
                cvBtnSendMatch.getGlobalVisibleRect(outRect);

                // A touch outside the shown match button hides it and consumes the touch. Touches
                // inside it, or while it is hidden, pass on as usual.
                if (cvBtnSendMatch.getVisibility() == View.VISIBLE && !outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    cvBtnSendMatch.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });

        rlParentLayoutAct.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect outRect = new Rect();
                cvBtnSendMatch.getGlobalVisibleRect(outRect);

                // Same rule as the list's touch handler, applied to the rest of the screen.
                if (cvBtnSendMatch.getVisibility() == View.VISIBLE && !outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    cvBtnSendMatch.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });
    }

    private void sendMsg(String imagePath) {
        // Sends only when the trimmed text is non-empty or an image path is given. A given image
        // path makes this an IMAGE message, and the box is cleared in either case.
        if (et_msg.getText().toString().trim().length() > 0 || imagePath != null) {

            String msg = et_msg.getText().toString().trim();
            MessageDTO message = new MessageDTO();

            if (imagePath == null) {
                message.setText(msg);
                message.setMessageContentType(MessageContentType.TEXT);
            } else {
                message.setImageUrl(imagePath);
                message.setMessageContentType(MessageContentType.IMAGE);
            }

            message.setMatchId("");
            message.setSenderId(MY_ID);
            message.setReceiverId(OTHER_USER_ID);
            message.setStatus(MessageStatus.SEEN);
            // Local time to the second, the same format given to incoming messages, so
            // MessageComparator orders both kinds on one clock.
            message.setMessageTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));

            // The message is shown locally before it is emitted; status is set to SEEN because no
            // delivery tracking is kept for random chats.
            messageDTOArrayList.add(0, message);
            updateMessageAdapter();
            rv_messages.scrollToPosition(0);
            et_msg.setText("");

            // Emits the message JSON, the receiver id and an empty string.
            SocketUtil.socket.emit("broadcast_random_chat_message", gson.toJson(message), OTHER_USER_ID, "");
        }
    }

    /**
     * While the loading overlay is shown, back does nothing; otherwise it ends the chat and
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if (this.cvLoading.getVisibility() == View.VISIBLE) {
            return;
        }

        endChat();
        finish();
    }

    /**
     * Adds a message at the front of the list and redraws the list.
     */
    public void updateMessageList(MessageDTO messageDTO) {
        messageDTOArrayList.add(0, messageDTO);
        updateMessageAdapter();
    }

    /**
     * RESULT_OK is set before closing so the launching screen receives it.
     */
    public void goToMatches() {
        setResult(RESULT_OK);
        closeRandomChat();
    }

    /**
     * Emits the end event and clears both ids. finish is called only when the activity is not
     * already finishing, and any exception is printed instead of being thrown.
     */
    private void closeRandomChat() {
        SocketUtil.socket.emit("broadcast_random_chat_end", MY_ID);
        MY_ID = null;
        OTHER_USER_ID = null;
        try {
            if (!isFinishing()) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The end event is sent again with the current MY_ID, which is null if closeRandomChat
        // already ran.
        SocketUtil.socket.emit("broadcast_random_chat_end", MY_ID);
        // Only this screen's listeners are removed; the app-wide ones from AllSocketEvents stay on
        // the shared socket.
        for (Map.Entry<String, Emitter.Listener> listener : roomListeners.entrySet())
            SocketUtil.socket.off(listener.getKey(), listener.getValue());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this activity as visible; onPause clears it again.
        AppVisibility.activityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppVisibility.activityPaused();
    }

    /**
     * True only when both payloads exist, each version is at least the remote-config eligible
     * version, and each has an id, a name and an image URL. With a threshold of 80, the own
     * version 82 passes and the other side must send at least 80.
     */
    private boolean isFlagMatchRequest() {
        if (this.otherUserGetRoomPayload == null
                || this.otherUserGetRoomPayload.getVersion() == null
                || this.otherUserGetRoomPayload.getVersion() < RemoteConfigService.getInstance().getEligibleVersion()
                || this.otherUserGetRoomPayload.getUserId() == null
                || this.otherUserGetRoomPayload.getName() == null
                || this.otherUserGetRoomPayload.getImgUrl() == null
                || this.selfGetRoomPayload == null
                || this.selfGetRoomPayload.getVersion() < RemoteConfigService.getInstance().getEligibleVersion()
                || this.selfGetRoomPayload.getUserId() == null
                || this.selfGetRoomPayload.getName() == null
                || this.selfGetRoomPayload.getImgUrl() == null
        ) {
            return false;
        }
        return true;
    }

    /**
     * Uses a strict greater-than against a separate threshold. With a threshold of 81 the own
     * version 82 passes; with a threshold of 82 it never does.
     */
    private boolean isImageFeatureEnabled() {
        if (this.otherUserGetRoomPayload == null
                || this.otherUserGetRoomPayload.getVersion() == null
                || this.otherUserGetRoomPayload.getVersion() <= RemoteConfigService.getInstance().getEligibleVersionImgRandomChat()
                || this.selfGetRoomPayload == null
                || this.selfGetRoomPayload.getVersion() == null
                || this.selfGetRoomPayload.getVersion() <= RemoteConfigService.getInstance().getEligibleVersionImgRandomChat()
        ) {
            return false;
        }
        return true;
    }

    /**
     * Shows the overlay and turns views under the parent layout off or back on; onBackPressed
     * ignores back while the overlay is up.
     */
    public void toggleLoading(Boolean isLoading) {
        if (isLoading) {
            this.cvLoading.setVisibility(View.VISIBLE);
            ViewUtil.enableViews(rlParentLayoutAct, false);
        } else {
            this.cvLoading.setVisibility(View.GONE);
            ViewUtil.enableViews(rlParentLayoutAct, true);
        }
    }

    private void setupRandomChatListeners() {
        // Without a socket, no listeners are added and none are recorded for onDestroy.
        if (SocketUtil.socket == null) {
            return;
        }

        SocketUtil.socket.on("listen_random_chat_room_status", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Argument 1 is the other user's id and argument 2 the name. An empty name, or
                // "test_name", becomes "Stranger".
                OTHER_USER_ID = args[1].toString();
                OTHER_USER_NAME = args[2].toString();
                OTHER_USER_NAME = (OTHER_USER_NAME == null || OTHER_USER_NAME.isEmpty() || OTHER_USER_NAME.equals("test_name"))
                        ? "Stranger"
                        : OTHER_USER_NAME;

                if (args[4] != null) {
                    // Argument 4 is the other side's payload JSON, which the two eligibility
                    // checks read.
                    otherUserGetRoomPayload = gson.fromJson(args[4].toString(), GetRoomPayload.class);
                }

                Log.d("OTHER_USER_ID", OTHER_USER_ID);
                RandomChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUIOnRoomFound();
                    }
                });
            }
        });

        SocketUtil.socket.on("listen_random_chat_typing_status", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                RandomChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Typing events that arrive when no room is connected blank the title. A
                        // false event shows whichever name the room-found screen showed.
                        if (roomConnected == false) {
                            setTvRandomName("");
                        } else if ("true".equalsIgnoreCase(args[2].toString())) {
                            setTvRandomName("Typing");
                        } else {
                            if (isFlagMatchRequest()) {
                                setTvRandomName(otherUserGetRoomPayload.getName());
                            } else {
                                setTvRandomName(OTHER_USER_NAME);
                            }
                        }
                    }
                });
            }
        });

        SocketUtil.socket.on("listen_random_chat_end", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                RandomChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The other side ended the chat, so the screen takes the same end state as
                        // a local end, without emitting anything.
                        updateUIOnChatEnd();
                    }
                });
            }
        });

        SocketUtil.socket.on("listen_random_chat_message", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                RandomChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageDTO messageDTO = gson.fromJson(args[0].toString(), MessageDTO.class);
                        // The sender's time is replaced with this device's time of receipt, so the
                        // list is ordered by arrival on this device's clock.
                        messageDTO.setMessageTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
                        messageDTOArrayList.add(0, messageDTO);
                        updateMessageAdapter();
                        rv_messages.scrollToPosition(0);
                    }
                });
            }
        });

        // Each event's newest listener is the one just put on above.
        for (String event : new String[]{"listen_random_chat_room_status", "listen_random_chat_typing_status", "listen_random_chat_end", "listen_random_chat_message"}) {
            List<Emitter.Listener> listeners = SocketUtil.socket.listeners(event);
            // The last entry in each event's listener list is the one just added above, and it is
            // stored under that event's name.
            roomListeners.put(event, listeners.get(listeners.size() - 1));
        }
    }

    /**
     * Acts only when some view has focus, using that view's window token.
     */
    private void closeKeyBoardIfOpened() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm;
            imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
