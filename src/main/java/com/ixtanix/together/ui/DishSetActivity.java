package com.ixtanix.together.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixtanix.core.net.Protocol;
import com.ixtanix.together.App;
import com.ixtanix.together.net.TogetherWebAPI;

/**
 * All users' dishes (order 0), two to a row and paged like {@link MyDishActivity}; each dish
 * opens DishDetailActivity.
 */
public class DishSetActivity extends MyDishActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("作品");
    }

    @Override
    protected Protocol getDishProtocol(int offset, int limit) {
        return TogetherWebAPI.getDishAll(App.app, offset, limit, 0);
    }
}
