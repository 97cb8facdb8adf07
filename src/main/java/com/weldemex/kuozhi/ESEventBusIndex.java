/*
 * Maps subscriber classes to prebuilt descriptions of their event-handling methods, so an EventBus
 * instance given this index can look them up by class. A static initializer fills one shared map
 * once, when the class is loaded, by handing each SimpleSubscriberInfo to putIndex. After that the
 * map is only read, through getSubscriberInfo. Each entry names methods that take a MessageEvent,
 * with an optional thread mode, priority and sticky flag. Every entry passes true as the second
 * SimpleSubscriberInfo argument, which marks its superclasses' entries for checking as well.
 */
package com.weldemex.kuozhi;

import com.weldemex.kuozhi.clean.bean.MessageEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Passed to EventBus through its builder's addIndex option; instances hold no state of their own,
 * so all of them read the same static map.
 */
public class ESEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact Class object, so a class is found only under its own key, never under a
     * superclass's key.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // A plain HashMap is enough because every write happens in this static initializer, which
        // the JVM finishes before any other thread can use the class.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The five-argument form sets thread mode MAIN, priority 0 and sticky true: the handler
        // runs on the main thread and also gets the last stored sticky MessageEvent when the
        // fragment registers.
        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.clean.module.main.mine.order.MyOrderFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveStickyMessage", MessageEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // The two-argument form takes the EventBus defaults of ThreadMode.POSTING, priority 0 and
        // not sticky, so onReceiveMessage runs on whichever thread posted the event.
        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.clean.module.base.BaseLazyFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class),
        }));

        // EventBus looks each method up by this name when the class registers, so renaming such a
        // method without changing the string makes registration fail.
        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.clean.module.thread.mine.MyThreadFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRefreshList", MessageEvent.class),
        }));

        // This is a different class from the module.base BaseDialogFragment below. The map is keyed
        // by Class, so same simple names in other packages are separate entries. Putting the same class
        // twice would silently replace the first entry.
        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.clean.module.base.standard.BaseDialogFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.clean.module.main.mine.cache.DownloadManagerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("getReceiveDeleteVideoCacheMessage", MessageEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.clean.module.base.BaseDialogFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class),
        }));

        // One class can list several handlers for the same event type; all three here receive each
        // posted MessageEvent, only onReceiveStickyMessage is pinned to the main thread, and none
        // is sticky because the three-argument form leaves sticky false.
        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.v3.ui.base.BaseActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveStickyMessage", MessageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCredentialExpired", MessageEvent.class),
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.clean.module.base.BaseFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class),
        }));

        // Same simple name as the v3.ui.base.BaseActivity entry but a separate key; here
        // onReceiveMessage runs on the main thread while onCredentialExpired stays on the posting
        // thread.
        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.clean.module.base.standard.BaseActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCredentialExpired", MessageEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.clean.module.base.standard.BaseFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class, ThreadMode.MAIN),
        }));

        // Sticky with POSTING: a sticky MessageEvent already stored at registration is delivered
        // at once on the registering thread, and later events arrive on the thread that posts
        // them.
        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.clean.module.main.mine.study.MyStudyFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class, ThreadMode.POSTING, 0, true),
        }));

        // Every handler in this map uses priority 0, so none is ordered ahead of another by
        // priority.
        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.clean.module.course.CourseProjectActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveStickyMessage", MessageEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onBackStudyVisible", MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.v3.ui.DefaultPageActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveStickyMessage", MessageEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // The sticky flag is per method: both handlers here get the stored sticky event on
        // registration, onReceiveMessage on the calling thread and onFinishTask on the main
        // thread.
        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.clean.module.course.task.catalog.CourseTasksFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class, ThreadMode.POSTING, 0, true),
            new SubscriberMethodInfo("onFinishTask", MessageEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.clean.module.course.download.DownloadSelectActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDownloadStatus", MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.clean.module.main.news.NewsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRefreshMessage", MessageEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.v3.ui.fragment.test.SelectQuestionFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.clean.module.classroom.ClassroomActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveStickyMessage", MessageEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.clean.module.courseset.CourseSetActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveStickyMessage", MessageEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.clean.module.base.BaseActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class),
            new SubscriberMethodInfo("onCredentialExpired", MessageEvent.class),
        }));

        // CustomLoginActivity extends this class but has no key of its own, so this entry is
        // returned only when LoginActivity itself is looked up.
        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.clean.module.user.login.LoginActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveStickyMessage", MessageEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.clean.module.main.news.im.DiscussDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveStickyMessage", MessageEvent.class, ThreadMode.MAIN),
        }));

        // Three handlers behave three ways: onReceiveMessage is sticky on the posting thread,
        // onFinishTask is sticky on the main thread, and onBackStudy is non-sticky on the main
        // thread.
        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.clean.module.course.task.catalog.CourseTasksGammaFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class, ThreadMode.POSTING, 0, true),
            new SubscriberMethodInfo("onFinishTask", MessageEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onBackStudy", MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.weldemex.kuozhi.clean.module.main.news.imList.FriendListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class, ThreadMode.POSTING, 0, true),
        }));

    }

    /**
     * Called only from the static block; the key comes from the info object itself, so each entry
     * is filed under the class named inside its SimpleSubscriberInfo.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for any class without an exact entry, including subclasses of indexed
        // classes; no superclass walk happens in this method.
        return SUBSCRIBER_INDEX.get(subscriberClass);
    }
}
