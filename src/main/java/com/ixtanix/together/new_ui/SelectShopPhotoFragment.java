/*
 * Shows one shop-photo slot of the hosting EditShopPicActivity, picked by the "index" argument.
 * onCreate reads that index before onCreateView inflates the layout and calls initView. initView
 * looks up the slot in the activity's bean list `ius` and loads the image with Glide. The fragment
 * writes back into the activity's shared state: the delete button clears the slot's URL in both
 * `ius` and `getImgUrls()`, and a tap on the slot passes its index to `setIndex`.
 */
package com.ixtanix.together.new_ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.glide.GlideUtil;

public class SelectShopPhotoFragment extends Fragment {
    private ImageView img_photo;
    private ImageButton img_deletePhoto;
    private View rootView;
    /**
     * Stays 0 only until onCreate replaces it with the argument value.
     */
    private int index = 0;
    private RelativeLayout lay_main;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_select_shop_photo,null);
        initView();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the index is set before initView reads it. The
        // fragment must be created with an arguments bundle, or getArguments() returns null here.
        index = getArguments().getInt("index");

    }

    private void initView(){
        img_photo = (ImageView) rootView.findViewById(R.id.img_photo);
        img_deletePhoto = (ImageButton) rootView.findViewById(R.id.delete_photo);
        lay_main = (RelativeLayout) rootView.findViewById(R.id.lay_main);
        // An index past the end of `ius` is shown as an empty slot with no delete button; the cast
        // also means the host must be an EditShopPicActivity.
        if(index < ((EditShopPicActivity)getActivity()).getBean().ius.size()){
            if(StringUtils.isEmpty(((EditShopPicActivity)getActivity()).getBean().ius.get(index).iu)){
                img_deletePhoto.setVisibility(View.GONE);
            }else{
                img_deletePhoto.setVisibility(View.VISIBLE);
                GlideUtil.loadImageView(App.app, ((EditShopPicActivity)getActivity()).getBean().ius.get(index).iu,img_photo);
                img_deletePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deleting blanks the URL at the same index in both the bean list and the
                        // activity's URL array so the two stay in step. The slot itself stays
                        // tappable.
                        img_photo.setVisibility(View.GONE);
                        img_deletePhoto.setVisibility(View.GONE);
                        ((EditShopPicActivity)getActivity()).getBean().ius.get(index).iu = "";
                        ((EditShopPicActivity)getActivity()).getImgUrls()[index] = "";
                    }
                });
            }
        }else{
            img_deletePhoto.setVisibility(View.GONE);
        }
        // A tap anywhere on the slot reports its index to the activity, whether or not a photo is
        // present.
        lay_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditShopPicActivity)getActivity()).setIndex(index);
            }
        });

    }
}
