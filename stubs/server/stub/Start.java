/*
 * The start: the host's part, standing in for a device and for Unity's scripts. It starts the
 * stub server, points cs.api.url / cs.im.url at it, runs the game's or the demo's activity under
 * Robolectric and prints the screen; then reads lines from standard input:
 *   tap <id name or shown text>   type <id name> <text>   back   call <MainActivity method> [args]
 * ($api and $im in call args stand for the stub's urls), printing the screen after each.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Start {

    private final List<Activity> stack = new ArrayList<>();
    private ServiceController<WebSocketService> service;
    private int toasts;

    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(0);
        System.out.println("stub server: " + server.apiUrl() + " (REST), " + server.imUrl() + " (IM)");
        System.setProperty("cs.api.url", server.apiUrl());
        System.setProperty("cs.im.url", server.imUrl());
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
        } else if (words[0].equals("call")) {
            String[] args = line.trim().split(" +");
            for (Method m : MainActivity.class.getMethods()) {
                if (m.getName().equals(args[1]) && m.getParameterCount() == args.length - 2) {
                    Object[] values = new Object[args.length - 2];
                    for (int i = 0; i < values.length; i++) {
                        String arg = args[i + 2].replace("$api", System.getProperty("cs.api.url"))
                                .replace("$im", System.getProperty("cs.im.url"));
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
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (service == null) {
                    service = Robolectric.buildService(WebSocketService.class).create();
                }
                service.get().onStartCommand(intent, 0, 1);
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

    private View find(View view, String what) {
        if (!view.isShown()) {
            return null;
        }
        if (what.equals(name(view)) || view instanceof TextView && what.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String name(View view) {
        try {
            return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
