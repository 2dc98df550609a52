/*
 * Binds UserBeanSimple search results to rows of item_list_near_people, reusing that layout with
 * its distance field hidden. getView fills the avatar, name, intro, age and constellation, and
 * styles the age and constellation by gender. It shows the add button only for users not yet
 * subscribed. Rows are recycled through the holder kept in each view's tag. Listeners are
 * reassigned on every bind so that taps report the row's current position to the Listener.
 */
package base.cn.figo.aiqilv.adpter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.bean.UserBeanSimple;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.helper.FrescoHelper;

import cn.figo.aiqilv.R;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class SearchPeopleAdapter extends BaseAdapter {
    private Listener mListener;
    /**
     * Backing list for getCount, getItem and getView; after the owner changes it,
     * notifyDataSetChanged is needed before the list redraws.
     */
    public List<UserBeanSimple> entities;
    public Context mContext;
    public LayoutInflater mInflater;

    public SearchPeopleAdapter(Context context, Listener listener) {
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
        // The position is used as the id, so ids shift whenever entities changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_near_people, null);
        }
        Holder holder = getHolder(convertView);
        UserBeanSimple bean = entities.get(position);
        holder.avatar.setImageURI(FrescoHelper.getUriAvatar(bean.avatar));
        holder.name.setText(bean.username);
        holder.content.setText(bean.getIntro());
        // The shared layout has a distance field, which search results never fill.
        holder.distance.setVisibility(View.GONE);
        // Only an exact match with UserBean.MALE gets the male background and blue text. Any other
        // gender value gets the female background and red text.
        if (bean.gender == UserBean.MALE) {
            holder.age.setBackgroundResource(R.drawable.bg_age_male);
            holder.constellation.setTextColor(ContextCompat.getColor(mContext, R.color.blue1));
        } else {
            holder.age.setBackgroundResource(R.drawable.bg_age_female);
            holder.constellation.setTextColor(ContextCompat.getColor(mContext, R.color.red1));
        }
        holder.age.setText(String.valueOf(bean.age));
        holder.constellation.setText(CommonHelper.getConstellation(mContext, bean.constellation));
        // Both listeners capture this bind's position. They are replaced on every bind, so a
        // recycled row never reports the user it showed before.
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.watch(position);
            }
        });
        holder.itemArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.click(position);
            }
        });
        // Any nonzero is_subscribe hides the button. INVISIBLE keeps its space, so the row layout
        // stays the same either way.
        if (bean.is_subscribe == 0) {
            holder.add.setVisibility(View.VISIBLE);
        } else {
            holder.add.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Reuses the holder stored in the row's tag, or builds and stores one on a row's first bind.
     */
    private Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    private class Holder {
        private RelativeLayout itemArea;
        private SimpleDraweeView avatar;
        private TextView name;
        private TextView age;
        private TextView constellation;
        private ImageButton add;
        private TextView content;
        private TextView distance;

        public Holder(View itemView) {
            itemArea = (RelativeLayout) itemView.findViewById(R.id.itemArea);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            age = (TextView) itemView.findViewById(R.id.age);
            constellation = (TextView) itemView.findViewById(R.id.constellation);
            add = (ImageButton) itemView.findViewById(R.id.add);
            content = (TextView) itemView.findViewById(R.id.content);
            distance = (TextView) itemView.findViewById(R.id.distance);
        }
    }


    /**
     * watch comes from the add button and click from the whole row, each with the row position.
     */
    public interface Listener {
        void watch(int position);

        void click(int position);
    }
}
