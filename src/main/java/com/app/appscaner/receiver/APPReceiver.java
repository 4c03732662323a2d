/*
 * Reacts to package broadcasts. For an added or replaced package it takes the name from the data
 * URI. Below API 28 it starts OnceCheckActivity with that name at once. From 28 it first checks
 * that app notifications and the "chat" channel are enabled and opens notification settings when
 * either is off; otherwise it posts a notification whose tap and full-screen intents open that
 * activity for the package. The notification is made by filling a NotificationBuilderState, then
 * copying its fields into a platform Notification.Builder, gated by API level. A removal that is
 * not part of an update posts UpdateStatusAfterRemoved on the default EventBus.
 */
package com.app.appscaner.receiver;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationActionBundle;
import androidx.core.app.NotificationActionState;
import androidx.core.app.NotificationBuilderState;
import androidx.core.app.NotificationManagerState;

import app.util.AppUtils;

import com.antivirus.tiny.clean.master.R;
import com.app.appscaner.model.UpdateStatusAfterRemoved;
import com.app.appscaner.ui.OnceCheckActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts on added, replaced and removed package broadcasts; any other action passes both checks and
 * does nothing.
 */
public class APPReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logs the data URI of each broadcast before its action is checked.
        AppUtils.log("收到广播："+intent.getDataString());
        // Added and replaced share one path, so both an install and an update lead to a check of
        // that package.
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)||intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)){
            // Strips the scheme prefix from the data URI, e.g. "package:com.example.app" becomes
            // "com.example.app".
            String packageName=intent.getDataString().replace("package:","");

            // intent1 is started only in the branch below API 28. FLAG_ACTIVITY_NEW_TASK is needed
            // because the receiver's context is not an activity, and starting an activity from
            // such a context requires a new task.
            Intent intent1=new Intent(context, OnceCheckActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtra("trans_key_package_name",packageName);
            // From Android 9 on the check is offered through a notification instead of opening the activity
            if (Build.VERSION.SDK_INT >= 28) {
                // The title is the app name and the text is a fixed string, both passed through
                // the length limit further down.
                String cTitle=context.getString(R.string.app_name);
                String cText = "REAL TIME PROTECTION SCAN COMPLETE";
                // xIntent is built separately for the PendingIntent and gets the package name only
                // when it is non-empty, so an empty name leaves the extra absent rather than
                // blank.
                Intent xIntent = new Intent(context, OnceCheckActivity.class);
                xIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(!TextUtils.isEmpty(packageName)) {
                    xIntent.putExtra("trans_key_package_name", packageName);
                }
                // Request code 1 with FLAG_UPDATE_CURRENT makes each broadcast reuse the same
                // PendingIntent and replace its extras. After two installs in a row, the
                // notification therefore opens the check for the second package.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, xIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Starts as true and is overwritten below by the system's answer for this app.
                boolean isSystemNotificationEnable = true;
                if (Build.VERSION.SDK_INT >= 24) {
                    NotificationManagerState notificationManagerCompat = new NotificationManagerState(context);
                    if (Build.VERSION.SDK_INT >= 24) {
                        // areNotificationsEnabled reports whether the user turned notifications
                        // off for the whole app; single channels are not covered and are checked
                        // next.
                        isSystemNotificationEnable = notificationManagerCompat.notificationManager.areNotificationsEnabled();
                    }else{
                        AppOpsManager appOps = (AppOpsManager)notificationManagerCompat.context.getSystemService(Context.APP_OPS_SERVICE);
                        ApplicationInfo appInfo = notificationManagerCompat.context.getApplicationInfo();
                        String pkg = notificationManagerCompat.context.getApplicationContext().getPackageName();
                        int uid = appInfo.uid;
                        try {
                            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
                            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                            int value = ((Integer)opPostNotificationValue.get(Integer.class)).intValue();
                            isSystemNotificationEnable = (Integer)checkOpNoThrowMethod.invoke(appOps, new Object[]{Integer.valueOf(value), Integer.valueOf(uid), pkg}) == AppOpsManager.MODE_ALLOWED;
                        } catch (ClassNotFoundException e) {
                            isSystemNotificationEnable = true;
                        } catch (NoSuchMethodException e) {
                            isSystemNotificationEnable = true;
                        } catch (NoSuchFieldException e) {
                            isSystemNotificationEnable = true;
                        } catch (InvocationTargetException e) {
                            isSystemNotificationEnable = true;
                        } catch (IllegalAccessException e) {
                            isSystemNotificationEnable = true;
                        } catch (RuntimeException e) {
                            isSystemNotificationEnable = true;
                        }
                    }
                } else {
                    AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                    try {
                        Class appOpsClass = Class.forName(AppOpsManager.class.getName());
                        Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                        Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                        int value = (int) opPostNotificationValue.get(Integer.class);
                        isSystemNotificationEnable = ((int) checkOpNoThrowMethod.invoke(appOps,
                                value, context.getApplicationInfo().uid,
                                context.getPackageName())) == AppOpsManager.MODE_ALLOWED;
                    } catch (Exception e) {
                        e.printStackTrace();
                        isSystemNotificationEnable = false;
                    }
                }

                // When app notifications are off, nothing is posted and openNotificationSettings
                // receives a null channel id.
                boolean finalCanNotify = isSystemNotificationEnable;
                if(!finalCanNotify) {
                    isSystemNotificationEnable=false;
                    AppUtils.openNotificationSettings(context, null);
                }else {
                    boolean isChannelEnable = true;
                    // Channels exist from Android 8. A channel at IMPORTANCE_NONE blocks posts
                    // even when app notifications are on, so it counts as disabled and its id goes
                    // to openNotificationSettings.
                    if (Build.VERSION.SDK_INT >= 26) {
                        // "chat" is the same id the compat builder is given when the notification
                        // is created, so the blocked-channel check and the post refer to one
                        // channel.
                        NotificationChannel notificationChannel = notificationManager.getNotificationChannel("chat");
                        if (notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                            isChannelEnable = false;
                            AppUtils.openNotificationSettings(context, notificationChannel.getId());
                        }
                    }
                    // The flag ends true only when app notifications are on and the channel is not
                    // blocked. For example, app notifications on but chat at IMPORTANCE_NONE gives
                    // false: settings open and nothing is posted.
                    isSystemNotificationEnable=isChannelEnable;
                }

                // Everything below runs only after both the app check and the channel check
                // passed.
                if(isSystemNotificationEnable) {
                    NotificationBuilderState mBuilder;
                    if (Build.VERSION.SDK_INT >= 26) {
                        // From API 26 a notification must name a channel or the system does not
                        // show it, hence the channel id here.
                        mBuilder = new NotificationBuilderState(context, "chat");
                    }else{
                        mBuilder = new NotificationBuilderState(context, null);
                    }

                    // decodeResource returns null when the image can't be decoded; the check below
                    // covers that, and a null bitmap simply reaches setLargeIcon as null.
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), (R.mipmap.icon_logo));
                    // Shrink the large icon to the allowed size on older systems
                    if (bitmap != null && Build.VERSION.SDK_INT < 27) {
                        Resources res = mBuilder.a.getResources();
                        int idealIconHeight =
                                res.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_height);
                        int idealIconWidth =
                                res.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_width);
                        if (bitmap.getWidth() > idealIconWidth || bitmap.getHeight() > idealIconHeight) {
                            double scale = Math.min(idealIconWidth / (double) Math.max(1, bitmap.getWidth()),
                                    idealIconHeight / (double) Math.max(1, bitmap.getHeight()));
                            bitmap = Bitmap.createScaledBitmap(bitmap,
                                    (int) Math.ceil(bitmap.getWidth() * scale),
                                    (int) Math.ceil(bitmap.getHeight() * scale), true);
                        }
                    }
                    // i is what the chain below passes to setLargeIcon.
                    mBuilder.i = bitmap;


                    // The lettered fields set here reach the platform builder below. N.icon goes
                    // to setSmallIcon, d and e to setContentTitle and setContentText, o to
                    // setSubText, l to setPriority, f to setContentIntent and g to
                    // setFullScreenIntent.
                    mBuilder.N.icon = R.mipmap.icon_logo;
                    // Empty strings are turned into null before the length limit is applied.
                    mBuilder.e = NotificationBuilderState.limitCharSequenceLength(TextUtils.isEmpty(cText) ? null : cText);
                    mBuilder.d = NotificationBuilderState.limitCharSequenceLength(TextUtils.isEmpty(cTitle) ? null : cTitle);
                    mBuilder.o = NotificationBuilderState.limitCharSequenceLength(null);
                    mBuilder.l = Notification.PRIORITY_DEFAULT;
                    CharSequence tickerText=null;
                    // tickerText is null just above, so the fixed fallback string is what reaches
                    // N.tickerText.
                    tickerText=tickerText == null ? "您有一条新的消息" : tickerText;
                    mBuilder.N.tickerText = NotificationBuilderState.limitCharSequenceLength(tickerText);
                    // With N.contentView null, setContent below installs no custom layout.
                    mBuilder.N.contentView = null;
                    long time=System.currentTimeMillis();
                    mBuilder.N.when = time;
                    // m reaches setShowWhen, so the timestamp taken from N.when is displayed.
                    mBuilder.m = true;
                    // setAutoCancel and setFullScreenIntent below read their settings from the
                    // FLAG_AUTO_CANCEL and FLAG_HIGH_PRIORITY bits of N.flags.
                    mBuilder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                    mBuilder.N.defaults = Notification.DEFAULT_SOUND;
                    // The same PendingIntent serves as the tap action and, through g, as the
                    // full-screen intent, so both open the check activity for this package.
                    mBuilder.f = pendingIntent;
                    // C is passed to setVisibility below.
                    mBuilder.C = 1;
                    mBuilder.g = pendingIntent;
                    mBuilder.setFlag(Notification.FLAG_HIGH_PRIORITY, true);

                    List<Notification> mHideNotifications = new ArrayList<>();
                    final Bundle extras = new Bundle();

                    // Assemble the platform notification from the compat builder's state
                    Notification.Builder notificationBuilder;
                    // The two-argument platform constructor takes a channel id, which is supplied
                    // from H; older releases use the one-argument form.
                    if (Build.VERSION.SDK_INT >= 26) {
                        notificationBuilder = new Notification.Builder(mBuilder.a, mBuilder.H);
                    }else{
                        notificationBuilder = new Notification.Builder(mBuilder.a);
                    }
                    // Copies the compat builder's state into the platform builder in one chain.
                    // Fields not set above, such as vibrate, lights, number, progress and content
                    // info, pass on whatever values the compat builder already holds.
                    notificationBuilder
                            .setWhen(mBuilder.N.when)
                            .setSmallIcon(mBuilder.N.icon, mBuilder.N.iconLevel)
                            .setContent(mBuilder.N.contentView)
                            .setTicker(mBuilder.N.tickerText, mBuilder.h)
                            .setVibrate(mBuilder.N.vibrate)
                            .setLights(mBuilder.N.ledARGB, mBuilder.N.ledOnMS,
                                    mBuilder.N.ledOffMS)
                            .setOngoing((mBuilder.N.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                            .setOnlyAlertOnce((mBuilder.N.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                            .setAutoCancel((mBuilder.N.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                            .setDefaults(mBuilder.N.defaults)
                            .setContentTitle(mBuilder.d)
                            .setContentText(mBuilder.e)
                            .setContentInfo(mBuilder.j)
                            .setContentIntent(mBuilder.f)
                            .setDeleteIntent(mBuilder.N.deleteIntent)
                            .setFullScreenIntent(mBuilder.g,
                                    (mBuilder.N.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                            .setLargeIcon(mBuilder.i)
                            .setNumber(mBuilder.k)
                            .setProgress(mBuilder.q, mBuilder.r, mBuilder.s);
                    notificationBuilder.setSubText(mBuilder.o)
                            .setUsesChronometer(mBuilder.n)
                            .setPriority(mBuilder.l);
                    // Builds one platform action for each entry in b, giving it only an icon, with
                    // title and PendingIntent null. Each action gets the same fixed extras:
                    // generated replies off, semantic action 0 and no user interface. The setters
                    // available from API 24, 28 and 29 mirror those values on the action builder
                    // itself.
                    for(NotificationActionState action:mBuilder.b)
                    {
                        Notification.Action.Builder actionBuilder;
                        // Icon objects for actions need API 23; older systems get icon id 0.
                        if (Build.VERSION.SDK_INT >= 23) {
                            actionBuilder = new Notification.Action.Builder(
                                    action.iconRef == null ? null : action.iconRef.toIcon(),
                                    null,
                                    null);
                        }else{
                            actionBuilder = new Notification.Action.Builder(
                                    0,
                                    null,
                                    null);
                        }

                        Bundle actionExtras = new Bundle();
                        actionExtras.putBoolean("android.support.allowGeneratedReplies",
                                false);
                        if (Build.VERSION.SDK_INT >= 24) {
                            actionBuilder.setAllowGeneratedReplies(false);
                        }
                        actionExtras.putInt("android.support.action.semanticAction",
                                0);
                        if (Build.VERSION.SDK_INT >= 28) {
                            actionBuilder.setSemanticAction(0);
                        }
                        if (Build.VERSION.SDK_INT >= 29) {
                            actionBuilder.setContextual(false);
                        }
                        actionExtras.putBoolean("android.support.action.showsUserInterface",
                                false);
                        actionBuilder.addExtras(actionExtras);
                        notificationBuilder.addAction(actionBuilder.build());
                    }

                    // A, when present, is copied into the local extras bundle; from API 24 A
                    // itself is handed to setExtras further down.
                    if (mBuilder.A != null) {
                        extras.putAll(mBuilder.A);
                    }
                    RemoteViews contentView = mBuilder.E;
                    RemoteViews bigContentView = mBuilder.F;
                    notificationBuilder.setShowWhen(mBuilder.m);
                    notificationBuilder.setLocalOnly(mBuilder.w)
                            .setGroup(mBuilder.t)
                            .setGroupSummary(mBuilder.u)
                            .setSortKey(mBuilder.v);
                    int groupAlertBehavior = mBuilder.L;
                    // Category, color, visibility and public version come from the compat builder,
                    // while sound and audio attributes come from N.
                    notificationBuilder.setCategory(mBuilder.z)
                            .setColor(mBuilder.B)
                            .setVisibility(mBuilder.C)
                            .setPublicVersion(mBuilder.D)
                            .setSound(mBuilder.N.sound, mBuilder.N.audioAttributes);
                    // addPerson is called for each string in O, so an empty O adds no people.
                    for (String person : mBuilder.O) {
                        notificationBuilder.addPerson(person);
                    }
                    RemoteViews headsUpContentView = mBuilder.G;
                    // Hidden actions are handed over through the car extensions bundle
                    if (mBuilder.c.size() > 0) {
                        if (mBuilder.A == null) {
                            mBuilder.A = new Bundle();
                        }
                        // An existing car extensions bundle is reused so keys already in it
                        // survive; otherwise a new one is created.
                        Bundle carExtensions = mBuilder.A.getBundle("android.car.EXTENSIONS");
                        if (carExtensions == null) {
                            carExtensions = new Bundle();
                        }
                        Bundle invisibleActions = new Bundle();
                        // Hidden actions are stored under their list index as a string, e.g. two
                        // entries in c become keys "0" and "1" of invisible_actions.
                        for (int index = 0; index < mBuilder.c.size(); index++) {
                            invisibleActions.putBundle(Integer.toString(index), NotificationActionBundle.fromAction(mBuilder.c.get(index)));
                        }
                        carExtensions.putBundle("invisible_actions", invisibleActions);
                        if (mBuilder.A == null) {
                            mBuilder.A = new Bundle();
                        }
                        // The car bundle is written both into A, which setExtras uses from API 24,
                        // and into the local extras bundle.
                        mBuilder.A.putBundle("android.car.EXTENSIONS", carExtensions);
                        extras.putBundle("android.car.EXTENSIONS", carExtensions);
                    }
                    // From API 24, A becomes the notification's extras and the remote input
                    // history comes from p. The custom views from E, F and G are each set only
                    // when non-null.
                    if (Build.VERSION.SDK_INT >= 24) {
                        notificationBuilder.setExtras(mBuilder.A).setRemoteInputHistory(mBuilder.p);
                        if (mBuilder.E != null) {
                            notificationBuilder.setCustomContentView(mBuilder.E);
                        }
                        if (mBuilder.F != null) {
                            notificationBuilder.setCustomBigContentView(mBuilder.F);
                        }
                        if (mBuilder.G != null) {
                            notificationBuilder.setCustomHeadsUpContentView(mBuilder.G);
                        }
                    }
                    if (Build.VERSION.SDK_INT >= 26) {
                        // Badge type, shortcut id, timeout and group alert behaviour come from I,
                        // J, K and L.
                        notificationBuilder.setBadgeIconType(mBuilder.I)
                                .setShortcutId(mBuilder.J)
                                .setTimeoutAfter(mBuilder.K)
                                .setGroupAlertBehavior(mBuilder.L);
                        // setColorized is called only when y is set, leaving the system default
                        // otherwise.
                        if (mBuilder.y) {
                            notificationBuilder.setColorized(mBuilder.x);
                        }
                        // With a channel id present, sound, default flags, lights and vibration
                        // are cleared on the builder, since from API 26 the channel supplies these
                        // for its notifications.
                        if (!TextUtils.isEmpty(mBuilder.H)) {
                            notificationBuilder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
                        }
                    }
                    // From API 29, system-generated contextual actions follow M, and no bubble is
                    // attached.
                    if (Build.VERSION.SDK_INT >= 29) {
                        notificationBuilder.setAllowSystemGeneratedContextualActions(mBuilder.M);
                        notificationBuilder.setBubbleMetadata(null);
                    }

                    Notification notification;
                    if (Build.VERSION.SDK_INT >= 26) {
                        // From API 26 the built notification is used as it is, since
                        // setGroupAlertBehavior has already given the group alert choice to the
                        // platform.
                        notification = notificationBuilder.build();
                    } else if (Build.VERSION.SDK_INT >= 24) {
                        notification = notificationBuilder.build();
                        // Silence the notification when the group alert behaviour leaves it out
                        if (groupAlertBehavior != 0) {
                            if (notification.getGroup() != null
                                    && (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0
                                    && groupAlertBehavior == 2) {
                                notification.sound = null;
                                notification.vibrate = null;
                                notification.defaults &= ~Notification.DEFAULT_SOUND;
                                notification.defaults &= ~Notification.DEFAULT_VIBRATE;
                            }
                            if (notification.getGroup() != null
                                    && (notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0
                                    && groupAlertBehavior == 1) {
                                notification.sound = null;
                                notification.vibrate = null;
                                notification.defaults &= ~Notification.DEFAULT_SOUND;
                                notification.defaults &= ~Notification.DEFAULT_VIBRATE;
                            }
                        }
                    } else {
                        notificationBuilder.setExtras(extras);
                        notification = notificationBuilder.build();
                        if (contentView != null) {
                            notification.contentView = contentView;
                        }
                        if (bigContentView != null) {
                            notification.bigContentView = bigContentView;
                        }
                        if (headsUpContentView != null) {
                            notification.headsUpContentView = headsUpContentView;
                        }
                        // Silence the notification when the group alert behaviour leaves it out
                        if (groupAlertBehavior != 0) {
                            if (notification.getGroup() != null
                                    && (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0
                                    && groupAlertBehavior == 2) {
                                notification.sound = null;
                                notification.vibrate = null;
                                notification.defaults &= ~Notification.DEFAULT_SOUND;
                                notification.defaults &= ~Notification.DEFAULT_VIBRATE;
                            }
                            if (notification.getGroup() != null
                                    && (notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0
                                    && groupAlertBehavior == 1) {
                                notification.sound = null;
                                notification.vibrate = null;
                                notification.defaults &= ~Notification.DEFAULT_SOUND;
                                notification.defaults &= ~Notification.DEFAULT_VIBRATE;
                            }
                        }
                    }
                    // When E is set, it is also written directly into contentView of the built
                    // notification.
                    if (mBuilder.E != null) {
                        notification.contentView = mBuilder.E;
                    }
                    // Posting always uses id 0 and no tag, so each new notification from this
                    // receiver replaces the previous one instead of stacking.
                    notificationManager.notify(0, notification);
                }

            } else {
                // Below API 28 the check activity opens at once, with the package name in
                // trans_key_package_name even when it is empty.
                context.startActivity(intent1);
            }
        }
        // An update sends the removal with EXTRA_REPLACING while the package stays installed.
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)){
            // The same prefix strip as above yields the bare package name of the removed app.
            String packageName=intent.getDataString().replace("package:","");
            AppUtils.log("卸载"+packageName);
            // Subscribers registered on the default EventBus for UpdateStatusAfterRemoved receive
            // the package name; when none is registered, no handler runs.
            EventBus.getDefault().post(new UpdateStatusAfterRemoved(packageName));
        }
    }
}
