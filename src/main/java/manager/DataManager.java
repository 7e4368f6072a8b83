/*
 * Process-wide cache and network layer. init, called from the application, creates the single
 * instance with the application context. login posts the credentials and, on success, fetches
 * modules, quizzes, results, superstars and promotions. Every request runs HTTP on one background
 * thread and hands the Gson-parsed answer to a callback on the main thread; the callback replaces
 * cached fields and posts EventBus events for the screens. Since the callbacks run on the main
 * looper, the shown code touches cached state from the main thread only. Getters return the live
 * cached lists, not copies.
 */
package manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.vivo.engencustomerchampion.R;
import com.vivo.engencustomerchampion.data.api.Promotions;
import com.vivo.engencustomerchampion.data.api.QuizResults;
import com.vivo.engencustomerchampion.data.api.Quizzes;
import com.vivo.engencustomerchampion.data.api.SuperstarList;
import com.vivo.engencustomerchampion.data.api.TrainingData;
import com.vivo.engencustomerchampion.data.api.UserData;
import com.vivo.engencustomerchampion.ui.quizzes.QuizSession;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the signed-in user and the data fetched from the server. Requests run in the background,
 * one at a time; their results are applied on the main thread and posted as the events below.
 */
public class DataManager {
    private static final String TAG = "DataManager";
    /**
     * Set by init; getInstance returns null before that.
     */
    private static DataManager instance;

    /**
     * init passes the application context, so this static singleton does not keep an activity
     * alive; it is used for the settings preferences and string resources.
     */
    private final Context context;
    private final Gson gson = new Gson();
    /**
     * One worker thread, so requests run one after another in submission order; the five fetches
     * queued after sign-in go out in sequence, and their callbacks are posted in the same order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Callbacks are posted here so that they change fields and post events on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The default bus, the same instance BaseActivity registers screens on.
     */
    private final EventBus bus = EventBus.getDefault();

    private UserData currentUser;
    /**
     * These lists start empty, are replaced whole when a fetch succeeds, and are kept as they were
     * when it fails.
     */
    private List<TrainingData.Module> modules = new ArrayList<>();
    private List<Quizzes.Quiz> quizzes = new ArrayList<>();
    private List<QuizResults.QuizResult> quizResults = new ArrayList<>();
    /** Null until loaded. */
    private List<SuperstarList.Superstar> superstars;
    /**
     * Kept across fetches, so a superstar once seen stays seen after a reload. Nothing in this
     * class clears it, and it lives only in memory.
     */
    private final Set<Integer> seenSuperstarIds = new HashSet<>();
    /** Null until loaded. */
    private List<Promotions.Promotion> promotions;

    private DataManager(Context context) {
        this.context = context;
    }

    /** Called once when the app starts. */
    public static void init(Context context) {
        // Calling init again replaces the instance and drops all cached data.
        instance = new DataManager(context.getApplicationContext());
    }

    public static DataManager getInstance() {
        return instance;
    }

//*****************************************************************************
// Events
//*****************************************************************************

    /** Whether something is being loaded; posted sticky. */
    public static class LoadingEvent {
        private final boolean loading;

        LoadingEvent(boolean loading) {
            this.loading = loading;
        }

        public boolean isLoading() {
            return loading;
        }
    }

    /** The end of a request: its data, or the failure with the server's message if it gave one. */
    public static class ResultEvent {
        private final boolean success;
        private final String message;
        /**
         * True when there is still nothing cached after the request, for example when the first
         * fetch fails. A failure after an earlier success leaves it false, because the old list is
         * still there.
         */
        private final boolean nothingLoaded;
        /**
         * The cache as it stands after the request, so after a failure it is the earlier list, or
         * null.
         */
        private final Object data;

