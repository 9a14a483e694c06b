/*
 * Reuses the city list with its own toolbar content. On a pick it saves the city as the local
 * city, posts it on the default EventBus, opens HomeActivity and closes this screen.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.ixtanix.core.api.bean.CityBean;
import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.LocalCityHelper;
import com.ixtanix.together.App;
import com.ixtanix.together.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择本地城市
 *
 */
public class ChoseLocalCityActivity extends ChoseCityActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setActionBarStyle() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.removeAllViews();
        View view = View.inflate(App.app, R.layout.v_chose_local_city_bar, null);
        // The bar spans the device's full width and is 58 dp tall, converted to pixels.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(Device.getInstance(App.app).getDeviceWidth(), Device.dip2px(App.app, 58));
        view.setLayoutParams(lp);
        toolbar.addView(view);
    }

    @Override
    protected void changeCity(CityBean cityBean) {
        super.changeCity(cityBean);
        // Saves the city first, then posts the CityBean so EventBus subscribers receive the chosen
        // city.
        LocalCityHelper.saveLocalCity(App.app, cityBean);
        EventBus.getDefault().post(cityBean);
        Intent intent = new Intent(activityContext, HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
