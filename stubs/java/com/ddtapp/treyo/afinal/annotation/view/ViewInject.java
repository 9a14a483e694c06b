// Stand-in for afinal's view-injection annotation (com.ddtapp.treyo.afinal, a private fork of the
// afinal library that no public repository serves). Only id() is used by the app.
package com.ddtapp.treyo.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    int id();
}
