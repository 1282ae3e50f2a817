package pro.hita.socialSnitch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The Graph replacement of the tests: a folder whose fql file is the friends reply.
 */
class GraphFolder {

    final File root;
    private final List<Runnable> background = new ArrayList<>();

    GraphFolder(File root) {
        this.root = root;
        // Each test starts with no active session.
        Session.setActiveSession(null);
        // Graph requests go to this file URL, so the friends query reads the fql file in root.
        System.setProperty("facebook.graph.url", "file:" + root.getAbsolutePath());
        // AsyncTasks are queued instead of run, so each test chooses when background work happens.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /** Runs the background work queued so far, then what it posted to the main thread. */
    void runBackground() {
        // Copied and cleared first: work queued while these run, such as avatar downloads, waits
        // for the next call.
        List<Runnable> queued = new ArrayList<>(background);
        background.clear();
        queued.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A picture file of the test; neither its name nor its bytes look like an image to the JVM,
     * so URL.getContent() gives a stream, which Robolectric decodes to a bitmap.
     */
    String picture(String name) throws IOException {
        File picture = new File(root, name);
        Files.write(picture.toPath(), ("avatar of " + name).getBytes("UTF-8"));
        return "file:" + picture.getAbsolutePath();
    }

    static JSONObject friend(String uid, String firstName, String picUrl) throws JSONException {
        return new JSONObject().put("uid", uid).put("first_name", firstName).put("last_name", "Doe")
                .put("email", uid + "@mail.test").put("pic_big", picUrl);
    }

    void reply(Object... friends) throws IOException, JSONException {
        write("{\"data\":" + new JSONArray(Arrays.asList(friends)) + "}");
    }

    void write(String text) throws IOException {
        Files.write(new File(root, "fql").toPath(), text.getBytes("UTF-8"));
    }

    static void openSession() {
        // The token expires an hour after creation, so the session opens as valid.
        Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
                AccessToken.createFromExistingAccessToken("token", new Date(System.currentTimeMillis() + 3600000),
                        null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, null),
                (session, state, exception) -> { });
    }
}
