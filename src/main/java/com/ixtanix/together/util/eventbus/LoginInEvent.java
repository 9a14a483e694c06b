package com.ixtanix.together.util.eventbus;

/**
 * 登录事件
 */
public class LoginInEvent {
}
