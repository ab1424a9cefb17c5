package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone's part, under Robolectric: starts the activities the app starts (with their extras),
 * returns results to callers, resumes the one below when one finishes, grants the permissions the
 * app asks for, answers picture picks and captures with a file, switches the network off and on,
 * and runs the main looper while real time passes. Used by the app shell and by the tests.
 */
public class Phone {
    /** An activity on the back stack, with the request code it was started for (-1: none). */
    static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        final Intent intent;
        /** false while below another one started at the same time: created when it comes to the front. */
        boolean created = true;

        Entry(ActivityController<? extends Activity> controller, int requestCode, Intent intent) {
            this.controller = controller;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Entry> stack = new ArrayList<>();
    /** Intents that no activity of the app answers (browser, share, gallery, camera). */
    public final List<ShadowActivity.IntentForResult> outside = new ArrayList<>();
    public final List<String> log = new ArrayList<>();
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
    private final NetworkInfo network;
    private Toast lastToast;
    /** An app outside, started for a result by the screen below it, that is in front until back or a tap. */
    private ShadowActivity.IntentForResult away;
    private Activity awayFrom;
    private long realLast = System.nanoTime();

    public Phone() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        network = cm.getActiveNetworkInfo();
        // a phone's package has a signing certificate; the splash hashes it
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1})};
        // the store app's billing service, which the stores bind to
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                com.android.vending.billing.StandInBillingService.binder());
        // the app's own task is the one in front (the table asks before it notifies a turn)
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, Activity.class.getName());
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
        // frames follow the clock the phone advances: an endless animation (a turn ring) would
        // otherwise move the clock on by itself and hold the looper for as long as it runs
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // a phone keeps its own ANDROID_ID, so a guest who logs in again is known by it
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID,
                Long.toHexString(new java.util.Random().nextLong()));
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Launches an activity of the app as the launcher or another app would. */
    public Activity launch(Class<? extends Activity> type) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, type.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(intent, -1, true);
        settle();
        return top();
    }

    private void start(Intent intent, int requestCode, boolean create) {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || "singleTask".equals(launchMode(component))) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().getClass() == type) {
                    while (stack.size() > i + 1) {
                        destroy(stack.remove(stack.size() - 1));
                    }
                    Entry same = stack.get(i);
                    same.controller.newIntent(intent);
                    same.controller.restart().start().resume();
                    return;
                }
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        Entry entry = new Entry(controller, requestCode, intent);
        entry.created = create;
        Entry shown = null;
        for (Entry e : stack) {
            shown = e.created ? e : shown;
        }
        Activity below = shown == null ? null : shown.controller.get();
        if (create && below != null) {
            shown.controller.pause();
        }
        stack.add(entry);
        if (create) {
            controller.setup();
        }
        if (create && below != null && !below.isFinishing()) {
            shown.controller.stop();
        }
        log.add("opened " + type.getSimpleName());
    }

    private String launchMode(ComponentName component) {
        try {
            int mode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
            return mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK ? "singleTask" : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private void destroy(Entry entry) {
        if (!entry.created) {
            return;
        }
        try {
            entry.controller.pause().stop().destroy();
        } catch (RuntimeException e) {
            log.add("error closing " + entry.controller.get().getClass().getSimpleName() + ": " + e);
        }
    }

    /** Runs the main looper up to now (real time) and does what the app asked of the phone. */
    public void pump() {
        long realNow = System.nanoTime();
        long elapsed = Math.max(1, (realNow - realLast) / 1_000_000L);
        realLast = realNow;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
        for (int guard = 0; guard < 20 && handleRequests(); guard++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            log.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** One round of the phone's part; true when something changed. */
    private boolean handleRequests() {
        boolean changed = false;
        // Robolectric hands them out last first; the phone starts them in order, and creates only
        // the last of the app's own (the ones below it come to life when they reach the front).
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            started.add(0, next);
        }
        for (int k = 0; k < started.size(); k++) {
            next = started.get(k);
            Intent intent = next.intent;
            if (intent.getComponent() == null) {
                String pkg = intent.getPackage();
                intent.setPackage(app.getPackageName());
                android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                intent.setPackage(pkg);
                if (info != null && info.activityInfo != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                    intent.setClassName(app, info.activityInfo.name);
                }
            }
            if (ownActivity(intent)) {
                start(intent, next.requestCode, k == started.size() - 1 || !ownActivity(started.get(k + 1).intent));
            } else {
                outside.add(next);
                if (next.requestCode >= 0 && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                    away = next;
                    awayFrom = top();
                }
                if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                    log.add("outside the app: " + describe(intent));
                }
            }
            changed = true;
        }
        for (Entry entry : new ArrayList<>(stack)) {
            Activity activity = entry.controller.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && !answered.contains(request)) {
                answered.add(request);
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                log.add("granted " + String.join(", ", request.requestedPermissions));
                changed = true;
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                if (!activity.isDestroyed()) {
                    destroy(entry);
                }
                log.add("closed " + activity.getClass().getSimpleName());
                if (wasTop && !stack.isEmpty()) {
                    Activity caller = top();
                    Entry front = stack.get(stack.size() - 1);
                    boolean fresh = !front.created;
                    if (fresh) {
                        front.created = true;
                        front.controller.setup();
                    }
                    if (entry.requestCode >= 0) {
                        ShadowActivity shadow = shadowOf(activity);
                        shadowOf(caller).receiveResult(entry.intent, shadow.getResultCode(), shadow.getResultIntent());
                    }
                    if (!fresh) {
                        front.controller.restart().start().resume();
                    }
                }
                changed = true;
            }
        }
        return changed;
    }

    private boolean ownActivity(Intent intent) {
        return intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName());
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                text.append(' ').append(key).append('=').append(value instanceof Intent ? describe((Intent) value) : value);
            }
        }
        return text.toString();
    }

    /** Runs the phone for about half a second of real time. */
    public void settle() {
        idle(500);
    }

    public void idle(long millis) {
        long end = System.nanoTime() + millis * 1_000_000L;
        do {
            pump();
            sleep(10);
        } while (System.nanoTime() < end);
    }

    /** Runs the phone until the condition holds; false when the time ran out. */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.nanoTime() + millis * 1_000_000L;
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.nanoTime() > end) {
                return false;
            }
            sleep(10);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // a dialog shows over its own screen only; one of a closed screen went with it
            android.content.Context owner = dialog.getContext();
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && (!(owner instanceof Activity) || owner == top())) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** The visible views with this id name, the top dialog's first, then the activity's. */
    public List<View> find(String idName) {
        List<View> found = new ArrayList<>();
        List<Dialog> dialogs = dialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            collect(dialogs.get(i).getWindow().getDecorView(), idName, found);
        }
        if (top() != null) {
            collect(top().getWindow().getDecorView(), idName, found);
        }
        return found;
    }

    private void collect(View view, String idName, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (idName.equals(idName(view))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), idName, found);
            }
        }
    }

    /** "name" or "name#n": the n-th visible match, counted from 0. */
    public View view(String idAndIndex) {
        String[] parts = idAndIndex.split("#");
        List<View> found = find(parts[0]);
        int index = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        if (index >= found.size()) {
            throw new IllegalArgumentException(top() == null ? "the app is closed (restart opens it)"
                    : "no view " + idAndIndex + " on the screen");
        }
        return found.get(index);
    }

    public static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() == 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Taps a view as a finger would: pressed, released, clicked if it takes clicks. */
    public void tap(String idAndIndex) {
        away = null;
        View view = view(idAndIndex);
        // a touch that the view does not take goes to the first one around it that does
        while (view.isEnabled() && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (!view.isEnabled()) {
            log.add(idAndIndex + " is disabled");
        } else if (!view.performClick()) {
            log.add(idAndIndex + " does nothing when tapped");
        }
        settle();
    }

    public void type(String idAndIndex, String text) {
        ((TextView) view(idAndIndex)).setText(text);
        settle();
    }

    /** Drags a finger over the whole view, row by row, as scratching does. */
    public void rub(String idAndIndex) {
        View view = view(idAndIndex);
        long time = SystemClock.uptimeMillis();
        int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int y = 0; y <= h; y += Math.max(1, h / 20)) {
            for (int x = 0; x <= w; x += Math.max(1, w / 10)) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, w, h, 0));
        settle();
    }

    /** Slides a finger along the view (a seek bar) from its start to this fraction of its width. */
    public void slide(String idAndIndex, double fraction) {
        View view = view(idAndIndex);
        long time = SystemClock.uptimeMillis();
        float x = (float) (view.getWidth() * fraction), y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    public void back() {
        if (away != null && awayFrom == top()) {
            // back from the app outside: its caller gets "cancelled", as from a real app
            shadowOf(awayFrom).receiveResult(away.intent, Activity.RESULT_CANCELED, null);
            log.add("back from outside the app");
            away = null;
            settle();
            return;
        }
        List<Dialog> dialogs = dialogs();
        if (!dialogs.isEmpty()) {
            dialogs.get(dialogs.size() - 1).onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
    }

    /** The network as the app sees it (the connectivity service). */
    public void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
        log.add("network " + (on ? "on" : "off"));
    }

    /** Answers the last picture pick or camera capture with this image file. */
    public void pick(File image) throws Exception {
        for (int i = outside.size() - 1; i >= 0; i--) {
            ShadowActivity.IntentForResult request = outside.get(i);
            String action = String.valueOf(request.intent.getAction());
            Intent target = Intent.ACTION_CHOOSER.equals(action) ? request.intent.getParcelableExtra(Intent.EXTRA_INTENT) : request.intent;
            String targetAction = target == null ? "" : String.valueOf(target.getAction());
            if (request.requestCode < 0 || top() == null) {
                continue;
            }
            Intent result = new Intent();
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(targetAction)) {
                Uri output = target.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (output != null) {
                    // straight from the app's provider: closing the resolver's stream needs java.io open to reflection
                    android.content.ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(output);
                    android.os.ParcelFileDescriptor fd = client.getLocalContentProvider().openFile(output, "w");
                    try (OutputStream out = new FileOutputStream(fd.getFileDescriptor())) {
                        out.write(Files.readAllBytes(image.toPath()));
                    }
                }
            } else if (!Intent.ACTION_PICK.equals(targetAction) && !Intent.ACTION_GET_CONTENT.equals(targetAction)) {
                continue;
            }
            result.setData(Uri.fromFile(image));
            outside.remove(i);
            away = null;
            shadowOf(top()).receiveResult(request.intent, Activity.RESULT_OK, result);
            log.add("answered " + targetAction + " with " + image);
            settle();
            return;
        }
        throw new IllegalStateException("no picture was asked for");
    }

    /** The app closed and launched again: activities and the process's state go, stored data stays. */
    public void restart(Class<? extends Activity> launcher) throws Exception {
        closeAll();
        log.add("app restarted");
        launch(launcher);
    }

    /** Closes every activity and ends the app's process state (its socket and singletons). */
    public void closeAll() throws Exception {
        while (!stack.isEmpty()) {
            destroy(stack.remove(stack.size() - 1));
        }
        for (Dialog dialog : dialogs()) {
            dialog.dismiss();
        }
        endProcess();
    }

    /** What a process's end clears: the socket, the singletons and the screens' static handlers. */
    public static void endProcess() throws Exception {
        Class<?> connection = Class.forName("com.belbenex.multiplayer.game.Webservices.Connection");
        Object current = fieldOf(connection, null, "connection");
        if (current != null) {
            // an ended process hears nothing of its socket's end (no "Reconnecting..." on the next screens)
            connection.getMethod("setHandler", android.os.Handler.class).invoke(current, (Object) null);
            if (fieldOf(connection, current, "socket") != null) {
                connection.getMethod("disconnectSocket").invoke(current);
            }
            for (String name : new String[] {"heartbeatTimer", "maintenanceTimer"}) {
                java.util.Timer timer = (java.util.Timer) fieldOf(connection, current, name);
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
        String[] singletons = {"Webservices.Connection", "Constant.Events", "Constant.AppData"};
        for (String name : singletons) {
            Class<?> type = Class.forName("com.belbenex.multiplayer.game." + name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        String[] screens = {"Activity_GameScreen", "Activity_PlayNow", "ChallengePopup", "AnderBaharActivity", "AnderBaharPlaying"};
        for (String name : screens) {
            Field handler = Class.forName("com.belbenex.multiplayer.game.Activities." + name).getDeclaredField("handler");
            handler.set(null, null);
        }
    }

    /** A field's value (a static one for a null instance), private or not. */
    private static Object fieldOf(Class<?> type, Object instance, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(instance);
    }

    /** Draws the top activity and its dialogs into a PNG file. */
    public File shot(File file) throws Exception {
        if (top() == null) {
            throw new IllegalStateException("the app is closed (restart opens it)");
        }
        View decor = top().getWindow().getDecorView();
        int w = Math.max(1, decor.getWidth()), h = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : dialogs()) {
            View view = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((w - view.getWidth()) / 2f, (h - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The screen as text: the activity, open dialogs, each visible view with an id or a text. */
    public String screen() {
        StringBuilder text = new StringBuilder();
        if (top() == null) {
            return "(no activity)\n";
        }
        text.append("== ").append(top().getClass().getSimpleName()).append('\n');
        List<String> seen = new ArrayList<>();
        List<Dialog> dialogs = dialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            text.append("-- dialog\n");
            describe(dialogs.get(i).getWindow().getDecorView(), text, seen, "  ");
        }
        if (!dialogs.isEmpty()) {
            text.append("-- under the dialogs\n");
        }
        describe(top().getWindow().getDecorView(), text, seen, "");
        return text.toString();
    }

    private void describe(View view, StringBuilder text, List<String> seen, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        if (id != null && !view.isClickable() && !(view instanceof TextView) && !(view instanceof android.widget.ImageView)) {
            id = null;
        }
        String words = view instanceof TextView ? ((TextView) view).getText().toString().replace('\n', ' ') : "";
        if (id == null && !words.isEmpty()) {
            text.append(indent).append('"').append(words).append("\"\n");
        } else if (id != null) {
            String name = id;
            int count = 0;
            for (String before : seen) {
                if (before.equals(name)) {
                    count++;
                }
            }
            seen.add(name);
            text.append(indent).append(count > 0 ? name + "#" + count : name)
                    .append(" [").append(view.getClass().getSimpleName()).append(']');
            if (!words.isEmpty()) {
                text.append(" \"").append(words).append('"');
            }
            if (view instanceof CompoundButton) {
                text.append(((CompoundButton) view).isChecked() ? " (on)" : " (off)");
            }
            if (!view.isEnabled()) {
                text.append(" (disabled)");
            }
            text.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), text, seen, indent);
            }
        }
    }

    /** What happened since the last call (activities opened and closed, toasts, intents). */
    public List<String> drainLog() {
        List<String> lines = new ArrayList<>(log);
        log.clear();
        return lines;
    }
}
