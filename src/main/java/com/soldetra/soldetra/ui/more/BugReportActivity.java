/*
 * A feedback chat screen that lists the user's submitted reports and the replies to them. State is
 * kept per user in a SharedPreferences store (contact, unsent draft, latest reply timestamp,
 * first-entry flag) and in a JSON record file. On creation it restores the contact and draft. On
 * first entry it seeds a default reply; otherwise it replays the record file on the shared
 * executor. In both cases it then asks the server for replies, passing the stored timestamp.
 * Submitting sends the text, app version, user id and MAC address through CloudTransferClient, and
 * on success clears the draft and appends a sender row. Every change to the message list is posted
 * through runOnUiThread, so the adapter only sees the list on the UI thread.
 */
package com.soldetra.soldetra.ui.more;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.server.CloudTransferClient;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;
import com.soldetra.soldetra.ui.adapter.AvatarLoader;
import com.soldetra.soldetra.ui.adapter.JsonFileStore;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.ui.widget.InputDialog;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.utils.AppConfig;
import com.soldetra.soldetra.utils.StatusBarUtils;
import com.soldetra.soldetra.wifi.WifiHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BugReportActivity extends MyBaseFragmentActivity{

    private MessageAdapter adapter;
    private RecyclerView messageList;
    private TextView contactView;
    private EditText inputView;
    private LinearLayout container;
    /**
     * Backing list for MessageAdapter; it is only changed inside addOnUiThread, so reads and
     * writes both happen on the UI thread.
     */
    private ArrayList<MessageItem> messages;
    /**
     * Per-user preference store returned by getBugPrefs for userId; savePreference writes every
     * key here.
     */
    private SharedPreferences prefs;
    /**
     * Read once in initData and reused for the feedback request and for loading the sender avatar.
     */
    private long userId;
    private Context mContext;
    /**
     * Screen height captured once in setupKeyboardListener and compared against the container
     * height on every layout pass.
     */
    private int displayHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bug_report);
        StatusBarUtils.setStatusBarColor(this,true,R.color.color_white);
        messageList= (RecyclerView) findView(R.id.rv_message);
        contactView= (TextView) findView(R.id.tv_contact);
        inputView= (EditText) findView(R.id.et_input_view);
        container= (LinearLayout) findView(R.id.ll_container);
        findClickableView(R.id.btn_commit);
        findClickableView(R.id.btn_back);
        findClickableView(R.id.img_input_contact);
        // Must run after the findView calls, because initData immediately uses messageList,
        // contactView and inputView.
        initData();
    }

    private void initData() {

        // Assigned before anything else because getBugPrefs, WifiHelper and the adapter all use
        // mContext.
        mContext=this;

        messages=new ArrayList<MessageItem>();
        userId= UserManager.getInstance().getId();
        prefs= PreferenceStore.getInstance().getBugPrefs(mContext, userId);

        messageList.setLayoutManager(new LinearLayoutManager(BugReportActivity.this));
        adapter=new MessageAdapter();
        messageList.setAdapter(adapter);

        // Restoring the contact goes through showContact, which also writes the same value back to
        // the store.
        String contact = prefs.getString(KEY_CONTACT, null);
        if(contact!=null)showContact(contact);

        String message = prefs.getString(KEY_MESSAGE, null);
        if(message!=null)inputView.setText(message);

        // A missing key defaults to true, so a user with no saved state sees the default reply
        // once; the flag is then stored as false. That default reply is also appended to the
        // record file by addMessage, so later visits replay it through loadLocalMessages.
        boolean firstIn = prefs.getBoolean(KEY_FIRST, true);
        if(firstIn){
           addMessage(MessageItem.TYPE_RECEIVER,getString(R.string.bug_default_message), 0, "");
           savePreference(KEY_FIRST, false);
        }else{
            loadLocalMessages();
        }
        // Runs on both branches, so server replies are requested whether or not local records were
        // loaded.
        syncMessages();
        setupKeyboardListener();
    }

    @Override
    public void onClick(View v) {
        // Handles the three views registered with findClickableView in onCreate.
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_commit:
                submitReport();
                break;
            case R.id.img_input_contact:
                showContactDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Keeps the unsent text so that initData can put it back into the input on the next visit.
        if(inputView!=null)savePreference(KEY_MESSAGE,inputView.getText().toString());
        super.onDestroy();
    }

    private void setupKeyboardListener() {
        // Example: with a 1920-pixel display and a container that shrinks to 1100, the difference
        // is 820, which exceeds 1920 / 5 = 384, so the list jumps to its last row.
        displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        container.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int keypadHeight = displayHeight - container.getHeight();
                        if (keypadHeight > displayHeight / 5) { // if more than 1/5 of the
                                 // screen, its probably a keypad
                            int size = adapter.getItemCount();
                            messageList.scrollToPosition(size - 1);
                        }
                    }
                });
    }

    private void submitReport(){
        final String message = inputView.getText().toString();
        // Empty text only shows a toast; nothing is stored or sent.
        if(TextUtils.isEmpty(message)){
            ToastHelper.getInstance().showMessage(R.string.msg_bug_report_error_empty);
        }else{
            final String contact = contactView.getText().toString();
            // The draft is stored before sending, so a failed request leaves it in place for the
            // next visit.
            savePreference(KEY_MESSAGE, message);
            // Initialises AppConfig before its versionName is read for the request.
            AppConfig.init(this);
            // The progress dialog is dismissed in showSubmitResult on both the success path and
            // the failure path.
            showProgressResId(R.string.msg_bug_report_doing);
            String macAddress = WifiHelper.getInstance(mContext).getMacAddress();
            CloudTransferClient.getInstance().sendFeedback(AppConfig.getInstance().versionName, userId,
                    macAddress, message,contact, new CloudTransferClient.ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleResponse((JSONObject) data);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    showSubmitResult(R.string.msg_bug_report_error_network, false);
                }

                public void handleResponse(JSONObject response){
                    try {
                        // Success is reported, and the input cleared, before the response fields
                        // are read. If a field is missing, the catch branch then also posts the
                        // network-error toast.
                        showSubmitResult(R.string.msg_bug_report_success, true);
                        long timestamp = response.getLong("timestamp");
                        String id = response.getString("id");
                        // Storing the server timestamp means the next syncMessages call passes
                        // this value to queryFeedback.
                        savePreference(KEY_TIMESTAMP, timestamp);
                        // Uses the final copy taken at the start of submitReport, so clearing the
                        // input does not affect the row that is added.
                        addMessage(MessageItem.TYPE_SENDER, message, timestamp, id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showSubmitResult(R.string.msg_bug_report_error_network, false);
                    }
                }

            });
        }
    }

    private void syncMessages() {
        // Reads the id and the store again rather than using the fields; they resolve to the same
        // user as initData.
        long userId = UserManager.getInstance().getId();
        String userIdStr = String.valueOf(userId);
        String macAddress = WifiHelper.getInstance(mContext).getMacAddress();
        // Falls back to 0 when no reply or submission timestamp has been stored yet.
        long timestamp = PreferenceStore.getInstance().getBugPrefs(mContext, userId)
                .getLong(BugReportActivity.KEY_TIMESTAMP, 0);
        CloudTransferClient.getInstance().queryFeedback(timestamp, userIdStr, macAddress, new CloudTransferClient.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleResponse((JSONObject)data);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {}

            public void handleResponse(JSONObject response){
                try {
                    // Each response yields at most one receiver row. A missing field drops it
                    // without touching the stored timestamp.
                    String content = response.getString("content");
                    long timestamp = response.getLong("timestamp");
                    String id = response.getString("id");
                    savePreference(KEY_TIMESTAMP, timestamp);
                    addMessage(MessageItem.TYPE_RECEIVER, content, timestamp, id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showContactDialog() {
        // The saved contact, if any, is pre-filled into the dialog input.
        String contact = prefs.getString(KEY_CONTACT, null);
        final InputDialog.InputDialogBuilder builder = new InputDialog.InputDialogBuilder(mContext);
        builder.setDescContent(getString(R.string.dialog_title_contact_desc))
                .setTitle(getString(R.string.dialog_title_contact))
                .setPositiveButton(getString(R.string.btn_common_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String input = builder.getInput();
                        // Empty input keeps the dialog open and repeats the description text as a
                        // toast.
                        if(TextUtils.isEmpty(input)){
                            ToastHelper.getInstance().showMessage(R.string.dialog_title_contact_desc);
                        }else{
                            showContact(input);
                            builder.dismiss();
                        }
                    }
                })
                .setNegativeButton(R.color.color_primary, getString(R.string.btn_common_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.cancel();
                    }
                });
        builder.setInputHint(getString(R.string.dialog_hint));
        if(contact!=null)builder.setInputText(contact);
        builder.showDialog();
    }

    private void showContact(String contact) {
        savePreference(KEY_CONTACT, contact);
        String tip = getString(R.string.text_contact);
        int tipLen = tip.length();
        int contactLen=contact.length();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(tip);
        builder.append(contact);
        // Example: with a 4-character tip and the contact "abc", characters 0 to 3 are drawn grey
        // and characters 4 to 6 are drawn black.
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.color_909090)),0, tipLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.color_black)),tipLen,tipLen+contactLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        contactView.setText(builder);
    }

    /**
     * Only String, Boolean and Long values are written; any other type, such as an Integer,
     * returns before apply, so nothing is stored. Callers passing a long rely on autoboxing to
     * Long.
     */
    private <T> void savePreference(String key, T value){
        SharedPreferences.Editor edit = prefs.edit();
        if(value instanceof String)edit.putString(key, (String) value);
        else if(value instanceof Boolean)edit.putBoolean(key, (Boolean) value);
        else if(value instanceof Long)edit.putLong(key, (Long) value);
        else return;
        // apply commits to memory at once and writes to disk in the background.
        edit.apply();
    }

    /**
     * Keys inside the per-user store returned by getBugPrefs.
     */
    private static final String KEY_CONTACT="contact";
    private static final String KEY_MESSAGE="message";
    private static final String KEY_TIMESTAMP="timestamp";
    private static final String KEY_FIRST="first_in";


    /**
     * The body runs on the shared executor. The item is added to the list on the UI thread, which
     * the adapter reads from, and the UI refresh is posted before the record is appended to the
     * file.
     */
    @WorkerThread
    private void addMessage(final int type, final String content, final long timestamp, final String id){
        // The same path is used for the seeded default reply, server replies and submitted
        // reports, so every row shown this way is also appended to the record file that
        // loadLocalMessages replays.
        com.soldetra.soldetra.core.AppConfig.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MessageItem item=new MessageItem(type, content);
                addOnUiThread(item);
                refreshMessages();
                JsonFileStore.getInstance().appendRecord(type, content, timestamp, id);
            }
        });
    }

    private void loadLocalMessages() {
        com.soldetra.soldetra.core.AppConfig.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null result leaves the list empty and triggers no refresh.
                    JSONArray array= JsonFileStore.getInstance().readRecords();
                    if(array!=null){
                        for (int i=0;i<array.length();i++){
                            // Every record needs "content" and "type"; a JSONException ends the
                            // loop and also skips the refresh below.
                            JSONObject jo= (JSONObject) array.get(i);
                            String content=jo.getString("content");
                            int type=jo.getInt("type");
                            MessageItem item=new MessageItem(type,content);
                            addOnUiThread(item);
                        }
                        // Called once after the loop. Posts from this worker thread are queued to
                        // the main thread in order, so the refresh runs after every add.
                        refreshMessages();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * runOnUiThread runs the Runnable at once when already on the UI thread; otherwise it queues
     * it behind earlier posts.
     */
    private void addOnUiThread(final MessageItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messages.add(item);
            }
        });
    }

    private void refreshMessages() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rows are only appended; the list is redrawn and scrolled to the last index.
                int size=messages.size()-1;
                // A full refresh rather than a ranged insert, so it works whether one row or a
                // whole batch was just added.
                adapter.notifyDataSetChanged();
                messageList.scrollToPosition(size);
            }
        });
    }

    /**
     * Success clears the input and the stored draft without a toast, while failure shows the given
     * message. Both paths dismiss the progress dialog opened in submitReport.
     */
    private void showSubmitResult(final int msgResId,final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(success){
                    inputView.setText(null);
                    savePreference(KEY_MESSAGE, "");
                }else{
                    ToastHelper.getInstance().showMessage(msgResId);
                }
                dismissProgress();
            }
        });
    }

    /**
     * One chat row. Its type is also returned as the adapter view type, which picks the layout.
     */
    private class MessageItem{
        public int type;
        public static final int TYPE_SENDER=1;
        public static final int TYPE_RECEIVER=2;
        public String content;

        public MessageItem(int type, String content) {
            this.content = content;
            this.type = type;
        }
    }

    /**
     * A raw Adapter; onBindViewHolder casts to MessageViewHolder, which is the only holder type
     * that createHolder returns.
     */
    private class MessageAdapter extends RecyclerView.Adapter{

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((MessageViewHolder) holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }

        public MessageViewHolder createHolder(ViewGroup parent, int viewType) {
            int layoutId;
            MessageViewHolder holder;
            boolean isSelf;
            // Only TYPE_SENDER gets the send layout; every other value, including -1 from
            // getItemViewType, gets the receive layout.
            if(viewType==MessageItem.TYPE_SENDER){
                isSelf=true;
                layoutId=R.layout.recycler_item_chat_send;
            }else{
                isSelf=false;
                layoutId=R.layout.recycler_item_chat_receive;
            }
            View mView = LayoutInflater.from(mContext)
                    .inflate(layoutId, parent, false);
            holder=new MessageViewHolder(mView, isSelf);
            return holder;
        }

        public void bindHolder(MessageViewHolder holder, final int position) {
            holder.bindContent(messages.get(position).content);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            MessageItem item = messages.get(position);
            // A null entry maps to -1, which createHolder treats as a received row.
            return item==null?-1:messages.get(position).type;
        }
    }

    /**
     * isSelf is fixed when the holder is created from its view type, so a recycled holder is only
     * rebound to rows of the same side.
     */
    private class MessageViewHolder extends RecyclerView.ViewHolder{

        private boolean isSelf;
        private TextView contentView;
        private ImageView avatarView;

        public MessageViewHolder(View itemView, boolean isSelf) {
            super(itemView);
            this.isSelf=isSelf;
            contentView= (TextView) itemView.findViewById(R.id.tv_content);
            avatarView= (ImageView) itemView.findViewById(R.id.img_head);
        }

        private void bindContent(String content) {
            contentView.setText(content);
            if(isSelf){
                // Sender rows load the current user's avatar by userId; received rows always use a
                // fixed icon.
                AvatarLoader.getInstance().loadAvatar(avatarView,userId, true, 1);
            }else{
                avatarView.setImageResource(R.drawable.icon_report_avatar);
            }
        }
    }
}
