/*
 * Messages come only from the local conversation and are rebuilt as plain text rows on resume,
 * after each successful send, and on each incoming message while resumed, since the listener is
 * removed in onPause. Unlike the EaseUI chat screen, which draws message bubbles with avatars and
 * handles images, voice and emoji, this stub shows and sends text only.
 */
package easeui.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;

import java.io.File;
import java.util.Date;

import base.cn.figo.aiqilv.helper.EMchatHelper;

/**
 * Stand-in for the chat UI module's chat screen: lists the text messages with the user named by the
 * "userId" argument, marks them read while shown, and sends the text typed below the list. The
 * chat background picked in Settings is the page's background while its file exists.
 */
public class EaseChatFragment extends Fragment {
    private boolean showTitleBar = true;
    private String toChatUsername;
    private ArrayAdapter<String> adapter;
    private final EMChatManager.MessageListener refresher = new EMChatManager.MessageListener() {
        @Override
        public void onMessage(EMMessage message) {
            refresh();
        }
    };

    public void hideTitleBar() {
        showTitleBar = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        toChatUsername = getArguments().getString("userId");
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        File background = EMchatHelper.getChatBackgroup();
        if (background.exists()) {
            root.setBackground(Drawable.createFromPath(background.getPath()));
        }
        if (showTitleBar) {
            TextView title = new TextView(context);
            title.setText(toChatUsername);
            root.addView(title);
        }
        ListView list = new ListView(context);
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout inputBar = new LinearLayout(context);
        final EditText input = new EditText(context);
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0 && EMChatManager.getInstance().sendTextMessage(toChatUsername, text) != null) {
                    input.setText("");
                    refresh();
                }
            }
        });
        inputBar.addView(send);
        root.addView(inputBar);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        EMChatManager.getInstance().addMessageListener(refresher);
        refresh();
    }

    @Override
    public void onPause() {
        EMChatManager.getInstance().removeMessageListener(refresher);
        super.onPause();
    }

    private void refresh() {
        EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        conversation.markAllMessagesAsRead();
        adapter.clear();
        for (EMMessage message : conversation.getAllMessages()) {
            adapter.add(message.getFrom() + "  " + DateUtils.getTimestampString(new Date(message.getMsgTime()))
                    + "\n" + message.getText());
        }
    }

    public void onBackPressed() {
        getActivity().finish();
    }
}
