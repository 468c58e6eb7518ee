/*
 * Stand-in for the Android launcher and the game's native side, under Robolectric. It plays the host's
 * part and no more: it sets up Picasso's provider, launches the splash (which opens AppActivity), then
 * reads commands from the file named by -Dhost.commands (stubs/commands/README.md lists them) and prints what each command returns or
 * starts (activities, intents, the top window's texts) and the app's log. stubs/run starts it.
 */
package com.fenvabex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.fenvabex.componentpromointer.imp.PromoInter;
import com.fenvabex.jni.ChartboostLevel;
import com.fenvabex.jni.JNIAdHandler;
import com.fenvabex.libmoregame.imp.MoreGame;
import com.fenvabex.libmoregame.imp.MoreGamePop;
import com.fenvabex.libraryvivounit.VivoNativeSplashActivity;
import com.fenvabex.libraryvivounit.WJUtilsVivoNative;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wj.utils.WJUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w760dp-h360dp-land-xhdpi", instrumentedPackages = {"com.fenvabex.libraryvivounit",
        "com.fenvabex.componentpromointer", "com.fenvabex.libmoregame", "wj.utils"})
public class Host {

    /**
     * The platform's own log tags, left out of what is printed.
     */
    private static final List<String> PLATFORM_TAGS = Arrays.asList("LifecycleMonitor", "SystemFonts",
            "OverlayConfig", "WindowOnBackDispatcher");

    private Application app;
    /**
     * The task's activities, the current one last.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private PromoInter promoInter;
    private int logIndex;
    private String lastWindow = "";

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        String file = System.getProperty("host.commands");
        List<String> lines = file == null ? Arrays.asList("launch") : Files.readAllLines(Paths.get(file));
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            System.out.println("> " + line);
            String[] w = line.split("\\s+", 3);
            try {
                String answer = run(w);
                if (answer != null)
                    System.out.println("  = " + answer);
            } catch (Exception e) {
                System.out.println("  ! " + e);
            }
            report();
        }
    }

    private String run(String[] w) throws Exception {
        String arg = w.length > 1 ? w[1] : null;
        String rest = w.length > 2 ? w[2] : null;
        switch (w[0]) {
            case "launch":
                Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                if ("front".equals(arg))
                    launch.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                // The launcher intent names no component; the host builds VivoNativeSplashActivity
                // with it directly, where Android would resolve the launcher activity from the
                // manifest.
                activities.add(Robolectric.buildActivity(VivoNativeSplashActivity.class, launch).setup());
                return null;
            case "orientation":
                RuntimeEnvironment.setQualifiers("land".equals(arg) ? "+land" : "+port");
                current().get().setRequestedOrientation("land".equals(arg)
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return null;
            case "message":
                WJUtils.sendMessage(Integer.parseInt(arg), rest);
                return null;
            case "query":
                return WJUtils.getRetStringMessage(Integer.parseInt(arg), rest);
            case "chartboost":
                ((JNIAdHandler) WJUtils.getInstance()).showChartboost(ChartboostLevel.valueOf(arg));
                return null;
            case "cooldown-rewarded":
                ((WJUtilsVivoNative) WJUtils.getInstance()).setCooldownIncludeRewarded(Boolean.parseBoolean(arg));
                return null;
            case "promo":
                return promo(arg);
            case "moregame":
                return moreGame(arg, rest);
            case "install":
            case "remove":
                if ("install".equals(w[0])) {
                    PackageInfo info = new PackageInfo();
                    info.packageName = arg;
                    info.applicationInfo = new ApplicationInfo();
                    info.applicationInfo.packageName = arg;
                    shadowOf(app.getPackageManager()).installPackage(info);
                } else {
                    shadowOf(app.getPackageManager()).removePackage(arg);
                }
                // On Android the system sends ACTION_PACKAGE_ADDED or ACTION_PACKAGE_REMOVED when
                // a package changes; here the host sends it itself after changing the package
                // list.
                app.sendBroadcast(new Intent("install".equals(w[0]) ? Intent.ACTION_PACKAGE_ADDED
                        : Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + arg)));
                return null;
            case "pause":
                current().pause();
                return null;
            case "resume":
                current().resume();
                return null;
            case "back":
                View top = topWindow();
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return null;
            case "tap":
                List<View> found = new ArrayList<>();
                find(topWindow(), arg, found);
                int n = rest == null ? 1 : Integer.parseInt(rest);
                if (found.size() < n)
                    return "no view " + arg + " (" + n + ") in the top window";
                // A tap lands on the nearest clickable view that holds the one named, as a touch would.
                View target = found.get(n - 1);
                while (!target.isClickable() && target.getParent() instanceof View)
                    target = (View) target.getParent();
                return "clicked: " + target.performClick();
            case "wait":
                long end = System.nanoTime() + (arg == null ? 1500 : Long.parseLong(arg)) * 1000000L;
                while (System.nanoTime() < end) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    Thread.sleep(20);
                }
                return null;
            case "advance":
                ShadowSystemClock.advanceBy(Duration.ofSeconds(Long.parseLong(arg)));
                return null;
            case "png":
                View root = topWindow();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(arg)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                return new File(arg).getAbsolutePath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight();
            default:
                return "unknown command";
        }
    }

    /**
     * The game's calls into PromoInter, on the game's activity.
     */
    private String promo(String call) {
        switch (call) {
            case "create":
                promoInter = new PromoInter(current().get());
                promoInter.setPromoInterListener(new PromoInter.IPromoInterListener() {
                    public void onSuccess() { System.out.println("  promo listener: onSuccess"); }
                    public void onFailed() { System.out.println("  promo listener: onFailed"); }
                    public void onShow() { System.out.println("  promo listener: onShow"); }
                    public void onClick() { System.out.println("  promo listener: onClick"); }
                    public void onDismiss() { System.out.println("  promo listener: onDismiss"); }
                });
                return null;
            case "load":
                promoInter.load();
                return null;
            case "show":
                promoInter.show();
                return null;
            case "dismiss":
                promoInter.dismiss();
                return null;
            case "destroy":
                promoInter.destory();
                return null;
            default:
                return "isLoaded=" + promoInter.isLoaded() + " isShow=" + promoInter.isShow();
        }
    }