        ResultEvent(boolean success, String message, boolean nothingLoaded, Object data) {
            this.success = success;
            this.message = message;
            this.nothingLoaded = nothingLoaded;
            this.data = data;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Carries no data; the screen reads the user through getCurrentUser.
     */
    public static class SignInEvent extends ResultEvent {
        SignInEvent(boolean success, String message) {
            super(success, message, false, null);
        }
    }

    /**
     * Posted sticky, so a screen that registers after the post still receives the latest loading
     * state as soon as it registers.
     */
    public static class SuperstarsLoadingEvent extends LoadingEvent {
        SuperstarsLoadingEvent(boolean loading) {
            super(loading);
        }
    }

    public static class SuperstarsCompleteEvent extends ResultEvent {
        SuperstarsCompleteEvent(boolean success, String message, boolean nothingLoaded, Object data) {
            super(success, message, nothingLoaded, data);
        }

        /** A failure with no list to show is shown as a dialog, else as a message. */
        public boolean shouldShowDialog() {
            // Example: if the first fetch fails, superstars is null and this is true. If a later
            // fetch fails after one succeeded, it is false. It is also true on a success whose
            // JSON had no superstars list.
            return super.nothingLoaded;
        }

        public Object getData() {
            return super.data;
        }
    }

    /**
     * Always posted sticky, so a badge gets the latest count as soon as it registers.
     */
    public static class SuperstarsUnseenCountEvent {
        private final int count;

        SuperstarsUnseenCountEvent(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    public static class PromotionsLoading extends LoadingEvent {
        PromotionsLoading(boolean loading) {
            super(loading);
        }
    }

    public static class PromotionsResult extends ResultEvent {
        PromotionsResult(boolean success, String message, boolean nothingLoaded, Object data) {
            super(success, message, nothingLoaded, data);
        }

        /**
         * Returns the same value as getMessage.
         */
        public String getErrorMessage() {
            return getMessage();
        }

        /** A failure is fatal when there are no promotions to show. */
        public boolean isFatal() {
            return super.nothingLoaded;
        }

        public Object getPromotions() {
            return super.data;
        }
    }

//*****************************************************************************
// Server
//*****************************************************************************

    /**
     * Sends a request in the background; done receives the parsed answer, or null and the server's
     * message (null when it gave none) on a failure, on the main thread. The server's address is the
     * "server_url" setting, by default the server_url string.
     */
    private <T> void request(String method, String path, Object body, Class<T> type, BiConsumer<T, String> done) {
        // The setting is read on the calling thread at every request, so a changed server_url
        // takes effect on the next call. Paths are appended with no separator, so the base must
        // end with a slash.
        String baseUrl = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("server_url", context.getString(R.string.server_url));
        executor.execute(() -> {
            T data = null;
            String message = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                connection.setRequestMethod(method);
                // Both limits are in milliseconds; a timeout throws and ends up in the catch
                // below.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // Only the POST calls pass a body. Gson writes it as UTF-8 JSON, and closing the
                // writer finishes the request body.
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (Writer writer = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8)) {
                        gson.toJson(body, writer);
                    }
                }
                // getResponseCode sends the request if it has not been sent yet. Every code below
                // 400 counts as success, 3xx included.
                boolean ok = connection.getResponseCode() < 400;
                try (Reader reader = new InputStreamReader(ok ? connection.getInputStream() : connection.getErrorStream(),
                        StandardCharsets.UTF_8)) {
                    if (ok) {
                        data = gson.fromJson(reader, type);
                    } else {
                        // The error body is parsed as a JSON object, and its message key becomes
                        // the error text; a missing key gives null.
                        message = (String) gson.fromJson(reader, Map.class).get("message");
                    }
                }
            } catch (Exception e) {
                // Any exception (network, parsing, or a message that is not a string) is logged
                // and leaves both values null, so the caller gets null data with no message.
                Log.w(TAG, method + " " + path + " failed", e);
            }
            // Copies the values into effectively final locals, which the lambda needs in order to
            // capture them.
            T result = data;
            String error = message;
            // The callback is posted once per request, whether or not an exception occurred.
            mainHandler.post(() -> done.accept(result, error));
        });
    }

    /** Signs in; on success fetches the user's data. */
    public void login(String userName, String password) {
        // Gson serialises this map as a JSON object with userName and password keys.
        Map<String, String> credentials = new HashMap<>();
        credentials.put("userName", userName);
        credentials.put("password", password);
        request("POST", "login", credentials, UserData.class, (user, message) -> {
            // A failed sign-in also sets currentUser to null, so any earlier user is no longer
            // signed in.
            currentUser = user;
            // Posted before the fetches are queued, so the screen can react to the sign-in first.
            bus.post(new SignInEvent(user != null, message));
            if (user != null) {
                // These run in the order listed on the single worker thread; fetchQuizResults can
                // use currentUser because it was just set.
                fetchTrainingModules();
                fetchQuizzes();
                fetchQuizResults();
                fetchSuperstars();
                loadPromotions();
            }
        });
    }

