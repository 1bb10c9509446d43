package strangers.chat;

public class Constants {
    /**
     * The session token sent as the "login-token" header. Null means logged out: it is set by
     * the login paths and on start-up from the stored "login-token", and cleared on logout.
     */
    public static String LOGIN_TOKEN;

    /**
     * The hobbies a user can pick from (at most five). The hobby grids give positions 3, 6, 7,
     * 15, 20, 23, 24 and 29 a double-width cell, so the long names sit at those positions.
     */
    public static final String[] HOBBIES_NAME = {
            "Travel",
            "Music",
            "Movies",
            "Photography & Videos",
            "Yoga",
            "Dance",
            "Stand-up Comedy",
            "Hiking & Trekking",
            "Gym",
            "Reading",
            "Cooking",
            "Cricket",
            "Football",
            "Gaming",
            "Art",
            "Coffee & Conversations",
            "Pets",
            "Singing",
            "Writing",
            "Fashion",
            "Road Trips & Biking",
            "Foodie",
            "Running",
            "Volunteering & Social Causes",
            "Binge-watching Series",
            "Poetry",
            "Swimming",
            "Cycling",
            "Anime",
            "Spirituality & Meditation"
    };
}