    /**
     * The game's calls into MoreGame, on the game's activity and its content view.
     */
    private String moreGame(String call, String args) {
        MoreGame moreGame = MoreGame.getInstance();
        switch (call) {
            case "init":
                moreGame.init(current().get(), (ViewGroup) current().get().findViewById(android.R.id.content));
                moreGame.setMoreGamePopListener(new MoreGamePop.IMoreGameListener() {
                    public void onShow() { System.out.println("  moregame listener: onShow"); }
                    public void onDismiss() { System.out.println("  moregame listener: onDismiss"); }
                });
                return null;
            case "load":
                moreGame.loadData();
                return null;
            case "show":
                moreGame.showMoreGamePop();
                return null;
            case "dismiss":
                moreGame.dismissMoreGamePop();
                return null;
            case "button":
                int[] v = Arrays.stream(args.split("\\s+")).mapToInt(Integer::parseInt).toArray();
                moreGame.showMoreGameButton(v[0], v[1], v[2], v[3]);
                return null;
            case "hide":
                moreGame.hideMoreGameButton();
                return null;
            case "pause":
                moreGame.onPause();
                return null;
            case "resume":
                moreGame.onResume();
                return null;
            case "destroy":
                moreGame.destroy();
                return null;
            default:
                return "available=" + moreGame.isMoreGameAvailable() + " shown=" + moreGame.isShown();
        }
    }

    private ActivityController<? extends Activity> current() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * After each command: the activities the app started (the host launches its own, as Android
     * would), those that finished and were destroyed, other intents, the top window's texts when they
     * changed, and the app's new log lines.
     */
    private void report() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                System.out.println("  activity started: " + intent.getComponent().getClassName());
                activities.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup());
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("  intent: " + describe(intent) + (inner == null ? "" : " -> " + describe(inner)));
            }
        }
        // As Android does, an activity that finishes is destroyed and the one beneath it comes back.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).get().isFinishing()) {
                activities.get(i).close();
                System.out.println("  activity destroyed: " + activities.remove(i).get().getClass().getName());
            }
        }
        View top = topWindow();
        String window = top == null ? "none" : top.getClass().getSimpleName() + " " + texts(top, new ArrayList<>());
        if (!window.equals(lastWindow))
            System.out.println("  window: " + window);
        lastWindow = window;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logIndex < logs.size(); logIndex++) {
            ShadowLog.LogItem item = logs.get(logIndex);
            if (PLATFORM_TAGS.contains(item.tag))
                continue;
            System.out.println("  log " + "VDIWEA".charAt(Math.max(0, item.type - 2)) + "/" + item.tag + ": " + item.msg);
        }
    }

    private static String describe(Intent intent) {
        StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null)
            s.append(" data=").append(intent.getData());
        if (intent.getExtras() != null)
            for (String key : intent.getExtras().keySet())
                if (!Intent.EXTRA_INTENT.equals(key)) {
                    Object value = intent.getExtras().get(key);
                    s.append(" ").append(key.replace("android.intent.extra.", "")).append("=")
                            .append(value instanceof String[] ? Arrays.toString((String[]) value) : value);
                }
        return s.toString();
    }

    @SuppressWarnings("unchecked")
    private static View topWindow() throws Exception {
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(WindowManagerGlobal.getInstance());
        // The last visible, attached root in the order the windows were added stands for the top
        // window; Android stacks windows by their type and layer instead, so a window added later
        // is not always on top.
        for (int i = roots.size() - 1; i >= 0; i--)
            if (roots.get(i).getVisibility() == View.VISIBLE && roots.get(i).isAttachedToWindow())
                return roots.get(i);
        return null;
    }

    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /**
     * Views in the tree whose id name, text or class name is the given word.
     */
    private void find(View view, String word, List<View> out) {
        if (view == null || view.getVisibility() != View.VISIBLE)
            return;
        String name = null;
        if (view.getId() > 0) {
            try {
                name = app.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
                // an id made in code has no name
            }
        }
        if (word.equals(name) || word.equals(view.getClass().getSimpleName())
                || (view instanceof TextView && word.contentEquals(((TextView) view).getText())))
            out.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                find(((ViewGroup) view).getChildAt(i), word, out);
    }
}
