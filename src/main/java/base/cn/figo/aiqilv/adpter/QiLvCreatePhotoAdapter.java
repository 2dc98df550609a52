/*
 * RecyclerView adapter that shows small thumbnails of the pictures chosen for a new post. Each
 * PicBean's pic_url is loaded as a local file through Fresco. Callers fill the public entities
 * list, and a tap on a thumbnail reports its position to the Linstener given in the constructor.
 */
package base.cn.figo.aiqilv.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.cn.figo.aiqilv.bean.QiLvCreateBean;
import base.cn.figo.aiqilv.helper.FrescoHelper;

import cn.figo.aiqilv.R;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class QiLvCreatePhotoAdapter extends RecyclerView.Adapter<QiLvCreatePhotoAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    public List<QiLvCreateBean.PicBean> entities;
    private Linstener mLinstener;

    public QiLvCreatePhotoAdapter(Context context, Linstener linster) {
        mContext = context;
        mLinstener = linster;
        mLayoutInflater = LayoutInflater.from(mContext);
        entities = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false applies the parent's layout params without attaching the
        // view, since RecyclerView attaches it itself.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_list_add_qilv_small_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        QiLvCreateBean.PicBean bean = entities.get(position);
        // pic_url is treated as a local file path, not a remote URL.
        holder.photo.setImageURI(FrescoHelper.getUriFromFile(bean.getPic_url()));
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this holder was bound.
                mLinstener.select(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView photo;

        public ViewHolder(View itemView) {
            super(itemView);
            photo = (SimpleDraweeView) itemView.findViewById(R.id.photo);
        }
    }

    public interface Linstener {
        void select(int position);
    }

}
