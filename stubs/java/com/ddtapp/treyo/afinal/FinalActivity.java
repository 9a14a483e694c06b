// Stand-in for afinal's FinalActivity (com.ddtapp.treyo.afinal, a private fork of the afinal
// library that no public repository serves): an AppCompatActivity that fills its @ViewInject
// fields with the views of the given ids once the content view is set.
package com.ddtapp.treyo.afinal;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;

public class FinalActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initInjectedView(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initInjectedView(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initInjectedView(this);
    }

    public static void initInjectedView(Activity activity) {
        initInjectedView(activity, activity.getWindow().getDecorView());
    }

    /** Sets every @ViewInject field of source's class and its app superclasses from sourceView. */
    public static void initInjectedView(Object source, View sourceView) {
        for (Class<?> c = source.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(source, sourceView.findViewById(inject.id()));
                } catch (Exception e) {
                    throw new IllegalStateException("cannot inject " + field, e);
                }
            }
        }
    }
}
