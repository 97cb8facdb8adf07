/*
 * Maps each UI class that handles bus events to its handler methods, so EventBus can find them
 * with a map lookup instead of scanning the class by reflection. A static block fills one shared
 * map once, when the class is first loaded, and afterwards the map is only read through
 * getSubscriberInfo. Each entry names a handler by its method name, the event type it takes, the
 * thread it runs on, its priority and whether it also receives the last sticky event when the
 * subscriber registers. EventBus queries the index for the registering class and then for each
 * superclass in turn, which is how the base activity, fragment and dialog entries reach their
 * subclasses.
 */
package com.weldemex.kuozhi.core;

import com.weldemex.kuozhi.core.bean.event.ErrorBookFilterChooseEvent;
import com.weldemex.kuozhi.core.bean.event.MessageEvent;
import com.weldemex.kuozhi.core.ui.base.standard.BaseActivity;
import com.weldemex.kuozhi.core.ui.base.standard.BaseDialogFragment;
import com.weldemex.kuozhi.core.ui.base.standard.BaseFragment;
import com.weldemex.kuozhi.core.ui.message.NewsFragment;
import com.weldemex.kuozhi.core.ui.message.imChat.ClassroomChatActivity;
import com.weldemex.kuozhi.core.ui.message.imChat.CourseChatActivity;
import com.weldemex.kuozhi.core.ui.message.imList.FriendListActivity;
import com.weldemex.kuozhi.core.ui.study.assessment.MainAssessmentActivity;
import com.weldemex.kuozhi.core.ui.study.classroom.ClassroomActivity;
import com.weldemex.kuozhi.core.ui.study.course.CourseProjectActivity;
import com.weldemex.kuozhi.core.ui.study.course.v2.CourseStudyActivity;
import com.weldemex.kuozhi.core.ui.study.course.v2.catalogue.CourseCatalogueFragment;
import com.weldemex.kuozhi.core.ui.study.courseset.CourseSetActivity;
import com.weldemex.kuozhi.core.ui.study.download.v1.DownloadManagerActivity;
import com.weldemex.kuozhi.core.ui.study.download.v1.DownloadSelectActivity;
import com.weldemex.kuozhi.core.ui.study.download.v2.CourseCacheManagerActivity;
import com.weldemex.kuozhi.core.ui.study.errorbook.detail.fragment.CourseFilterChooseFragment;
import com.weldemex.kuozhi.core.ui.study.itembank.exercises.study.ItemBankExerciseStudyActivity;
import com.weldemex.kuozhi.core.ui.study.itembank.exercises.unjoin.ItemBankExerciseActivity;
import com.weldemex.kuozhi.core.ui.study.task.catalog.CourseTasksFragment;
import com.weldemex.kuozhi.core.ui.study.task.catalog.CourseTasksGammaFragment;
import com.weldemex.kuozhi.core.ui.study.tasks.homework.HomeworkActivity;
import com.weldemex.kuozhi.core.ui.study.tasks.homework.common.HWQuestionFragment;
import com.weldemex.kuozhi.core.ui.study.tasks.testpaper.EssayFragment;
import com.weldemex.kuozhi.core.ui.study.tasks.testpaper.QuestionTypeBaseFragment;
import com.weldemex.kuozhi.core.ui.study.tasks.testpaper.SelectQuestionFragment;
import com.weldemex.kuozhi.core.ui.study.tasks.testpaper.TestpaperActivity;
import com.weldemex.kuozhi.core.ui.study.tasks.video.LessonVideoPlayerActivity;
import com.weldemex.kuozhi.core.ui.study.thread.DiscussDetailActivity;
import com.weldemex.kuozhi.core.ui.user.login.LoginActivity;
import com.weldemex.kuozhi.core.ui.user.mine.MineFragment;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Instances hold no state of their own, since every instance reads the same static map; an
 * instance takes effect once it is handed to the EventBus builder's addIndex.
 */
