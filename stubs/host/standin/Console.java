/*
 * Runs the app under Robolectric from typed commands and prints each screen, playing the activity
 * manager, the touch screen and a browser. Started intents are queued by Robolectric and drained
 * after each command: intents for the app's own classes push a new activity, and any other intent
 * marks the user as outside the app. Finished activities are popped and the one below is resumed.
 * Redirects in the top WebView are found by a separate HTTP request.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the device's screen, touch and activity manager, run by ConsoleMain under
 * Robolectric. It reads one command a line from standard input (type, tap, back, wait, install,
 * quit; see README), lets pending replies arrive, and prints the screen: the top activity, each
 * visible view with an id, showing dialogs, new toasts and intents sent out of the app. The app's
 * own classes run as the manifest joins them; only the screen, the finger and the stack are played.
 */
@RunWith(RobolectricTestRunner.class)
public class Console {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Application app;
    private int toastsSeen;
    /** An intent that took the user out of the app; back returns. */
    private String outside;

    @Test
    public void drive() throws Exception {
        Assume.assumeTrue(Boolean.getBoolean("console.driver"));
        StandInServer.ensureStarted();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("[app process ended]")));
        app = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "console0device01");
        installBrowser();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        start(app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name, launcher);
        settle(1000);
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                if (!command(line)) System.out.println("? type ID TEXT | tap ID [N] | tap \"TEXT\" | back | wait S | install PKG | quit");
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            settle(1000);
            print();
        }
    }

    /** Every phone has a web browser: a package whose activity opens http and https links. */
    private void installBrowser() {
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    private boolean command(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "type": {
                View v = find(w[1], 1);
                if (!(v instanceof EditText)) return say("no EditText " + w[1]);
                ((EditText) v).setText(w.length > 2 ? w[2] : "");
                return true;
            }
            case "tap": {
                String rest = line.substring(3).trim();
                View v;
                if (rest.startsWith("\"")) {
                    v = findText(rest.replaceAll("^\"|\"$", ""));
                } else {
                    v = find(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1);
                }
                if (v == null) return say("nothing to tap: " + rest);
                View shown = v;
                while (!v.hasOnClickListeners() && !(v instanceof TextView && v.isClickable()) && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                if (v.hasOnClickListeners() || v.isClickable()) v.performClick();
                else touch(shown);
                return true;
            }
            case "back": {
                if (outside != null) {
                    outside = null;
                    stack.get(stack.size() - 1).restart().resume().visible();
                    return true;
                }
                Dialog d = topDialog();
                if (d != null) {
                    if (shadowOf(d).isCancelable()) d.cancel();
                    return true;
                }
                top().onBackPressed();
                return true;
            }
            case "wait":
                settle((long) (Double.parseDouble(w[1]) * 1000));
                return true;
            case "install": {
                PackageInfo info = new PackageInfo();
                info.packageName = w[1];
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = w[1];
                shadowOf(app.getPackageManager()).installPackage(info);
                app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + w[1])));
                return true;
            }
            default:
                return false;
        }
    }

    /** A finger on the middle of the view: the touch goes to whatever the window puts there, as on a device. */
    private static void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static boolean say(String s) {
        System.out.println("! " + s);
        return true;
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void start(String className, Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(className);
        // Every started intent pushes a new activity. Intent flags and launch modes are not
        // honored here, unlike Android's activity manager, which can clear or reuse activities.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        stack.add(Robolectric.buildActivity(cls, intent).setup().visible());
    }

    /** Idles the main looper for the given time, playing the activity manager as it goes. */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            manageActivities();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end && !stack.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void manageActivities() throws Exception {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ResolveInfo ri = next.getComponent() == null ? app.getPackageManager().resolveActivity(next, 0) : null;
            String cls = next.getComponent() != null ? next.getComponent().getClassName()
                    : ri != null && app.getPackageName().equals(ri.activityInfo.packageName) ? ri.activityInfo.name : null;
            if (cls != null) {
                start(cls, next);
            } else {
                System.out.println("[intent out] " + describe(next));
                // An implicit intent that resolves outside the app's package only prints and marks
                // the user as outside; Android would open the other app's activity.
                if (outside == null) stack.get(stack.size() - 1).pause().stop();
                outside = describe(next);
            }
        }
        boolean topGone = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                topGone |= i == stack.size() - 1;
                c.pause().stop().destroy();
                stack.remove(i);
            }
        }
        // A finished activity's result is never passed back here, unlike Android, which calls
        // onActivityResult on the activity that started it for a result.
        if (topGone && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume().visible();
        if (!stack.isEmpty()) followRedirects(top().getWindow().getDecorView());
        if (stack.isEmpty()) {
            System.out.println("[app closed]");
            // Ends the whole JVM when the last activity is gone; Android does not kill the process
            // just because its activity stack is empty.
            System.exit(0);
        }
    }

    /** Plays the web engine's part that Robolectric lacks: a page's HTTP redirect reaches the WebViewClient. */
    private void followRedirects(View v) throws Exception {
        if (v instanceof WebView) {
            WebView web = (WebView) v;
            String url = web.getUrl();
            if (url == null || !url.startsWith("http") || url.equals(web.getTag())) return;
            web.setTag(url);
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            String location = c.getResponseCode() / 100 == 3 ? c.getHeaderField("Location") : null;
            c.disconnect();
            if (location != null) shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) followRedirects(((ViewGroup) v).getChildAt(i));
        }
    }

    private static String describe(Intent intent) {
        StringBuilder b = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) b.append(' ').append(intent.getData());
        if (intent.getPackage() != null) b.append(" package=").append(intent.getPackage());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object v = extras.get(key);
                if (v instanceof Intent) b.append("\n    ").append(key).append(": ").append(describe((Intent) v));
                else b.append("\n    ").append(key).append(": ").append(v);
            }
        }
        return b.toString();
    }

    private List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && !showing.contains(d)) showing.add(d);
        return showing;
    }

    private Dialog topDialog() {
        List<Dialog> d = dialogs();
        return d.isEmpty() ? null : d.get(d.size() - 1);
    }

    /** The window that takes touches: the newest showing dialog, else the top activity. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        if (outside != null) return roots;
        Dialog d = topDialog();
        roots.add(d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView());
        return roots;
    }

    private View find(String idName, int n) {
        List<View> found = new ArrayList<>();
        for (View root : windows()) collect(root, idName, found);
        return found.size() >= n ? found.get(n - 1) : null;
    }

    private void collect(View v, String idName, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (idName.equals(idName(v))) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), idName, out);
    }

    private View findText(String text) {
        for (View root : windows()) {
            View v = findText(root, text);
            if (v != null) return v;
        }
        return null;
    }

    private View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() <= 0) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void print() {
        if (stack.isEmpty()) return;
        if (outside != null) {
            System.out.println("== outside the app (back returns): " + outside.split("\n")[0]);
            return;
        }
        System.out.println("== " + top().getClass().getSimpleName());
        dump(top().getWindow().getDecorView(), "  ");
        for (Dialog d : dialogs()) {
            System.out.println("  [dialog" + (shadowOf(d).getTitle() != null && shadowOf(d).getTitle().length() > 0 ? " " + shadowOf(d).getTitle() : "") + "]");
            dump(d.getWindow().getDecorView(), "    ");
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Object text = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(toasts.get(toastsSeen)), "text");
            System.out.println("[toast] " + text);
        }
    }

    private void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        if (v instanceof WebView) System.out.println(indent + "[web page] " + ((WebView) v).getUrl());
        if (id != null && !id.startsWith("action_") && !id.equals("content") && !id.startsWith("decor")) {
            if (v instanceof TextView) {
                System.out.println(indent + id + ": " + ((TextView) v).getText()
                        + (v.isEnabled() && (v.isClickable() || !(v instanceof android.widget.Button || v instanceof EditText)) ? "" : " (disabled)"));
            } else if (v instanceof ImageView) {
                boolean draws = ((ImageView) v).getDrawable() != null || v.getBackground() != null;
                System.out.println(indent + id + ": [" + (draws ? "image" : "no image") + "]");
            } else if (!(v instanceof ViewGroup)) {
                System.out.println(indent + id);
            }
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent);
    }
}
