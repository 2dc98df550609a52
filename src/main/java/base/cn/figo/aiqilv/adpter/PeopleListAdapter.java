/*
 * Binds UserBeanSimple entries into list rows with avatar, name, intro, an age badge, a
 * constellation tinted by gender, and an optional action button. The constructor's Listener
 * receives click for row taps and delete for button taps, each with the bound position. Avatar
 * taps open the user center directly. getHolder caches a Holder in each row's tag, so recycled
 * rows only rebind data.
 */
package base.cn.figo.aiqilv.adpter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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

public class PeopleListAdapter extends BaseAdapter {
    public Context mContext;
    public LayoutInflater mInflater;
    public List<UserBeanSimple> entities;
    /**
     * Row and button taps call this with no null check, so the constructor needs a non-null
     * listener.
     */
    private Listener mListener;

    /**
     * Public switch read on every getView; rows already on screen change only when they are bound
     * again.
     */
    public boolean isShowMenuButton = true;

    public PeopleListAdapter(Context context, Listener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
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
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = mInflater.inflate(R.layout.item_list_people, null);
        }
        Holder holder = getHolder(view);

        final UserBeanSimple bean = entities.get(position);
        // Every field below is set on each bind so a recycled row does not keep the previous
        // user's data.
        holder.avatar.setImageURI(FrescoHelper.getUriAvatar(bean.avatar));

        holder.name.setText(bean.username);

        holder.content.setText(bean.getIntro());

        // gender is compared as an int here. Male gets the male badge and blue1 constellation
        // text; any other value gets the female badge and red1 text.
        if (bean.gender == UserBean.MALE) {
            holder.age.setBackgroundResource(R.drawable.bg_age_male);
            holder.constellation.setTextColor(ContextCompat.getColor(mContext, R.color.blue1));
        } else {
            holder.age.setBackgroundResource(R.drawable.bg_age_female);
            holder.constellation.setTextColor(ContextCompat.getColor(mContext, R.color.red1));
        }
        holder.age.setText(String.valueOf(bean.age));

        holder.constellation.setText(CommonHelper.getConstellation(mContext, bean.constellation));

        // The button named add forwards to Listener.delete. When hidden it is GONE, so it takes no
        // space in the row.
        if (isShowMenuButton) {
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.delete(position);
                }
            });
            holder.add.setVisibility(View.VISIBLE);
        } else {
            holder.add.setVisibility(View.GONE);
        }

        holder.itemArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.click(position);
            }
        });

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user center by uid, bypassing the listener.
                CommonHelper.ViewUserCenter(mContext, bean.uid);
            }
        });

        return view;
    }

    private Holder getHolder(View view) {
        // Reuses the Holder stored in the tag, creating and storing one the first time an inflated
        // row is seen.
        Holder holder = (Holder) view.getTag();
        if (null == holder) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    private class Holder {
        private ImageView delete;
        private RelativeLayout itemArea;
        private SimpleDraweeView avatar;
        private TextView name;
        private TextView age;
        private TextView constellation;
        private Button add;
        private TextView content;
        private TextView distance;

        public Holder(View view) {
            itemArea = (RelativeLayout)view.findViewById(R.id.itemArea);
            avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            age = (TextView) view.findViewById(R.id.age);
            constellation = (TextView) view.findViewById(R.id.constellation);
            add = (Button) view.findViewById(R.id.add);
            content = (TextView) view.findViewById(R.id.content);
            distance = (TextView) view.findViewById(R.id.distance);
        }
    }

    /**
     * click reports a tap on the whole row and delete a tap on the action button; both get the
     * position from bind time.
     */
    public interface Listener {
        void click(int position);

        void delete(int position);
    }

}
