/*
 * Stand-in for the Android device around the app, for Robolectric runs (the launcher and the tests):
 * it plays the system's part that Robolectric leaves out. Not part of the app.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's activity manager as the app sees it: it starts the manifest's launcher activity,
 * then follows what the app does. Activities that the app starts are created and resumed over the
 * one in front (CLEAR_TASK, CLEAR_TOP and single-top as Android handles them), a finished activity
 * hands its result back to the one that asked for it, and services are started and stopped.
 * Intents for other apps (browser, mail, camera) are only written down, in {@link #outside()}.
 * Time moves on while it settles, so delayed work runs.
 */
public final class Host {

    private static final long STEP_MS = 100;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Task> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final List<Intent> outside = new ArrayList<>();

    /** An activity of the task, with what started it. */
    private static final class Task {
        final ActivityController<? extends Activity> controller;
        /** as the app started it: its result goes back under that intent */
        final Intent intent;
        final Activity caller;
        final int requestCode;
        boolean stopped;

        Task(ActivityController<? extends Activity> controller, Intent intent, Activity caller, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /**
     * A device has an id of its own (a test may set another before the start), and it sets up the
     * content providers of the app's manifest for the app's process, which Robolectric leaves out.
     */
    @SuppressWarnings("unchecked")
    private Host() {
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "host-device-0001");
        }
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app from its launcher icon, as the home screen does. */
    public static Host launch() {
        Host host = new Host();
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        host.start(launch, null, -1);
        return host;
    }

    /** The device with the app on it, not running yet: what the app starts from now on runs. */
    public static Host device() {
        return new Host();
    }

    /** Starts one of the app's activities with the intent, as another app or the system would. */
    public static Host start(Intent intent) {
        Host host = new Host();
        host.start(intent, null, -1);
        return host;
    }

    /** The activity in front. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top)) {
            throw new AssertionError("In front: " + (top == null ? "nothing" : top.getClass().getName())
                    + ", not " + type.getName() + "\n" + describe());
        }
        return (T) top;
    }

    /** Intents that left the app, oldest first. */
    public List<Intent> outside() {
        return outside;
    }

    /** The app's services that run now, by class name. */
    public Map<String, ServiceController<? extends Service>> services() {
        return services;
    }

    /**
     * Lets the app run until nothing changes on the screen for quietMs of real time, or at most
     * maxMs; the device's clock moves on by STEP_MS each round.
     */
    public Host settle(long quietMs, long maxMs) {
        long start = System.currentTimeMillis();
        long quietSince = start;
        String last = null;
        while (System.currentTimeMillis() - start < maxMs) {
            idle();
            boolean changed = follow();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            idle();
            changed |= follow();
            frame();
            String now = describe();
            if (changed || !now.equals(last)) {
                last = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= quietMs) {
                break;
            }
        }
        return this;
    }

    /** Settles for the usual times: one second without a change, at most 30 seconds. */
    public Host settle() {
        return settle(quietMs, maxMs);
    }

    private long quietMs = 1000;
    private long maxMs = 30000;

    /**
     * Sets the times that settle() and the taps wait for: a screen with a running clock changes
     * every second and never stays still for long.
     */
    public Host patience(long quietMs, long maxMs) {
        this.quietMs = quietMs;
        this.maxMs = maxMs;
        return this;
    }

    /** Presses the device's back button. */
    public Host back() {
        top().onBackPressed();
        return settle();
    }

    /** Presses the device's home button: the app goes to the background. */
    public Host pressHome() {
        Task top = stack.get(stack.size() - 1);
        top.controller.windowFocusChanged(false).pause().stop();
        top.stopped = true;
        return settle();
    }

    /** Opens the app again from the list of recent apps, after pressHome. */
    public Host reopen() {
        Task top = stack.get(stack.size() - 1);
        top.controller.restart().resume().topActivityResumed(true).windowFocusChanged(true);
        top.stopped = false;
        return settle();
    }

    /** Taps the view with that id, in the dialog in front if it has one, else in the activity. */
    public Host tap(int id) {
        View view = find(id);
        if (!view.isShown() || !view.isEnabled()) {
            throw new AssertionError("Not shown or not enabled: " + view + "\n" + describe());
        }
        view.performClick();
        return settle();
    }

