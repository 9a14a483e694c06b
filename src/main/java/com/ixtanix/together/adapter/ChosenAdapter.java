/*
 * List adapter that shows each chosen entry as a row with a title, a description, a
 * sub-description and a picture. It reuses inflated rows through a view holder stored in the row's
 * tag. The picture is loaded with Glide from a remote URL when only that is set, decoded from a
 * local file when a local path is set, and otherwise taken from a default resource.
 */
package com.ixtanix.together.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.ChosenBean;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.glide.GlideUtil;

import java.util.ArrayList;

public class ChosenAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so changes to the caller's list show on the next refresh;
     * getCount and getView read it directly.
     */
    private ArrayList<ChosenBean.ChosenListBean> chosenListBeen;
    private Context context;

    class ViewHolder {
        TextView tv_title;
        TextView tv_name;
        TextView tv_location;
        ImageView img;
    }

    public ChosenAdapter(Context context, ArrayList<ChosenBean.ChosenListBean> chosenListBeen) {
        this.context = context;
        inflater = inflater;
        inflater = LayoutInflater.from(context);
        this.chosenListBeen = chosenListBeen;
    }

    @Override
    public int getCount() {
        return chosenListBeen.size();
    }

    @Override
    public Object getItem(int position) {
        return chosenListBeen.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_chosen, null);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img_chosen);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ChosenBean.ChosenListBean chosenListBean = chosenListBeen.get(position);
        viewHolder.tv_location.setText(chosenListBean.subDesc);
        viewHolder.tv_name.setText(chosenListBean.desc);
        viewHolder.tv_title.setText(chosenListBean.title);
        // The remote URL is used only when no local path is set. For example, img set and localImg
        // empty loads from the network, while img and localImg both set take the local-file
        // branch.
        if (!StringUtils.isEmpty(chosenListBean.img) && StringUtils.isEmpty(chosenListBean.localImg)) {
            GlideUtil.loadImageView(App.app, chosenListBean.img, viewHolder.img);
        } else {
            if (!StringUtils.isEmpty(chosenListBean.localImg)) {
                // decodeFile returns null when the path cannot be decoded, and setting a null
                // bitmap leaves the image view empty.
                Bitmap bm = BitmapFactory.decodeFile(chosenListBean.localImg, null);
                viewHolder.img.setImageBitmap(bm);
            } else {
                // With neither source present, the placeholder is shown so that a recycled row
                // does not keep the previous item's picture.
                viewHolder.img.setImageResource(R.mipmap.default_img);
            }
        }

        return convertView;
    }
}
