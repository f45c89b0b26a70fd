/*
 * The start: the host's part, standing in for a device and for Unity's scripts. It starts the
 * stub server, points cs.api.url / cs.im.url at it, runs the game's or the demo's activity under
 * Robolectric and prints the screen; then reads lines from standard input:
 *   tap <id name or shown text>   type <id name> <text>   touch <id name> <x>   back
 *   pick <file>   network off|on   call <MainActivity method> [args]
 * (<name>#<n> is the n-th shown view of that name or text; $api, $im and $files in call args stand
 * for the stub's urls and the app's files folder, "" for an empty string), printing the screen
 * after each.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnovo.activity.TestMainActivity;
import com.dalnovo.service.WebSocketService;
import com.dradero.tgame.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class Start {

    private final List<Activity> stack = new ArrayList<>();
    private ServiceController<WebSocketService> service;
    private int toasts;
    private StubServer server;
    /** The device's network, kept for "network on"; the last picker started, and its activity. */
    private NetworkInfo network;
    private Intent picker;
    private Activity pickerActivity;

    public static void main(String[] args) throws Exception {
        System.setProperty("start.program", args.length > 0 ? args[0] : "game");
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("! " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        if (System.getProperty("start.program") == null) {
            return;
        }
        // In the sandbox, so that the start can take the server off the network.
        server = StubServer.start(0);
        System.out.println("stub server: " + server.apiUrl() + " (REST), " + server.imUrl() + " (IM)");
        System.setProperty("cs.api.url", server.apiUrl());
        System.setProperty("cs.im.url", server.imUrl());
        boolean demo = "demo".equals(System.getProperty("start.program"));
        Class<? extends Activity> first = demo ? TestMainActivity.class : MainActivity.class;
        stack.add(Robolectric.buildActivity(first).setup().get());
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                act(line);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
        }
    }

    private void act(String line) throws Exception {
        String[] words = line.trim().split(" ", 3);
        Activity top = top();
        if (words[0].equals("back")) {
            top.onBackPressed();
        } else if (words[0].equals("tap")) {
            String what = line.trim().substring(4);
            View view = find(root(), what);
            if (view == null) {
                System.out.println("! nothing shown as " + what);
            } else if (view instanceof Spinner || view.getParent() instanceof Spinner) {
                // Opens the choices, as a touch on a drop-down list does.
                (view instanceof Spinner ? view : (View) view.getParent()).performClick();
            } else if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
            }
        } else if (words[0].equals("type")) {
            View view = find(root(), words[1]);
            ((EditText) view).setText(words.length > 2 ? words[2] : "");
        } else if (words[0].equals("touch")) {
            // A finger down, then up, at x (a fraction of the width), at the middle height.
            View view = find(root(), words[1]);
            float x = Float.parseFloat(words[2]) * view.getWidth();
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
        } else if (words[0].equals("pick")) {
            // The gallery's answer to the last picker: the file, as the activity that asked gets it.
            Uri uri = Uri.fromFile(new File(line.trim().substring(5)).getAbsoluteFile());
            shadowOf(pickerActivity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        } else if (words[0].equals("network")) {
            // The device loses or gets back its network; the server is unreachable meanwhile.
            Application app = RuntimeEnvironment.getApplication();
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
            boolean on = words[1].equals("on");
            if (network == null) {
                network = cm.getActiveNetworkInfo();
            }
            shadowOf(cm).setActiveNetworkInfo(on ? network : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
            server.setOffline(!on);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (words[0].equals("call")) {
            String[] args = line.trim().split(" +");
            for (Method m : MainActivity.class.getMethods()) {
                if (m.getName().equals(args[1]) && m.getParameterCount() == args.length - 2) {
                    Object[] values = new Object[args.length - 2];
                    for (int i = 0; i < values.length; i++) {
                        String arg = args[i + 2].equals("\"\"") ? "" : args[i + 2]
                                .replace("$api", System.getProperty("cs.api.url"))
                                .replace("$im", System.getProperty("cs.im.url"))
                                .replace("$files", stack.get(0).getFilesDir().getAbsolutePath());
                        values[i] = m.getParameterTypes()[i] == boolean.class ? (Object) Boolean.parseBoolean(arg) : arg;
                    }
                    Object result = m.invoke(stack.get(0), values);
                    if (m.getReturnType() != void.class) {
                        System.out.println(args[1] + " = " + result);
                    }
                    return;
                }
            }
            System.out.println("! no such method: " + line);
        } else {
            System.out.println("! unknown line: " + line);
        }
    }

    /**
     * Runs the main looper for a while, as the device would: started activities and services run,
     * background answers arrive. Then prints the screen.
     */
    private void settle() {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(top()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                try {
                    Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    stack.add(Robolectric.buildActivity(cls, intent).setup().get());
                } catch (ClassNotFoundException e) {
                    System.out.println("! cannot start " + intent);
                }
            } else if (intent != null) {
                System.out.println("started: " + intent + (intent.getData() != null ? " " + intent.getData() : ""));
                if (Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
                    picker = intent;
                    pickerActivity = top();
                }
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                boolean created = service == null;
                if (created) {
                    service = Robolectric.buildService(WebSocketService.class).create();
                }
                service.get().onStartCommand(intent, 0, 1);
                if (created) {
                    // The network state a device hands a receiver just registered for it.
                    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                }
                if (shadowOf(service.get()).isStoppedBySelf()) {
                    service.destroy();
                    service = null;
                }
            }
            while (stack.size() > 1 && top().isFinishing()) {
                stack.remove(stack.size() - 1);
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        }
        print();
    }

    private Activity top() {
        return stack.get(stack.size() - 1);
    }

    /**
     * The window on top: a showing popup or dialog, else the top activity.
     */
    private View root() {
        PopupWindow popup = RuntimeEnvironment.getApplication() == null ? null
                : shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup.getContentView();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    private void print() {
        System.out.println("== " + top().getClass().getSimpleName() + (top().isFinishing() ? " (finished)" : ""));
        View root = root();
        if (root != top().getWindow().getDecorView()) {
            texts(top().getWindow().getDecorView(), "");
            System.out.println("-- on top:");
        }
        texts(root, "");
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Prints each shown text, with the view's id name where it has one.
     */
    private void texts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            String name = name(view);
            if (text.length() > 0 || view instanceof EditText) {
                System.out.println(indent + (name == null ? "" : name + ": ") + text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), indent);
            }
        }
    }

    /**
     * The shown view of that id name or text; with "#n" at the end, the n-th of them (from 1).
     */
    private View find(View root, String what) {
        int n = 1;
        if (what.matches(".*#[0-9]+")) {
            n = Integer.parseInt(what.substring(what.lastIndexOf('#') + 1));
            what = what.substring(0, what.lastIndexOf('#'));
        }
        List<View> found = new ArrayList<>();
        find(root, what, found);
        return n >= 1 && n <= found.size() ? found.get(n - 1) : null;
    }

    private void find(View view, String what, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (what.equals(name(view)) || view instanceof TextView && what.equals(((TextView) view).getText().toString())) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), what, found);
            }
        }
    }

    private static String name(View view) {
        try {
            return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