public class ESEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by exact subscriber class. A plain HashMap needs no locking here because it is written
     * only during class initialization, which the JVM finishes before any thread can use the
     * class, and it is never changed afterwards.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true argument is the superclass-check flag passed to every entry. Both handlers take
        // MessageEvent on the main thread. The first is sticky with priority 0, so on registration
        // it at once receives the last MessageEvent sent with postSticky. The second sees only
        // events posted after registration. Method names are matched as strings at registration,
        // so renaming a handler without changing its string here makes registration fail.
        putIndex(new SimpleSubscriberInfo(CourseStudyActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveStickyMessage", MessageEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onBackStudyVisible", MessageEvent.class, ThreadMode.MAIN),
        }));

        // The two-argument form defaults to ThreadMode.POSTING, priority 0 and not sticky. The
        // handler therefore runs synchronously on whatever thread posted the event, which may not
        // be the main thread.
        putIndex(new SimpleSubscriberInfo(SelectQuestionFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(MainAssessmentActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(MineFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class, ThreadMode.MAIN),
        }));

        // All three handlers take MessageEvent, so every posted MessageEvent reaches each of them,
        // because EventBus does not route by method name. onReceiveMessage is POSTING and sticky,
        // so the stored sticky event is delivered on the thread that calls register.
        putIndex(new SimpleSubscriberInfo(CourseCatalogueFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class, ThreadMode.POSTING, 0, true),
            new SubscriberMethodInfo("onFinishTask", MessageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBackStudy", MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(TestpaperActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onChangerAnswerMessage", MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DiscussDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveStickyMessage", MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CourseSetActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveStickyMessage", MessageEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(ItemBankExerciseActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveStickyMessage", MessageEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Two-argument form again: POSTING, priority 0, not sticky, so the delete-cache handler
        // runs on the poster's thread.
        putIndex(new SimpleSubscriberInfo(DownloadManagerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("getReceiveDeleteVideoCacheMessage", MessageEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(NewsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRefreshMessage", MessageEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(EssayFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPictureMessage", MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(LoginActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveStickyMessage", MessageEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(ItemBankExerciseStudyActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveStickyMessage", MessageEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(FriendListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class, ThreadMode.POSTING, 0, true),
        }));

        // This is the only entry whose event type is not MessageEvent. Posting a MessageEvent
        // never reaches it, while an ErrorBookFilterChooseEvent does, and so do its subclasses
        // under EventBus's default event inheritance.
        putIndex(new SimpleSubscriberInfo(CourseFilterChooseFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", ErrorBookFilterChooseEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CourseProjectActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveStickyMessage", MessageEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onBackStudyVisible", MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CourseCacheManagerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLiveCloudUpdatePlayerMessage", MessageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLiveCloudReplayMessage", MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DownloadSelectActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDownloadStatus", MessageEvent.class, ThreadMode.MAIN),
        }));

        // Base-class entries are what a subclass picks up while the finder walks its superclass
        // chain. A handler listed here therefore also serves every registered instance of a
        // subclass, on the main thread.
        putIndex(new SimpleSubscriberInfo(BaseDialogFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(LessonVideoPlayerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveStickyMessage", MessageEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(BaseFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class, ThreadMode.MAIN),
        }));

        // Both handlers receive every MessageEvent. onReceiveMessage is switched to the main
        // thread, while onCredentialExpired uses the two-argument form and runs on the posting
        // thread, which may be a background thread.
        putIndex(new SimpleSubscriberInfo(BaseActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCredentialExpired", MessageEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(CourseChatActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onClearMessage", MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(QuestionTypeBaseFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRefreshTestPaperMessage", MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CourseTasksGammaFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class, ThreadMode.POSTING, 0, true),
            new SubscriberMethodInfo("onFinishTask", MessageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBackStudy", MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ClassroomActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveStickyMessage", MessageEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // The list matches CourseCatalogueFragment and CourseTasksGammaFragment except that
        // onBackStudy is absent and onFinishTask is also sticky. A registering instance therefore
        // gets the last sticky MessageEvent in both handlers: onReceiveMessage on the registering
        // thread, and onFinishTask on the main thread.
        putIndex(new SimpleSubscriberInfo(CourseTasksFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveMessage", MessageEvent.class, ThreadMode.POSTING, 0, true),
            new SubscriberMethodInfo("onFinishTask", MessageEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(HWQuestionFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPictureMessage", MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(HomeworkActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveAnswerMessage", MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ClassroomChatActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onClearChatHistory", MessageEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * HashMap.put replaces any earlier entry for the same class, so a second putIndex for one
     * subscriber class would silently drop the first entry's methods. Every class appears once in
     * the static block.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for any class without its own entry, including subclasses of listed
        // classes. EventBus then tries its other indexes or falls back to reflection for that one
        // class, and moves on to the superclass either way.
        return SUBSCRIBER_INDEX.get(subscriberClass);
    }
}