    public boolean isLoggedIn() {
        return currentUser != null;
    }

    public UserData getCurrentUser() {
        return currentUser;
    }

//*****************************************************************************
// Training
//*****************************************************************************

    public void fetchTrainingModules() {
        request("GET", "modules", null, TrainingData.class, (data, message) -> {
            if (data != null) {
                // On failure the previous modules remain cached.
                modules = data.modules;
            }
        });
    }

    public void fetchQuizzes() {
        request("GET", "quizzes", null, Quizzes.class, (data, message) -> {
            if (data != null) {
                quizzes = data.quizzes;
            }
        });
    }

    /** Results belong to a user: signed out there are none to fetch. */
    public void fetchQuizResults() {
        if (currentUser == null) {
            return;
        }
        // The user id goes straight into the query string.
        request("GET", "results?userId=" + currentUser.userId, null, QuizResults.class, (data, message) -> {
            if (data != null) {
                quizResults = data.results;
            }
        });
    }

    /**
     * Resets the lists only; requests already in flight still write their results when they
     * complete.
     */
    public void clearTrainingCache() {
        modules = new ArrayList<>();
        quizzes = new ArrayList<>();
        quizResults = new ArrayList<>();
    }

    public List<TrainingData.Module> getModules() {
        return modules;
    }

    /**
     * Linear search; the first match wins, and null is returned when no module has the id.
     */
    public TrainingData.Module getModule(int moduleId) {
        for (TrainingData.Module module : modules) {
            if (module.id == moduleId) {
                return module;
            }
        }
        return null;
    }

    /**
     * name must not be null; a module whose name is null never matches.
     */
    public TrainingData.Module findModuleByName(String name) {
        for (TrainingData.Module module : modules) {
            if (name.equals(module.getName())) {
                return module;
            }
        }
        return null;
    }

    /** Empty for an unknown module. */
    public List<TrainingData.Submodule> getSubmodules(int moduleId) {
        TrainingData.Module module = getModule(moduleId);
        // Collections.emptyList is immutable, so callers must not add to the result.
        return module != null ? module.submodules : Collections.emptyList();
    }

    public TrainingData.Submodule getSubmodule(int moduleId, int submoduleId) {
        for (TrainingData.Submodule submodule : getSubmodules(moduleId)) {
            if (submodule.id == submoduleId) {
                return submodule;
            }
        }
        return null;
    }

    /** Empty for an unknown submodule. */
    public List<TrainingData.Lesson> getLessons(int moduleId, int submoduleId) {
        TrainingData.Submodule submodule = getSubmodule(moduleId, submoduleId);
        return submodule != null ? submodule.lessons : Collections.emptyList();
    }

//*****************************************************************************
// Quizzes
//*****************************************************************************

    /** The quizzes of a submodule, in the server's order. */
    public List<Quizzes.Quiz> getQuizzes(int submoduleId) {
        // A new list on every call, so callers may change it without touching the cache.
        List<Quizzes.Quiz> result = new ArrayList<>();
        for (Quizzes.Quiz quiz : quizzes) {
            if (quiz.submoduleId == submoduleId) {
                result.add(quiz);
            }
        }
        return result;
    }

    public Quizzes.Quiz getQuiz(int quizId) {
        for (Quizzes.Quiz quiz : quizzes) {
            if (quiz.id == quizId) {
                return quiz;
            }
        }
        return null;
    }

    /** Empty for an unknown quiz. */
    public List<Quizzes.QuizQuestion> getQuizQuestions(int quizId) {
        Quizzes.Quiz quiz = getQuiz(quizId);
        return quiz != null ? quiz.questions : Collections.emptyList();
    }

