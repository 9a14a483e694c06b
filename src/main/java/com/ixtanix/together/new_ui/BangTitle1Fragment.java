/*
 * Shows a group's header with logo, name, power and member count, and links to BangInfoActivity
 * with the group attached. The GangBean comes from the "bang" argument. The join button is hidden
 * when the user's current group has the same id. Otherwise a click sends a join request if the
 * user is logged in, or shows a toast and opens LoginActivity if not. joinGroup posts its results
 * to the handler and checks isAdded before touching the UI.
 */
package com.ixtanix.together.new_ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.GangBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.LoginActivity;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;
import com.ixtanix.user.UserInfoInstance;

public class BangTitle1Fragment extends Fragment  {
    private GangBean gangBean;
    private RoundedImageView img;

    /**
     * The context is unused and no arguments are set; the caller must supply a "bang" GangBean
     * before the view is created.
     */
    public static BangTitle1Fragment newInstance(Context context) {
        BangTitle1Fragment bangTitle1Fragment = new BangTitle1Fragment();
        return bangTitle1Fragment;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the group from the arguments; without them getArguments returns null and this line
        // throws.
        gangBean = (GangBean) getArguments().getSerializable("bang");
        View v = inflater.inflate(R.layout.item_bang_top1, null);
        init(v);
        return v;
    }

    private TextView tv_name, tv_toAllUser, tv_userCount, tv_hotCount,btn_join;

    private void init(View v) {
        img = (RoundedImageView) v.findViewById(R.id.bang_img_photo);
        tv_name = (TextView) v.findViewById(R.id.bang_tv_name);
        tv_toAllUser = (TextView) v.findViewById(R.id.bang_tv_vips);
        tv_userCount = (TextView) v.findViewById(R.id.bang_tv_members);
        tv_hotCount = (TextView) v.findViewById(R.id.bang_tv_hot);
        btn_join= (TextView) v.findViewById(R.id.bang_btn_follow);
        initData();
    }

    /**
     * Shows the given text as a toast, then opens the login screen.
     */
    public  void onLoginClick(String text){
        TogetherCommon.showToast(getActivity(),text,1);
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    private void initData() {
        // The logo is loaded only when non-empty; otherwise the layout's own image stays.
        if (!StringUtils.isEmpty(gangBean.logo)) {
            GlideUtil.loadImageView(getActivity(), gangBean.logo, img, getResources().getDrawable(
                    R.drawable.defalut_user_photo));
        }
        tv_name.setText(gangBean.name);
        tv_hotCount.setText(gangBean.power + "");
        tv_userCount.setText(gangBean.members + "");

        tv_toAllUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().startActivity(
                        new Intent(getActivity(), BangInfoActivity.class).putExtra("gangbean",
                        gangBean));
            }
        });
        // When the user already belongs to this group the join button is hidden and gets no
        // listener.
        if (UserInfoInstance.getInstance(App.app).getGroup()==gangBean.id){
            btn_join.setVisibility(View.GONE);
        }else {
            btn_join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login is checked at click time, so a login made after the view was built
                    // still counts.
                    if (UserInfoInstance.getInstance(App.app).hasLogin()){
                        joinGroup();
                    }else {
                        onLoginClick(getResources().getString(R.string.need_login));
                    }

                }
            });
        }
    }
    /**
     * Created with the fragment, so posted callbacks run on the thread that built it.
     */
    Handler handler = new Handler();
    /**
     * Holds the join request; a new click cancels the one still pending.
     */
    private Protocol getVerifyCodeProtocol;

    protected void joinGroup() {
        TogetherCommon.showProgress(getActivity());
        if (getVerifyCodeProtocol != null) {
            getVerifyCodeProtocol.cancel();
            getVerifyCodeProtocol = null;
        }
        getVerifyCodeProtocol = TogetherWebAPI.joinBang(getActivity(), gangBean.id + "","");
        getVerifyCodeProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog is dismissed before the isAdded check, so it closes
                        // even if the fragment has left its activity.
                        TogetherCommon.dimissProgres();
                        if (!isAdded()) {
                            return;
                        }
                        DamaiBaseBean bean = (DamaiBaseBean) o;
                        // errcode "0" means the request was filed; any other code shows the
                        // server's msg.
                        if (bean.errcode.equals("0")) {
                            TogetherCommon.showToast(getActivity(), "申请已提交~", Toast.LENGTH_SHORT);
                        } else {
                            TogetherCommon.showToast(getActivity(), bean.msg, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TogetherCommon.dimissProgres();
                        if (!isAdded()) {
                            return;
                        }
                        // A WebAPIException's message is shown as is; any other failure shows the
                        // generic I/O text.
                        if (e instanceof WebAPIException) {
                            TogetherCommon.showToast(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
                        } else {
                            TogetherCommon.showToast(getActivity(), getResources()
                                    .getString(R.string.IOExceptionPoint), Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

}
