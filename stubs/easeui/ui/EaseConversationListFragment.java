/*
 * Rows are rebuilt as plain strings on resume and on each incoming message while resumed, and the
 * conversations list is kept in the same order as the adapter so a tapped position picks the
 * matching conversation. Unlike the EaseUI conversation list, this stub draws no avatars and has
 * no search box.
 */
package easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the chat UI module's conversation list: the logged-in user's conversations, newest
 * first, with peer, unread count, time and last text; a tap is reported to the item click listener.
 */
public class EaseConversationListFragment extends Fragment {

    public interface EaseConversationListItemClickListener {
        void onListItemClicked(EMConversation conversation);
    }

    private boolean showTitleBar = true;
    private EaseConversationListItemClickListener itemClickListener;
    private final List<EMConversation> conversations = new ArrayList<>();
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

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (showTitleBar) {
            TextView title = new TextView(context);
            title.setText("会话");
            root.addView(title);
        }
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onListItemClicked(conversations.get(position));
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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
        conversations.clear();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            if (conversation.getLastMessage() != null) {
                conversations.add(conversation);
            }
        }
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        adapter.clear();
        for (EMConversation conversation : conversations) {
            EMMessage last = conversation.getLastMessage();
            int unread = conversation.getUnreadMsgCount();
            adapter.add(conversation.getUserName() + (unread > 0 ? " (" + unread + ")" : "") + "  "
                    + DateUtils.getTimestampString(new Date(last.getMsgTime())) + "\n" + last.getText());
        }
    }
}
