/*
 * Binds a list of comments of type T into the shared comment row. getView recycles the row and its
 * Holder and hands the item to the subclass's bindComment, which calls showComment with plain
 * fields. It then rebinds the tap and long-press callbacks for this position. entities is public,
 * so the screen fills or replaces it before notifying the adapter, and the Listener given at
 * construction receives every row gesture.
 */
package base.cn.figo.aiqilv.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.helper.FrescoHelper;

import cn.figo.aiqilv.R;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment list under a partner post, a QiYu post or an album photo. Each subclass hands the
 * fields of its own comment bean to showComment. A tap reports onItemClick and a long press
 * onItemLongClick (the screens check who may delete); the avatar opens the author's page.
 */
public abstract class BaseCommentAdapter<T> extends BaseAdapter {
    public Context mContext;
    public LayoutInflater mInflater;
    /**
     * Starts empty; getCount treats null as zero rows.
     */
    public List<T> entities;
    /**
     * Called without a null check on every tap and long press, so it must not be null.
     */
    private Listener mListener;

    public BaseCommentAdapter(Context context, Listener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        entities = new ArrayList<>();
        mListener = listener;
    }

    @Override
    public int getCount() {
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when entities changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_comment, null);
        }
        // A recycled row keeps its Holder as the view tag, and a fresh row gets one built once, so
        // findViewById runs only per inflated row.
        Holder holder = (Holder) convertView.getTag();
        if (holder == null) {
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        bindComment(holder, entities.get(position));
        // Listeners are set on every bind because a recycled row would otherwise report the
        // position it showed before; each closure captures this call's final position.
        holder.itemArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(position);
            }
        });
        holder.itemArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mListener.onItemLongClick(position);
                // Returning true consumes the long press, so no tap is reported after it.
                return true;
            }
        });
        return convertView;
    }

    /**
     * Implementations pass the bean's fields to showComment, which fills the whole row.
     */
    protected abstract void bindComment(Holder holder, T bean);

    protected void showComment(Holder holder, final String uid, String avatar, String username, int age,
                               int gender, int constellation, String content, String createTime) {
        holder.avatar.setImageURI(FrescoHelper.getUriAvatar(avatar));
        holder.name.setText(username);
        // Age and constellation go over as strings, with gender as an int; for example, age 25
        // becomes "25".
        AccountHelper.setAgeAndConstellationView(mContext, holder.age, holder.constellation,
                String.valueOf(age), gender, String.valueOf(constellation));
        holder.content.setText(content);
        holder.time.setText(CommonHelper.getCommonTimeFormat(createTime));
        // Rebound per row so the avatar opens this comment author's page, not that of the row the
        // view showed before.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonHelper.ViewUserCenter(mContext, uid);
            }
        });
    }

    protected static class Holder {
        private RelativeLayout itemArea;
        private SimpleDraweeView avatar;
        private TextView name;
        private TextView age;
        private TextView constellation;
        private TextView time;
        private TextView content;

        public Holder(View view) {
            itemArea = (RelativeLayout) view.findViewById(R.id.itemArea);
            avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            age = (TextView) view.findViewById(R.id.age);
            constellation = (TextView) view.findViewById(R.id.constellation);
            time = (TextView) view.findViewById(R.id.time);
            content = (TextView) view.findViewById(R.id.content);
        }
    }

    public interface Listener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }
}