    /** Taps the view on screen that shows the text, in the dialog in front if it has one. */
    public Host tap(String text) {
        View view = findText(text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on screen\n" + describe());
        }
        // the text may sit in a row that takes the tap
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                // a list's row: the list takes the tap as the click of its item
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return settle();
            }
            view = (View) view.getParent();
        }
        view.performClick();
        return settle();
    }

    /**
     * Touches the middle of the view with that id with one finger, taps times in a row (2: a double
     * tap), as the touch screen reports it to the window that shows the view.
     */
    public Host touch(int id, int taps) {
        View view = find(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < taps; i++, time += 100) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
        }
        return settle();
    }

    /** Types the text into the field with that id, as the keyboard does. */
    public Host type(int id, String text) {
        TextView field = (TextView) find(id);
        field.requestFocus();
        field.setText(text);
        return this;
    }

    /** The view with that id, in the dialog in front if it has one, else in the activity in front. */
    @SuppressWarnings("unchecked")
    public <V extends View> V find(int id) {
        Dialog dialog = dialog();
        View view = dialog == null ? null : dialog.getWindow().getDecorView().findViewById(id);
        if (view == null) {
            view = top().findViewById(id);
        }
        if (view == null) {
            throw new AssertionError("No view " + app.getResources().getResourceName(id) + " on screen\n" + describe());
        }
        return (V) view;
    }

    private View findText(String text) {
        Dialog dialog = dialog();
        View root = dialog == null ? top().getWindow().getDecorView() : dialog.getWindow().getDecorView();
        return findText(root, text);
    }

    private static View findText(View view, String text) {
        if (!onScreen(view)) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Draws a frame of the screen, as the device's renderer does: scrolling views move on to where
     * their scroll has got to while they draw.
     */
    private void frame() {
        if (top() == null) {
            return;
        }
        List<View> windows = new ArrayList<>();
        windows.add(top().getWindow().getDecorView());
        for (Dialog dialog : dialogs()) {
            windows.add(dialog.getWindow().getDecorView());
        }
        for (View window : windows) {
            if (window.getWidth() > 0 && window.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                window.draw(new Canvas(bitmap));
                bitmap.recycle();
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Carries out what the app asked for since the last call; true when anything happened. */
    private boolean follow() {
        boolean changed = false;
        // every start of the app is listed twice, newest first: plainly, and with its request code
        // (-1 without one) in a list that only an activity's shadow reads
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, next);
        }
        Map<Intent, Integer> requestCodes = new IdentityHashMap<>();
        if (top() != null) {
            for (ShadowActivity.IntentForResult next; (next = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                requestCodes.put(next.intent, next.requestCode);
            }
        }
        for (Intent next : started) {
            start(next, top(), requestCodes.getOrDefault(next, -1));
            changed = true;
        }
        changed |= finishFinished();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            startService(intent);
            changed = true;
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(className(intent));
            if (service != null) {
                service.destroy();
                changed = true;
            }
        }
        return changed;
    }

    private void start(Intent intent, Activity caller, int requestCode) {
        ActivityInfo info = ownActivity(intent);
        if (info == null) {
            outside.add(intent);
            System.out.println("[host] leaves the app: " + intent);
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                remove(stack.size() - 1, false);
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int index = indexOf(info.name);
            if (index >= 0) {
                while (stack.size() > index + 1) {
                    remove(stack.size() - 1, false);
                }
            }
        }
        Task top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        if (top != null && top.controller.get().getClass().getName().equals(info.name)
                && (singleTop || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
            top.controller.windowFocusChanged(false).pause();
            top.controller.newIntent(intent);
            top.controller.resume().windowFocusChanged(true);
            return;
        }
        if (top != null && !top.stopped) {
            top.controller.windowFocusChanged(false).pause();
        }
        Intent own = new Intent(intent).setComponent(new ComponentName(app, info.name));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(info.name), own).setup();
        if (ShadowChoreographer.isPaused()) {
            // frames wait for their time: the first one draws the window before it takes the focus
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        }
        controller.windowFocusChanged(true);
        stack.add(new Task(controller, intent, caller, requestCode));
        if (top != null && !top.stopped && !top.controller.get().isFinishing() && !translucent(controller.get())) {
            top.controller.stop();
            top.stopped = true;
        }
    }

    /** An activity whose window lets the one below show through: that one stays started. */
    private static boolean translucent(Activity activity) {
        TypedArray style = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        try {
            return style.getBoolean(0, false);
        } finally {
            style.recycle();
        }
    }

    private boolean finishFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().isFinishing()) {
                remove(i, true);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Ends the activity at index; the one below comes to the front again when resume is set, unless
     * it is finishing itself: a device never resumes a finishing activity.
     */
    private void remove(int index, boolean resume) {
        Task task = stack.remove(index);
        Activity activity = task.controller.get();
        if (!activity.isFinishing()) {
            activity.finish();
        }
        if (!task.stopped) {
            task.controller.pause().stop();
        }
        task.controller.destroy();
        if (task.requestCode >= 0 && task.caller != null && !task.caller.isDestroyed()) {
            ShadowActivity finished = shadowOf(activity);
            shadowOf(task.caller).receiveResult(task.intent, finished.getResultCode(), finished.getResultIntent());
        }
        if (resume && index == stack.size() && !stack.isEmpty()
                && !stack.get(stack.size() - 1).controller.get().isFinishing()) {
            Task below = stack.get(stack.size() - 1);
            if (below.stopped) {
                below.controller.restart();
                below.stopped = false;
            }
            below.controller.resume().topActivityResumed(true).windowFocusChanged(true);
        }
    }

    private void startService(Intent intent) {
        String name = className(intent);
        if (name == null || !name.startsWith(app.getPackageName())) {
            return;
        }
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            service = Robolectric.buildService(serviceClass(name), intent).create();
            services.put(name, service);
        }
        service.withIntent(intent).startCommand(0, services.size());
    }

    private ActivityInfo ownActivity(Intent intent) {
        android.content.pm.ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        if (resolved == null || resolved.activityInfo == null
                || !app.getPackageName().equals(resolved.activityInfo.packageName)) {
            return null;
        }
        return resolved.activityInfo;
    }

    private int indexOf(String className) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().getClass().getName().equals(className)) {
                return i;
            }
        }
        return -1;
    }

    private static String className(Intent intent) {
        return intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // What the screen shows
    // ---------------------------------------------------------------------------------------

    /** The dialogs that show now, oldest first. */
    public static List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** The dialog in front, or null. */
    public static Dialog dialog() {
        List<Dialog> shown = dialogs();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** The texts of the dialog in front; none without one. */
    public List<String> dialogTexts() {
        Dialog dialog = dialog();
        return dialog == null ? new ArrayList<>() : dialogTexts(dialog);
    }

    /** The first fragment of that class in the activity in front, shown or not. */
    public <F extends Fragment> F find(Class<F> type) {
        F found = find(((FragmentActivity) top()).getSupportFragmentManager(), type);
        if (found == null) {
            throw new AssertionError("No " + type.getName() + "\n" + describe());
        }
        return found;
    }

    private static <F extends Fragment> F find(FragmentManager manager, Class<F> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            F child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The fragments on screen, each with the texts it shows itself. */
    public Map<Fragment, List<String>> fragmentsOnScreen() {
        Map<Fragment, List<String>> texts = new LinkedHashMap<>();
        Activity top = top();
        if (top instanceof FragmentActivity) {
            Map<View, Fragment> roots = new IdentityHashMap<>();
            collect(((FragmentActivity) top).getSupportFragmentManager(), roots);
            // in the order of their views; a fragment's equals is its identity
            texts(top.getWindow().getDecorView(), null, roots, texts, new ArrayList<>());
        }
        return texts;
    }

    /** The texts that the activity in front shows, in the order of its views. */
    public List<String> texts() {
        List<String> all = new ArrayList<>();
        if (top() != null) {
            texts(top().getWindow().getDecorView(), null, new IdentityHashMap<>(), new IdentityHashMap<>(), all);
        }
        return all;
    }

    private static void collect(FragmentManager manager, Map<View, Fragment> roots) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null && onScreen(fragment.getView())) {
                roots.put(fragment.getView(), fragment);
                collect(fragment.getChildFragmentManager(), roots);
            }
        }
    }

    private static void texts(View view, Fragment owner, Map<View, Fragment> roots,
                              Map<Fragment, List<String>> byFragment, List<String> all) {
        if (!onScreen(view)) {
            return;
        }
        Fragment fragment = roots.get(view);
        if (fragment != null) {
            owner = fragment;
            byFragment.putIfAbsent(owner, new ArrayList<>());
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                String shown = text.toString().trim().replaceAll("\\s+", " ");
                all.add(shown);
                if (owner != null) {
                    byFragment.get(owner).add(shown);
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), owner, roots, byFragment, all);
            }
        }
    }

    private static boolean onScreen(View view) {
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static List<String> dialogTexts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        texts(dialog.getWindow().getDecorView(), null, new IdentityHashMap<>(), new IdentityHashMap<>(), texts);
        return texts;
    }

    /** The activity in front, its fragments and their texts, the dialog in front and the last toast. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        out.append("Activity: ").append(top == null ? "none" : top.getClass().getName()).append('\n');
        if (top == null) {
            return out.toString();
        }
        Map<Fragment, List<String>> fragments = fragmentsOnScreen();
        List<String> own = texts();
        for (List<String> texts : fragments.values()) {
            for (String text : texts) {
                own.remove(text);
            }
        }
        if (!own.isEmpty()) {
            out.append("  texts: ").append(String.join(" | ", own)).append('\n');
        }
        for (Map.Entry<Fragment, List<String>> entry : fragments.entrySet()) {
            out.append("  ").append(depth(entry.getKey())).append("Fragment: ")
                    .append(entry.getKey().getClass().getName()).append('\n');
            if (!entry.getValue().isEmpty()) {
                out.append("  ").append(depth(entry.getKey())).append("  texts: ")
                        .append(String.join(" | ", entry.getValue())).append('\n');
            }
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("Dialog: ").append(String.join(" | ", dialogTexts(dialog))).append('\n');
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            out.append("Last toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static String depth(Fragment fragment) {
        StringBuilder indent = new StringBuilder();
        for (Fragment parent = fragment.getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            indent.append("  ");
        }
        return indent.toString();
    }

    /**
     * Writes the screen as a PNG: the activity in front and the dialog in front over it. It needs
     * Robolectric's native graphics.
     */
    public void screenshot(File file) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate(Math.max(0, (decor.getWidth() - window.getWidth()) / 2f),
                    Math.max(0, (decor.getHeight() - window.getHeight()) / 2f));
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (OutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
