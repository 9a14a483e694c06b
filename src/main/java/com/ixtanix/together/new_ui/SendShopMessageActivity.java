/*
 * Lets the current user's store send a group message either to its followers or to its potential
 * followers. On creation it fetches the store's follower count, potential-follower count and the
 * group sends left this month, and shows them in three labels. It then wires the two audience
 * rows, a 75-character input and the send button. Both network calls share the single protocol
 * field, so starting one cancels any request still running. Every callback is posted to the
 * main-thread handler and ignored once the activity is destroyed; a successful send sets result
 * code 100 and closes the screen.
 */
package com.ixtanix.together.new_ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FansCountBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

public class SendShopMessageActivity extends BaseActivity {
    /**
     * Chosen audience read by sendMessage: true sends with type "1" (followers row), false with
     * type "2" (potential-followers row); starts out as followers.
     */
    private boolean isFans = true;
    @ViewInject(id = R.id.img_fans)
    private ImageView img_fans;
    @ViewInject(id = R.id.img_unFans)
    private ImageView img_unFans;
    @ViewInject(id = R.id.lay_fans)
    private LinearLayout lay_fans;
    @ViewInject(id = R.id.lay_unFans)
    private LinearLayout lay_unFans;
    @ViewInject(id = R.id.tv_fans)
    private TextView tv_fans;
    @ViewInject(id = R.id.tv_sendBtn)
    private TextView tv_sendBtn;
    @ViewInject(id = R.id.tv_unFans)
    private TextView tv_unFans;
    @ViewInject(id = R.id.tv_syCount)
    private TextView tv_syCount;
    @ViewInject(id = R.id.ed_input)
    private EditText ed_input;
    private Protocol protocol;
    /**
     * Created with no looper argument while the activity is built on the main thread, so runnables
     * posted from protocol callbacks run on the UI thread where views may be touched.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_send_shopmessage);
        // getInfo is started before the listeners are wired; its callbacks only write the three
        // count labels, so the order does not matter to them.
        getInfo();
        initView();

    }

    @Override
    protected void onDestroy() {
        // Cancels whichever request, count fetch or send, is still in flight when the screen goes
        // away.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        super.onDestroy();
    }

    private void initView() {
        lay_fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFans = true;
                img_fans.setImageResource(R.mipmap.icon_checked);
                img_unFans.setImageResource(R.mipmap.icon_unchecked);
            }
        });
        lay_unFans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFans = false;
                img_fans.setImageResource(R.mipmap.icon_unchecked);
                img_unFans.setImageResource(R.mipmap.icon_checked);
            }
        });
        // The length filter caps the text at 75 characters; the watcher below mirrors the count on
        // the send button.
        ed_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(75)});
        ed_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 75) {
                    // For example, 12 typed characters make the button read "发送\n12/75".
                    tv_sendBtn.setText("发送\n" + s.length() + "/75");
                } else {
                    TogetherCommon.showToast(activityContext, "输入的字符长度已满！", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tv_sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the raw text; sendMessage itself rejects an empty message.
                sendMessage(ed_input.getText().toString());
            }
        });
    }

    /**
     * Fetches the three counts for the store id, turned into a string by concatenating with "".
     * The progress dialog shown here is dismissed in either callback, but only while the activity
     * still exists.
     */
    private void getInfo() {
        TogetherCommon.showProgress(activityContext);
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.fansMessageData(App.app, UserInfoInstance.getInstance(App.app).getStore() + "");
        protocol.startTrans(new OnJsonProtocolResult(FansCountBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips all UI work if the activity was destroyed before the response
                        // arrived.
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            FansCountBean bean = (FansCountBean) o;
                            tv_fans.setText("我的粉丝（" + bean.beFollowedCount + "）");
                            tv_unFans.setText("潜在粉丝（" + bean.possibleCount + ")");
                            tv_syCount.setText("本月剩余" + bean.sendCount + "次群发机会");
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            // Server-side WebAPIException messages are shown as they are; any
                            // other failure, such as a network error, gets the generic
                            // IOExceptionPoint text.
                            if (e instanceof WebAPIException) {
                                TogetherCommon.showToast(activityContext,
                                        e.getMessage(), Toast.LENGTH_SHORT);
                            } else {
                                TogetherCommon.showToast(activityContext,
                                        getResources().getString(R.string.IOExceptionPoint),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
            }
        });
    }

    private void sendMessage(String msg) {
        // When StringUtils.isEmpty reports the text empty, only a long toast appears and no
        // request starts or progress shows.
        if (StringUtils.isEmpty(msg)) {
            TogetherCommon.showToast(activityContext, "请输入群发消息！", Toast.LENGTH_LONG);
        } else {
            TogetherCommon.showProgress(activityContext);
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
            }
            // Audience code sent to the server: "1" when the followers row is selected, "2" for
            // potential followers.
            if (isFans) {
                protocol = TogetherWebAPI.fansMessageAdd(App.app, UserInfoInstance.getInstance(App.app).getStore() + "", "1", msg);
            } else {
                protocol = TogetherWebAPI.fansMessageAdd(App.app, UserInfoInstance.getInstance(App.app).getStore() + "", "2", msg);
            }
            protocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
                @Override
                public void onResult(final Bean o) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroy) {
                                TogetherCommon.dimissProgres();
                                DamaiBaseBean bean = (DamaiBaseBean) o;
                                TogetherCommon.showToast(activityContext, bean.msg, Toast.LENGTH_SHORT);
                                // Result code 100 tells the opening activity a message was sent,
                                // before this screen closes; an exception instead keeps the screen
                                // open so the user can retry.
                                setResult(100);
                                finish();
                            }
                        }
                    });
                }

                @Override
                public void onException(final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroy) {
                                TogetherCommon.dimissProgres();
                                if (e instanceof WebAPIException) {
                                    TogetherCommon.showToast(activityContext,
                                            e.getMessage(), Toast.LENGTH_SHORT);
                                } else {
                                    TogetherCommon.showToast(activityContext,
                                            getResources().getString(R.string.IOExceptionPoint),
                                            Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

}
