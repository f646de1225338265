/*
 * Groups the string keys and values used to read push payloads, choose notification actions and
 * pass data to activities in intent extras. It holds no logic and cannot be instantiated.
 */
package at.ixronex.card360.customerportal;

public final class NotificationConstants {

    private NotificationConstants() {
    }

    /**
     * These annotation types only serve as namespaces: their fields are implicitly public static
     * final strings, compared against the action value of a push.
     */
    public @interface PushAction {
        String ACTION_TYPE_OPEN_APP = "openApp";
        String ACTION_TYPE_REWARD_DETAIL = "openReward";
        String ACTION_TYPE_QUEST_DETAIL = "openQuest";
        String ACTION_TYPE_NEWS_DETAIL = "openNews";
        String ACTION_TYPE_BENEFITS = "benefits";
        String ACTION_TYPE_NOTIFICATION = "notification";
        String ACTION_TYPE_QUESTS = "quests";
        String ACTION_TYPE_REWARDS = "rewards";
        String ACTION_TYPE_MY_QUESTS = "myQuests";
        String ACTION_TYPE_MY_REWARDS = "myRewards";
    }

    /**
     * Field names looked up in a push payload.
     */
    public @interface PushContent {
        String TYPE = "type";
        String ACTION = "action";
        String ID = "id";
        String MESSAGE = "message";
        String TITLE = "title";
        String HTTPS_URL = "url";
        String HTTPS_LINK = "link";
    }

    /**
     * Names used when building or matching deep links.
     */
    public @interface DeepLinks {
        String DL_CARD_ORDER = "card-order";
        String DL_REWARDS = "rewards";
        String DL_QUESTS = "quests";
        String DL_CARD_ORDER_QUERY = "organization";
    }

    /**
     * These private keys hold the same values as PushContent.ID, ACTION and MESSAGE.
     */
    private static final String EXTRAS_NOTIFICATION_OBJECT_ID = "id";
    private static final String EXTRAS_NOTIFICATION_ACTION = "action";
    private static final String EXTRAS_NOTIFICATION_MESSAGE = "message";

    /**
     * Intent extra keys are distinct from the payload keys above, so a value read from a payload
     * must be copied under these names before it is put on an intent.
     */
    public static final String EXTRAS_OBJECT_ID = "EXTRAS_OBJECT_ID";
    public static final String EXTRAS_ACTION_TYPE = "EXTRAS_ACTION_TYPE";

    public static final String TAG_ACTIVITY_NOTIFICATION = "tag_activity";

    public static final String EXTRAS_OPENED_FROM_PUSH = "EXTRAS_OPENED_FROM_PUSH";

    /**
     * These four repeat values from PushAction, so a change to one must be made to its twin or
     * comparisons between them diverge.
     */
    public static final String ACTION_TYPE_NOTIFICATION = "notification";
    public static final String ACTION_TYPE_OPEN_APP = "openApp";
    public static final String ACTION_TYPE_REWARDS = "rewards";
    public static final String ACTION_TYPE_QUESTS = "quests";
}
