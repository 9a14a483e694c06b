package com.ixtanix.together.util.eventbus;

/**
 * 退出事件
 */
public class LoginOutEvent {
}
