package com.briroza.findplug.tool;

import android.service.notification.NotificationListenerService;

/**
 * 通知使用权：系统只把声明了通知监听服务的应用列进“通知使用权”设置，
 * 找券设置要求用户在那里勾选本应用（CouponPlugManager.notificationListenerEnable）。
 */
public class CouponNotificationService extends NotificationListenerService {
}
