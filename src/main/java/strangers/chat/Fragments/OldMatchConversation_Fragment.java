/*
 * Shows and drives one match's chat thread, with a header, an overflow menu, a message list and an
 * input box. matchDTO.getMessages() is the working list: sending text or an image adds a
 * placeholder message there and then uploads it on a pool thread, and paging appends older
 * messages to it. Each change goes through updateMessageAdapter, which rebuilds the adapter rows
 * and replaces messageList, and goToAllMatchesFragment copies that snapshot back into matchDTO.
 * Setup in onCreateView only runs when the fragment was built with a MatchDTO, and
 * setMessageAdapter must run before any update because it creates the adapter and layout manager.
 * Typing state goes to the other user over socket events.
 */
package strangers.chat.Fragments;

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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import strangers.chat.Adapters.Adapter_Messages;
import strangers.chat.Comparator.MessageComparator;
import strangers.chat.CustomLayoutManager;
import strangers.chat.CustomObjects.CustomMessageDTO;
import strangers.chat.Model.MessageResponse;
import strangers.chat.Model.SourceType;
import strangers.chat.Model.common.MatchDTO;
import strangers.chat.Model.common.MessageContentType;
import strangers.chat.Model.common.MessageDTO;
import strangers.chat.Model.common.SaveMessageResponse;
import strangers.chat.NetworkCalls.APIService;
import strangers.chat.NetworkCalls.SwipeActivityNetworkCalls;
import strangers.chat.Observers.MessagesFragObserver;
import strangers.chat.R;
import strangers.chat.Services.RemoteConfigService;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;
import strangers.chat.Utils.DataUtil;
import strangers.chat.Utils.DialogBoxUtil;
import strangers.chat.Utils.FileUtils;
import strangers.chat.Utils.ViewUtil;
import strangers.chat.memory_cache.InMemoryCache;
import strangers.chat.socket.AllSocketEvents;

public class OldMatchConversation_Fragment extends Fragment {
    //region view variables
    private RecyclerView rv_messages;
    private CardView cv_btnSendMsg,cv_btnBack,cv_btnOverFlow;
    private EditText et_msg;
    /**
     * rl_overFlowMenuLayout is the overflow menu. Touches on the list or the parent layout that
     * land outside it hide it again.
     */
    private RelativeLayout rl_otherUser,rl_overFlowMenuLayout,rlParentLayout;
    private TextView tv_nameFrnd;
    private LinearLayout ll_unMatch,ll_block,ll_report,llDirectMsg;
    private ImageView iv_profilePicFrnd;
    private ProgressBar pbMsgLoading;
    private View viewFirstLine;
    private ImageView ivSendImage,ivStamp;
    //endregion view variables

    //region other variables
    private Adapter_Messages messageAdapter;
    /**
     * This is null when the no-argument constructor was used. In that case onCreateView returns
     * the bare view and none of the handlers are wired.
     */
    private MatchDTO matchDTO;
    /**
     * Page size sent with each request for older messages.
     */
    private Integer size=20;
    /**
     * Keeps a second page request from starting while one is running. It is set to true on the UI
     * thread in onScrolled and reset either in the pool task's early return or in the UI-thread
     * result handler.
     */
    private Boolean requestInProgress=false;
    /**
     * Request code passed to startActivityForResult in pickImage and checked in onActivityResult.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 1;
    private Activity activity;
    private CustomLayoutManager layoutManager;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 100;
    /**
     * Set by the first denial that comes without a rationale. Only a later denial of that kind
     * shows the go-to-settings dialog.
     */
    private boolean imageAccessAlreadyDenied=false;
    /**
     * Sorted, de-duplicated copy of the messages, without date rows. updateMessageAdapter replaces
     * it whole, and goToAllMatchesFragment copies it back into matchDTO.
     */
    private volatile CopyOnWriteArrayList<MessageDTO>messageList;
    //endregion other variables