    /** The user's latest result of the quiz, or null when not taken. */
    public QuizResults.QuizResult getQuizResult(int quizId, int userId) {
        // The first match wins. submitQuiz removes the old entry before adding the new one, so
        // local submissions leave one entry per quiz and user.
        for (QuizResults.QuizResult result : quizResults) {
            if (result.quizId == quizId && result.userId == userId) {
                return result;
            }
        }
        return null;
    }

    public void clearQuizSession() {
        // Each QuizPagerActivity builds its own QuizSession: nothing is held here between quizzes.
    }

    /** Stores the session's result for the user at once, replacing an earlier one, and posts it to the server. */
    public void submitQuiz(QuizSession session, int userId) {
        // total is answers.size(), the number of distinct question ids.
        QuizResults.QuizResult result = new QuizResults.QuizResult();
        result.quizId = session.quizId;
        result.userId = userId;
        result.total = session.answers.size();
        result.correctCount = session.getCorrectCount();
        // ArrayList.remove(null) is a no-op when there is no earlier result. The local list is
        // updated before the server call, so result screens show the new score at once even if the
        // post fails.
        quizResults.remove(getQuizResult(result.quizId, userId));
        quizResults.add(result);
        // The reply is parsed only to tell success from failure; a failure is logged, and the
        // local entry stays in place.
        request("POST", "results", result, QuizResults.QuizResult.class, (saved, message) -> {
            if (saved == null) {
                Log.w(TAG, "quiz result not stored on the server: " + message);
            }
        });
    }

//*****************************************************************************
// Superstars
//*****************************************************************************

    public void fetchSuperstars() {
        // The loading state is posted sticky before the request, so a screen opened meanwhile
        // still sees that a load is in progress.
        bus.postSticky(new SuperstarsLoadingEvent(true));
        request("GET", "superstars", null, SuperstarList.class, (data, message) -> {
            bus.postSticky(new SuperstarsLoadingEvent(false));
            if (data != null) {
                superstars = data.superstars;
            }
            // Example: a failure with a list already cached gives success false and nothingLoaded
            // false, and carries the old list.
            bus.post(new SuperstarsCompleteEvent(data != null, message, superstars == null, superstars));
            // The count is recomputed after every fetch, whether it succeeded or failed.
            postUnseenCount();
        });
    }

    public List<SuperstarList.Superstar> getSuperstars() {
        return superstars;
    }

    /**
     * Requires loaded superstars; every current id is marked seen, so the count that follows is 0.
     */
    public void markSuperstarsSeen() {
        for (SuperstarList.Superstar superstar : superstars) {
            seenSuperstarIds.add(superstar.id);
        }
        postUnseenCount();
    }

    /**
     * Example: with superstars 1 to 5 and ids 1 and 2 already seen, the count is 3. With no list
     * loaded, it is 0.
     */
    private void postUnseenCount() {
        int count = 0;
        if (superstars != null) {
            for (SuperstarList.Superstar superstar : superstars) {
                if (!seenSuperstarIds.contains(superstar.id)) {
                    count++;
                }
            }
        }
        bus.postSticky(new SuperstarsUnseenCountEvent(count));
    }

//*****************************************************************************
// Promotions
//*****************************************************************************

    public void loadPromotions() {
        // The same sticky loading pattern as fetchSuperstars.
        bus.postSticky(new PromotionsLoading(true));
        request("GET", "promotions", null, Promotions.class, (data, message) -> {
            bus.postSticky(new PromotionsLoading(false));
            if (data != null) {
                promotions = data.promotions;
            }
            // isFatal comes out true when no promotions are cached even after this request.
            bus.post(new PromotionsResult(data != null, message, promotions == null, promotions));
        });
    }

    /**
     * Null until a load succeeds; after that, the list from the latest successful load.
     */
    public List<Promotions.Promotion> getCachedPromotions() {
        return promotions;
    }

    /**
     * Returns null when promotions are not loaded or no promotion has the id.
     */
    public Promotions.Promotion getPromotion(int id) {
        if (promotions != null) {
            for (Promotions.Promotion promotion : promotions) {
                if (promotion.id == id) {
                    return promotion;
                }
            }
        }
        return null;
    }

    /**
     * Requires loaded promotions; it only logs how many there are.
     */
    public void markPromotionsShown() {
        Log.d(TAG, "promotions shown: " + promotions.size());
    }
}
