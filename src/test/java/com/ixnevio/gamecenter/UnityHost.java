/*
 * The start: Unity's part of the game and no more. Robolectric creates MyApplication from the
 * manifest and starts the Unity activity; then the script named by -Dscript is read one call a
 * line and each call is made by reflection, on the main thread, as Unity's AndroidJavaClass /
 * AndroidJavaObject would. The main looper is idled after each line; UnitySendMessage prints each
 * message the game receives. The stand-in server runs and the SDK's test-environment switch is on
 * (plain-http test hosts, answered by the stand-in). Kept out of surefire's default pattern: run it with
 *   mvn -q test -Dtest=UnityHost -Dscript=examples/voip.txt
 *
 * Script lines (# starts a comment):
 *   CLASS getInstance METHOD ARGS...   CLASS.getInstance().METHOD(ARGS)
 *   CLASS new(ARGS) METHOD ARGS...     new CLASS(ARGS).METHOD(ARGS)
 *   CLASS static METHOD ARGS...        CLASS.METHOD(ARGS)
 *   CLASS last METHOD ARGS...          METHOD on the object the last line with CLASS made
 *   wait MILLIS                        let background work and the server answer
 * ARGS: "a string" or a bare word, true/false, numbers, null, @activity, @application.
 */
package com.ixnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.ixnevio.standin.StandInServer;
import com.kwai.common.internal.config.CommonConfigManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private final Map<String, Object> made = new HashMap<>();
    private Activity activity;
    private int failures;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
        CommonConfigManager.setTestEnv(true);
    }

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        activity = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        idle(0);
        for (String line : Files.readAllLines(Paths.get(script))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                call(tokens(line));
            } catch (InvocationTargetException e) {
                failures++;
                System.out.println("ERROR " + e.getCause());
            } catch (Exception e) {
                failures++;
                System.out.println("ERROR " + e);
            }
            idle(0);
        }
        assertEquals("script lines that failed", 0, failures);
    }

    private void call(List<String> t) throws Exception {
        if (t.get(0).equals("wait")) {
            idle(Long.parseLong(t.get(1)));
            return;
        }
        Class<?> cls = Class.forName(t.get(0));
        String how = t.get(1);
        Object target;
        if (how.equals("getInstance")) {
            Method getInstance = cls.getMethod("getInstance");
            getInstance.setAccessible(true);
            target = getInstance.invoke(null);
        } else if (how.equals("static")) {
            target = null;
        } else if (how.equals("last")) {
            target = made.get(t.get(0));
        } else if (how.startsWith("new(") && how.endsWith(")")) {
            String inner = how.substring(4, how.length() - 1);
            List<String> args = inner.isEmpty() ? new ArrayList<>() : tokens(inner.replace(',', ' '));
            target = construct(cls, args);
        } else {
            throw new IllegalArgumentException("unknown call " + how);
        }
        if (target != null) {
            made.put(t.get(0), target);
        }
        if (t.size() > 2) {
            invoke(cls, target, t.get(2), t.subList(3, t.size()));
        }
    }

    private Object construct(Class<?> cls, List<String> args) throws Exception {
        for (Constructor<?> c : cls.getDeclaredConstructors()) {
            Object[] values = convert(c, args);
            if (values != null) {
                c.setAccessible(true);
                return c.newInstance(values);
            }
        }
        throw new NoSuchMethodException(cls.getName() + " constructor with " + args);
    }

    private void invoke(Class<?> cls, Object target, String name, List<String> args) throws Exception {
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name) || (target == null) != Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            Object[] values = convert(m, args);
            if (values != null) {
                // JNI, as Unity calls, doesn't check Java access: a public method of a
                // package-private class is reachable.
                m.setAccessible(true);
                Object result = m.invoke(target, values);
                if (m.getReturnType() != void.class) {
                    System.out.println("= " + result);
                }
                return;
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + " with " + args);
    }

    /** The arguments converted to the parameter types, or null when they don't fit. */
    private Object[] convert(Executable e, List<String> args) {
        Class<?>[] types = e.getParameterTypes();
        if (types.length != args.size()) {
            return null;
        }
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String a = args.get(i);
            Class<?> t = types[i];
            try {
                if (a.equals("null") && !t.isPrimitive()) {
                    values[i] = null;
                } else if (a.equals("@activity") && t.isInstance(activity)) {
                    values[i] = activity;
                } else if (a.equals("@application") && t.isAssignableFrom(Application.class)) {
                    values[i] = RuntimeEnvironment.getApplication();
                } else if (t == String.class) {
                    values[i] = a;
                } else if ((t == boolean.class || t == Boolean.class) && (a.equals("true") || a.equals("false"))) {
                    values[i] = Boolean.parseBoolean(a);
                } else if (t == int.class || t == Integer.class) {
                    values[i] = Integer.parseInt(a);
                } else if (t == long.class || t == Long.class) {
                    values[i] = Long.parseLong(a);
                } else if (t == float.class || t == Float.class) {
                    values[i] = Float.parseFloat(a);
                } else if (t == double.class || t == Double.class) {
                    values[i] = Double.parseDouble(a);
                } else {
                    return null;
                }
            } catch (NumberFormatException x) {
                return null;
            }
        }
        return values;
    }

    private static List<String> tokens(String line) {
        List<String> out = new ArrayList<>();
        Matcher m = TOKEN.matcher(line);
        while (m.find()) {
            out.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return out;
    }

    /** Runs what is due on the main looper, then lets the clock and real time go on for millis. */
    private static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