    private ActivityResultLauncher<String>  permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
        // Receives the result of a permission request launched from pickImage or from the
        // rationale dialog. A grant calls pickImage again, which then passes its permission check
        // and opens the image chooser.
        @Override
        public void onActivityResult(Boolean result) {
            if(Boolean.TRUE.equals(result)){
                pickImage();
            }else {
                // The rationale check uses the same permission that pickImage requests for this
                // SDK level: READ_MEDIA_IMAGES on Android 13 and up, READ_EXTERNAL_STORAGE below
                // it. The launcher is passed to the dialog so it can request again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.shouldShowRequestPermissionRationale
                        (Manifest.permission.READ_MEDIA_IMAGES)) {
                    //explain why permission is required if user selects deny
                    DialogBoxUtil.showImageAccessRational(activity,permissionLauncher);
                }else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && activity.shouldShowRequestPermissionRationale
                        (Manifest.permission.READ_EXTERNAL_STORAGE)){
                    //explain why permission is required if user selects deny
                    DialogBoxUtil.showImageAccessRational(activity,permissionLauncher);
                }else {
                    // No rationale is offered here. The first such denial is only recorded, and
                    // the next one sends the user to settings.
                    if (imageAccessAlreadyDenied) {
                        //take user to settings and let them come back manually
                        DialogBoxUtil.showGoToSettingsDialog(activity);
                    }else{
                        //mark access as denied by user
                        imageAccessAlreadyDenied=true;
                    }
                }
            }
        }
    });

    /**
     * Leaves matchDTO and messageList null, so onCreateView skips all setup and onPause returns
     * early.
     */
    public OldMatchConversation_Fragment() {
    }
    public OldMatchConversation_Fragment(MatchDTO matchDTO) {
        this.matchDTO=matchDTO;
        // Seeds the snapshot with the match's current messages, so going back before any update
        // writes the same messages back.
        this.messageList=new CopyOnWriteArrayList<>(matchDTO.getMessages());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_old_match_conversation, container, false);
        rv_messages=view.findViewById(R.id.rv_messages);
        cv_btnBack=view.findViewById(R.id.cv_btnBackMessage);
        cv_btnSendMsg=view.findViewById(R.id.cv_btnSend);
        et_msg=view.findViewById(R.id.et_msg);
        tv_nameFrnd=view.findViewById(R.id.tv_name);
        iv_profilePicFrnd=view.findViewById(R.id.iv_pic);
        cv_btnOverFlow=view.findViewById(R.id.cv_btnOverflowMenu);
        rl_otherUser=view.findViewById(R.id.rl_otherUser);
        rl_overFlowMenuLayout=view.findViewById(R.id.rl_overflowMenuLayout);
        ll_unMatch=view.findViewById(R.id.ll_unMatch);
        ll_block=view.findViewById(R.id.ll_block);
        ll_report=view.findViewById(R.id.ll_report);
        llDirectMsg=view.findViewById(R.id.llDirectMessage);
        rlParentLayout=view.findViewById(R.id.rlParentLayout);
        ivSendImage=view.findViewById(R.id.iv_attachIcon);
        pbMsgLoading=view.findViewById(R.id.progressBarMessageLoading);
        viewFirstLine=view.findViewById(R.id.firstLine);
        ivStamp=view.findViewById(R.id.ivStamp);

        // Stops here when the fragment is detached or has no match, because every later step reads
        // matchDTO or the activity.
        if(!(isAdded()) || matchDTO==null)
            return view;
        // Cached so pool-thread tasks can post to the UI thread with runOnUiThread.
        activity=requireActivity();
        setFrndDetails();
        setMessageAdapter();
        setListeners();
        // Bound to the view lifecycle, so it stops when the view is destroyed. Each emitted value,
        // whatever its number, rebuilds the list. It jumps to position 0, the newest end, only
        // when the list is idle, so a scroll the user is making is not cut short.
        MessagesFragObserver.getInstance().getObserver().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                updateMessageAdapter();
                if(rv_messages.getScrollState()== RecyclerView.SCROLL_STATE_IDLE){
                    rv_messages.scrollToPosition(0);
                }
            }
        });


        // Sets the same click action that setListeners already set on ivSendImage, replacing that
        // listener.
        ivSendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // activity stays null when onCreateView skipped setup, so there is no keyboard to close.
        if(activity==null) return;

        closeKeyBoardIfOpened();

    }

    /**
     * Hides the soft keyboard for whichever view in the activity has focus, and does nothing when
     * none does.
     */
    private void closeKeyBoardIfOpened(){
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void setFrndDetails() {

        ViewUtil.setMainPhoto(activity,iv_profilePicFrnd,matchDTO.getUserProfileDTO());
        tv_nameFrnd.setText(matchDTO.getUserProfileDTO().getName());

        // The direct-message row and its divider show only when the other user's like has a
        // message and its type is DIRECT_MESSAGE.
        if(matchDTO.getUserProfileDTO().getLikeDTO()!=null && matchDTO.getUserProfileDTO().getLikeDTO().getMessage()!=null
        && matchDTO.getUserProfileDTO().getLikeDTO().getType()== SourceType.DIRECT_MESSAGE){
            llDirectMsg.setVisibility(View.VISIBLE);
            viewFirstLine.setVisibility(View.VISIBLE);
        }else{
            llDirectMsg.setVisibility(View.GONE);
            viewFirstLine.setVisibility(View.GONE);
        }

    }

    private void setListeners() {
        ivSendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        // Compares raw screen coordinates with the menu's global visible rect, both in screen
        // space. A touch outside an open menu closes it and is consumed, so that same touch does
        // not also act on the list.
        rv_messages.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect rectMenu=new Rect();
                rl_overFlowMenuLayout.getGlobalVisibleRect(rectMenu);
                if(rl_overFlowMenuLayout.getVisibility()==View.VISIBLE && !rectMenu.contains((int)event.getRawX(), (int)event.getRawY()) ){
                    rl_overFlowMenuLayout.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });

        rlParentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect rectMenu=new Rect();
                rl_overFlowMenuLayout.getGlobalVisibleRect(rectMenu);
                if(rl_overFlowMenuLayout.getVisibility()==View.VISIBLE && !rectMenu.contains((int)event.getRawX(), (int)event.getRawY()) ){
                    rl_overFlowMenuLayout.setVisibility(View.GONE);
                    return true;
                }

                return false;
            }
        });

        // Adds the profile over fl_fragment_swipe and puts it on the back stack, so Back returns
        // to this chat. The keyboard is closed first.
        rl_otherUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyBoardIfOpened();
                UserDetails_Fragment userDetailsFragment = new UserDetails_Fragment(matchDTO.getUserProfileDTO(),matchDTO.getMatchId());
                ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_swipe,userDetailsFragment,"fragment_userDetails").addToBackStack(null).commit();
            }
        });

        // This row is visible only when setFrndDetails found a like with a message, so
        // getLikeDTO() is non-null when it is clicked.
        llDirectMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_overFlowMenuLayout.setVisibility(View.GONE);
                DialogBoxUtil.showMessageFromOtherUser(activity,matchDTO.getUserProfileDTO().getLikeDTO().getMessage());
            }
        });

        // Each menu action closes the menu first. ivStamp is handed to the action, together with
        // the tag this action passes.
        ll_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_overFlowMenuLayout.setVisibility(View.GONE);
                DialogBoxUtil.showReportDialogBox(activity,matchDTO.getUserProfileDTO(),ivStamp,"fragment_message");
            }
        });

        ll_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_overFlowMenuLayout.setVisibility(View.GONE);
                SwipeActivityNetworkCalls.block(activity,matchDTO.getUserProfileDTO(),ivStamp,"fragment_message");
            }
        });

        ll_unMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_overFlowMenuLayout.setVisibility(View.GONE);
                SwipeActivityNetworkCalls.unMatch(activity,matchDTO.getMatchId(),ivStamp);
            }
        });

        // Toggles the overflow menu between shown and gone.
        cv_btnOverFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rl_overFlowMenuLayout.getVisibility()==View.VISIBLE){
                    rl_overFlowMenuLayout.setVisibility(View.GONE);
                }else{
                    rl_overFlowMenuLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        cv_btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToAllMatchesFragment();
            }
        });

        cv_btnSendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input that is empty after trimming is ignored, and so is a click while the
                // fragment is detached.
                if(et_msg.getText().toString().trim().length()>0 && isAdded())
                    sendMsg();
            }
        });

        // Sends typing=true whenever the text length is a multiple of 5: typing "hello" sends it
        // at length 5. Length 0 counts too, so clearing the box after a send also sends true.
        // typing=false is sent by the background task below.
        et_msg.addTextChangedListener(new TextWatcher() {
            // Time of the last edit, in milliseconds. afterTextChanged writes it on the UI thread
            // and the watcher thread reads it.
            private long after;
            private Thread thread;

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                if(sequence!=null && (sequence.length()%5)==0){
                    AllSocketEvents.triggerTypingStatus(matchDTO.getUserProfileDTO().getUserId(),true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable sequence) {
                after = System.currentTimeMillis();
                // Only one watcher thread runs at a time. Later edits just move the timestamp
                // forward.
                if (thread == null) {
                    thread = new Thread(typingStopTask);
                    thread.start();
                }
            }

            // waits until no text change happened for a second, then reports typing stopped
            private Runnable typingStopTask=new Runnable() {
                @Override
                public void run() {
                    // Loops without sleeping until more than 1000 ms have passed since the last
                    // edit. With edits at t=0 and t=700, the loop ends just after t=1700 and sends
                    // typing=false.
                    while ((System.currentTimeMillis() - after) <= 1000) {}
                    AllSocketEvents.triggerTypingStatus(matchDTO.getUserProfileDTO().getUserId(),false);
                    // Clearing the thread lets the next edit start a new watcher.
                    thread=null;
                }
            };

        });
    }

    /**
     * Writes the last rebuilt snapshot back, so matchDTO keeps the sorted, de-duplicated order,
     * and then returns to the previous screen.
     */
    public void goToAllMatchesFragment(){
        matchDTO.getMessages().clear();
        matchDTO.getMessages().addAll(messageList);
        ((AppCompatActivity) activity).getSupportFragmentManager().popBackStack();
    }

    private void sendMsg() {
        String msg=et_msg.getText().toString().trim();
        et_msg.setText("");
        // Scrolling is switched off until the pool task has shown the new message and jumped to
        // position 0 on the UI thread.
        layoutManager.enableScroll(false);
        Runnable sendMessage=new Runnable() {
            @Override
            public void run() {
                MessageDTO msgObj=new MessageDTO();
                msgObj.setText(msg);
                msgObj.setMessageContentType(MessageContentType.TEXT);
                msgObj.setMatchId(matchDTO.getMatchId());
                msgObj.setSenderId(InMemoryCache.myself.getUserId());
                msgObj.setReceiverId(matchDTO.getUserProfileDTO().getUserId());
                // A temporary negative id from -999 to 0 is used until updateUI copies the
                // server's record into this object.
                msgObj.setMessageId(-1L* new Random().nextInt(1000));
                // Local device time, formatted without a time zone.
                msgObj.setMessageTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format((new Date())));
                // Added before the request so the message appears at once. updateUI removes it
                // again if the send fails.
                matchDTO.getMessages().add(msgObj);
                //chat scroll to bottom when message is added
                updateMessageAdapter();
                activity.runOnUiThread(()->{
                    rv_messages.scrollToPosition(0);
                    layoutManager.enableScroll(true);
                });
                ArrayList<MessageDTO> msgList=new ArrayList<>();
                msgList.add(msgObj);
                // Blocking network call, which is why the whole send runs on the thread pool.
                SaveMessageResponse saveMessageResponse=APIService.sendMessage(msgList);

                updateUI(msgObj,saveMessageResponse);
            }
        };
        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(sendMessage);
    }

    /**
     * Success needs a response whose code contains "200" and whose first list item carries a
     * message id. Example: code "200" with [id 42] makes the placeholder take the server's fields
     * and sends the socket event. Code "401" removes it and logs out, and any other result,
     * including null, removes it and shows a toast. The list is rebuilt and scrolled in every
     * case.
     */
    private void updateUI(MessageDTO msgObj, SaveMessageResponse saveMessageResponse) {
        if(saveMessageResponse!=null && saveMessageResponse.getCode().contains("200") && !(CollectionUtils.isEmpty(saveMessageResponse.getMessageDTOList()))
                 && saveMessageResponse.getMessageDTOList().get(0)!=null && saveMessageResponse.getMessageDTOList().get(0).getMessageId()!=null){

            //if this is the only message of a new match, move the match to the old match list
            if(matchDTO.getMessages().size()==1 && InMemoryCache.localMatchDTO.getNewMatchesList().contains(matchDTO)){
                // A list size of 1 means this send was the match's first message, so the match
                // moves from the new-matches list to the old-matches list. The flag tells the
                // recent-matches adapter to refresh.
                InMemoryCache.localMatchDTO.getNewMatchesList().remove(matchDTO);
                InMemoryCache.localMatchDTO.getOldMatchesList().add(matchDTO);
                InMemoryCache.notifyRecentMatchesAdapter=true;
            }
            // Fills the existing placeholder with the server's fields in place, so the object
            // already in matchDTO's list becomes the saved message.
            msgObj.copy(msgObj, saveMessageResponse.getMessageDTOList().get(0));
            AllSocketEvents.triggerSendFriendMsg(saveMessageResponse.getMessageDTOList().get(0));

        }else if(saveMessageResponse!=null && saveMessageResponse.getCode().equals("401")){
            matchDTO.getMessages().remove(msgObj);
            ViewUtil.logout(activity);

        } else{
            matchDTO.getMessages().remove(msgObj);
            activity.runOnUiThread(() -> Toast.makeText(activity, "Error sending message", Toast.LENGTH_SHORT).show());
        }

        updateMessageAdapter();
        //chat scroll to bottom when message is added
        activity.runOnUiThread(() -> rv_messages.scrollToPosition(0));

    }

    /**
     * Rebuilds the list from matchDTO's messages: duplicates removed, sorted, then date rows
     * inserted. It also replaces messageList whole, which goToAllMatchesFragment writes back.
     * Callers run on pool threads, so the adapter's list is handed over and notified on the UI
     * thread.
     */
    private void updateMessageAdapter(){
        List<MessageDTO> msgFiltered=new LinkedList<>();
        msgFiltered.addAll(matchDTO.getMessages());
        DataUtil.removeDuplicate(msgFiltered);
        if(!CollectionUtils.isEmpty(msgFiltered))
            Collections.sort(msgFiltered,new MessageComparator());
        List<CustomMessageDTO> msgListFilteredWithDates=DataUtil.InsertDateItemInMessageList(msgFiltered);
        // Only the message rows go into the snapshot. The date rows exist only in the adapter's
        // list.
        messageList=new CopyOnWriteArrayList<>(msgFiltered);

        // This can run on a pool thread, so the adapter is handed its list and notified on the UI
        // thread.
        activity.runOnUiThread(()->{
            messageAdapter.updateMessageList(msgListFilteredWithDates);
            messageAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Builds the first rows the same way as updateMessageAdapter, then creates the adapter and the
     * CustomLayoutManager. Both must exist before sendMsg, updateUI or the observer use them.
     */
    private void setMessageAdapter() {
        List<MessageDTO> msgFiltered=new LinkedList<>();
        msgFiltered.addAll(matchDTO.getMessages());
        DataUtil.removeDuplicate(msgFiltered);
        if(!CollectionUtils.isEmpty(msgFiltered))
            Collections.sort(msgFiltered,new MessageComparator());
        List<CustomMessageDTO> msgListFilteredWithDates=DataUtil.InsertDateItemInMessageList(msgFiltered);
        messageAdapter = new Adapter_Messages(activity,msgListFilteredWithDates, InMemoryCache.myself.getUserId());

        layoutManager = new CustomLayoutManager(activity);
        rv_messages.setLayoutManager(layoutManager);
        rv_messages.setAdapter(messageAdapter);

        rv_messages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                CustomLayoutManager layoutManager = (CustomLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // The condition holds once the last visible row reaches the far end from position
                // 0. Example: 5 visible rows, first visible at 15, 20 rows in total gives 20 >=
                // 20, so the next page is fetched.
                if((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && !requestInProgress) {
                    requestInProgress=true;
                    /* reached the end of the loaded messages and no request is in progress,
                       so fetch the next page of messages from the server */
                    Runnable getMessages=new Runnable() {
                        @Override
                        public void run() {
                            // Nothing is left to load, so the flag is reset and a later scroll can
                            // check again.
                            if((matchDTO.getMessageEnd())|| (matchDTO.getNextMessageOffset()==null)){
                                requestInProgress=false;
                                return;
                            }
                            activity.runOnUiThread(()->pbMsgLoading.setVisibility(View.VISIBLE));
                            // Asks for the next size messages starting at the stored offset, as a
                            // blocking call on the pool thread.
                            MessageResponse messageResponse=APIService.getMessages(matchDTO.getMatchId(), matchDTO.getNextMessageOffset(), size);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The page is appended and the offset and end flag are saved
                                    // before the rebuild, so the next scroll continues from here.
                                    // In every branch, the flag and spinner are reset here on the
                                    // UI thread.
                                    if(messageResponse!=null && messageResponse.getMessageList()!=null){
                                        matchDTO.getMessages().addAll(messageResponse.getMessageList());
                                        matchDTO.setNextMessageOffset(messageResponse.getNextOffset());
                                        matchDTO.setMessageEnd(messageResponse.getEnd());
                                        updateMessageAdapter();
                                    }else if(messageResponse!=null && messageResponse.getCode().equals("401")){
                                        ViewUtil.logout(activity);
                                    }
                                    else{
                                        Toast.makeText(activity, "Error Updating Adapter", Toast.LENGTH_SHORT).show();
                                    }
                                    requestInProgress=false;
                                    pbMsgLoading.setVisibility(View.GONE);
                                }
                            });
                        }
                    };
                    CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(getMessages);
                }
            }
        });
    }

    /**
     * Without the permission for this SDK level, it launches the permission request instead, and
     * the callback calls pickImage again on a grant. With the permission, it offers a chooser of
     * GET_CONTENT image apps, plus the media-store picker as an extra option.
     */
    public void pickImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
            // Request READ_MEDIA_IMAGES permission
            permissionLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES);
        }
        else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request READ_EXTERNAL_STORAGE permission
            permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        else {

            Intent getIntent = new Intent();
            getIntent.setType("image/*");
            getIntent.setAction(Intent.ACTION_GET_CONTENT);

            Intent pickIntent =new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");


            Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

            // The chosen image comes back through onActivityResult with PICK_IMAGE_REQUEST_CODE.
            startActivityForResult(chooserIntent, PICK_IMAGE_REQUEST_CODE);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and cancelled picks are ignored.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null || data.getData() == null) {
                Toast.makeText(activity, "Error fetching image", Toast.LENGTH_SHORT).show();
                return;
            }
            Uri imageUri = data.getData();
            setImage(imageUri);
        }
    }

    /**
     * Runs on the thread pool: it resolves a file path for the URI, decodes it, corrects
     * orientation from EXIF data, compresses the file, adds a placeholder image message, uploads
     * it, and passes the response to updateUI.
     */
    public void setImage(Uri imageUri) {
        Runnable sendImage=new Runnable() {
            @Override
            public void run() {

                FileUtils fileUtils = new FileUtils(activity);

                String path = fileUtils.getPath(imageUri);
                Bitmap imageBitmap = BitmapFactory.decodeFile(path);

                if(path!=null) {
                    // The bitmap is replaced only when the EXIF helper returns a non-null bitmap.
                    if(DataUtil.checkExifData(path,imageBitmap)!=null)
                        imageBitmap=DataUtil.checkExifData(path,imageBitmap);
                }

                File imageFile = null;
                if(path!=null && imageBitmap!=null) {
                    // Starts from the remotely configured quality and lowers it by 10 per pass
                    // until the file's size in whole KB is at most 150. Integer division lets
                    // 154000 bytes (150 KB) pass. Starting at 80 with a 300 KB file, it tries 70,
                    // then 60, and so on.
                    int compressQuality=RemoteConfigService.getInstance().getCompressQualityMessageImage();
                    imageFile = ViewUtil.getFileFromBitmap(activity,imageBitmap, compressQuality,path);
                    // lower the quality until the file is at most 150 KB
                    while (imageFile!=null && imageFile.length()/1024L>150L){
                        compressQuality-=10;
                        imageFile = ViewUtil.getFileFromBitmap(activity,imageBitmap, compressQuality,path);
                    }
                }
                // A failed path, decode or compression shows a toast, and no message is added.
                if(path==null || imageBitmap==null || imageFile==null){
                    activity.runOnUiThread(()-> Toast.makeText(activity, "Error occurred", Toast.LENGTH_SHORT).show());
                    return;
                }

                //upload img to backend and get url
                MessageDTO msgObj=new MessageDTO();
                msgObj.setMessageContentType(MessageContentType.IMAGE);
                msgObj.setMatchId(matchDTO.getMatchId());
                msgObj.setSenderId(InMemoryCache.myself.getUserId());
                msgObj.setReceiverId(matchDTO.getUserProfileDTO().getUserId());
                // A configured blurred image is shown until updateUI copies the server's record
                // into this placeholder.
                msgObj.setImageUrl(RemoteConfigService.getInstance().getBlurredImageUrl());
                msgObj.setMessageId(-1L* new Random().nextInt(1000));
                msgObj.setMessageTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format((new Date())));
                matchDTO.getMessages().add(msgObj);
                //chat scroll to bottom when message is added
                updateMessageAdapter();
                activity.runOnUiThread(()->rv_messages.scrollToPosition(0));
                // Uploads the compressed file. updateUI then confirms the placeholder or removes
                // it, the same as for text.
                SaveMessageResponse saveMessageResponse=APIService.saveImageMessage(matchDTO.getUserProfileDTO().getUserId(),matchDTO.getMatchId(),imageFile);
                updateUI(msgObj,saveMessageResponse);
            }
        };
        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(sendImage);
    }

}
