// Stand-in for the Android host (the device is not rebuilt): under Robolectric it does what Android
// would do for the app and no more. It starts the stand-in backend and points the JVM's HTTP proxy
// at it, gives the phone a network country, launches MainScreen, creates the two VPN services and
// hands their binders to the bind calls, delivers the services that the app starts, lets time pass
// (the main looper's clock and real time together), performs a person's actions, and describes the
// screen.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.main.MainPresenter;
import app.main.SplashPresenter;
import backend.Backend;
import cisco.ciscotype.core.OpenVpnService;
import de.blinkt.openvpn.core.OpenVPNService;
import galdefen.polymorphy.alarm.cn.App;
import screen.MainScreen;

public class Host {
    public static Backend backend;
    public final Application app = RuntimeEnvironment.getApplication();
    public MainScreen activity;
    public OpenVpnService openConnectService;
    public OpenVPNService openVpnService;
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();
    private int toastsShown;

    /** Starts the backend once per JVM and points the app's HTTP at it; call before the Application starts. */
    public static void startBackend() throws Exception {
        if (backend == null)
            backend = Backend.start("stubs/backend.json");
        backend.proxyThisJvm();
    }

    /** Launches the app as Android would, in a fresh process state. */
    public static Host launch() throws Exception {
        // frames are drawn as the display's time passes, not all at once whenever the looper idles
        ShadowChoreographer.setPaused(true);
        // the person granted the app VPN access before: VpnService.prepare answers null
        ShadowVpnService.setPrepareResult(null);
        Host host = new Host();
        // the phone's network is in the country where the backend's data places the caller
        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkCountryIso(backend.clientCountry().toLowerCase(java.util.Locale.ROOT));
        host.freshProcess();
        host.openConnectService = Robolectric.buildService(OpenVpnService.class).create().get();
        host.openVpnService = Robolectric.buildService(OpenVPNService.class).create().get();
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(new Intent(host.app, OpenVpnService.class),
                new ComponentName(host.app, OpenVpnService.class), host.openConnectService.onBind(null));
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(new Intent(host.app, OpenVPNService.class).setAction(OpenVPNService.b),
                new ComponentName(host.app, OpenVPNService.class), host.openVpnService.onBind(null));
        host.activity = Robolectric.buildActivity(MainScreen.class).setup().get();
        host.idle();
        return host;
    }

    /** Ends the app's process: the tunnels close, the screens' timers stop and its receivers go. */
    public void finish() {
        openVpnService.f().a(false);
        openConnectService.stopVPN();
        idle();
        try {
            // every fragment the manager keeps, those of the back stack too (its mActive); their
            // presenters' timers end with the process
            Field activeField = activity.getSupportFragmentManager().getClass().getDeclaredField("mActive");
            activeField.setAccessible(true);
            android.util.SparseArray<?> active = (android.util.SparseArray<?>) activeField.get(activity.getSupportFragmentManager());
            for (int i = 0; active != null && i < active.size(); i++) {
                if (!(active.valueAt(i) instanceof ui.BaseFragment) || ((ui.BaseFragment) active.valueAt(i)).presenter == null)
                    continue;
                Object presenter = ((ui.BaseFragment) active.valueAt(i)).presenter;
                for (Field field : presenter.getClass().getDeclaredFields())
                    if (field.getType() == java.util.Timer.class) {
                        field.setAccessible(true);
                        java.util.Timer timer = (java.util.Timer) field.get(presenter);
                        if (timer != null)
                            timer.cancel();
                    }
                if (presenter instanceof MainPresenter)
                    ((MainPresenter) presenter).onStop();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (org.robolectric.shadows.ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers())
            receiver.getContext().unregisterReceiver(receiver.getBroadcastReceiver());
    }

    /** Static state starts as a new process has it (Robolectric keeps one class loader for all tests). */
    private void freshProcess() throws Exception {
        MainPresenter.connectionState = 3;
        MainPresenter.serverQueue.clear();
        MainPresenter.userDisconnected = false;
        MainPresenter.connectorMode = false;
        MainPresenter.reconnectPending = false;
        set(MainPresenter.class, "lastStatus", "");
        set(MainPresenter.class, "lastConnectionState", "");
        set(MainPresenter.class, "openFailTimer", null);
        SplashPresenter.smartConfigs = null;
        SplashPresenter.accountInfo = null;
        SplashPresenter.serverInfo = null;
        App.isRequesting = false;
        App.lastMessage = null;
        App.lastCheckTime = 0;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs what is due on the main looper and delivers started services. */
    public void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                // Robolectric records bindService calls here too; the app's start intents carry extras
                if (started.getExtras() == null)
                    continue;
                String name = started.getComponent().getClassName();
                if (name.equals(OpenVpnService.class.getName()))
                    openConnectService.onStartCommand(started, 0, 1);
                else if (name.equals(OpenVPNService.class.getName()))
                    openVpnService.onStartCommand(started, 0, 1);
            }
            for (View root : roots())
                settleDrawers(root);
        }
    }

    private void settleDrawers(View view) {
        if (view instanceof DrawerLayout)
            view.computeScroll();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                settleDrawers(((ViewGroup) view).getChildAt(i));
    }

    /** Lets that much time pass for the app: real time and the main looper's clock together. */
    public void pass(long millis) throws InterruptedException {
        long step = 20;
        for (long t = 0; t < millis; t += step) {
            Thread.sleep(step);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            idle();
        }
    }

    /** Lets time pass until the condition holds; false when it did not within the timeout. */
    public boolean passUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        for (long t = 0; t < timeoutMillis; t += 100) {
            if (condition.getAsBoolean())
                return true;
            pass(100);
        }
        return condition.getAsBoolean();
    }

    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (activity != null)
            roots.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && !roots.contains(dialog.getWindow().getDecorView()))
                roots.add(dialog.getWindow().getDecorView());
        return roots;
    }

    /** The shown view of that id name, the topmost window first; null when none. */
    public View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0 && id != 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null && view.isShown())
                return view;
        }
        return null;
    }

    /** The shown view that displays that text, the topmost window first; null when none. */
    public View viewWithText(String text) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = find(roots.get(i), text);
            if (view != null)
                return view;
        }
        return null;
    }

    private View find(View view, String text) {
        if (!view.isShown())
            return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    public String buttonText() {
        View button = view("btn_change_state_vpn");
        return button == null ? null : ((TextView) button).getText().toString();
    }

    /** Performs one action line; false when the line names nothing that can be acted on. */
    public boolean perform(String line) throws Exception {
        String[] words = line.trim().split("\\s+", 3);
        switch (words[0]) {
            case "click":
                return click(view(words[1]));
            case "click-text":
                return click(viewWithText(line.trim().substring("click-text".length()).trim()));
            case "set":
                View target = view(words[1]);
                if (target instanceof RatingBar)
                    ((RatingBar) target).setRating(Float.parseFloat(words[2]));
                else if (target instanceof EditText)
                    ((EditText) target).setText(words.length > 2 ? words[2] : "");
                else
                    return false;
                break;
            case "wait":
                pass((long) (Double.parseDouble(words[1]) * 1000));
                return true;
            case "back":
                List<Dialog> dialogs = ShadowDialog.getShownDialogs();
                Dialog top = null;
                for (Dialog dialog : dialogs)
                    if (dialog.isShowing())
                        top = dialog;
                if (top != null)
                    top.onBackPressed();
                else
                    activity.onBackPressed();
                pass(500);   // as after a tap, the drawer's animation settles
                break;
            case "network":
                shadowOf(connectivity).setActiveNetworkInfo(words[1].equals("off") ? null : network);
                break;
            case "install":
                install(words[1], words.length > 2 ? words[2] : words[1]);
                break;
            case "screen":
                break;
            default:
                return false;
        }
        idle();
        return true;
    }

    private boolean click(View view) {
        while (view != null && !view.hasOnClickListeners() && !(view.getParent() instanceof android.support.v7.widget.RecyclerView))
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        if (view == null)
            return false;
        view.performClick();
        try {
            pass(500);   // animations (the drawer's) settle as a person waits for them
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    /** A launchable app on the device. */
    public void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** What a person sees now: the screen, any open dialog, new toasts and asked-for activities. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        if (activity.isFinishing())
            return out.append("the app has closed\n").toString();
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            out.append(i == 0 ? "screen:\n" : "dialog:\n");
            describe(roots.get(i), out, "  ");
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            View view = toasts.get(toastsShown).getView();
            TextView message = view == null ? null : (TextView) view.findViewById(android.R.id.message);
            out.append("toast: \"").append(message == null ? "" : message.getText()).append("\"\n");
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null)
            out.append("started activity: ").append(describe(started)).append('\n');
        return out.toString();
    }

    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder("action=" + intent.getAction());
        if (intent.getType() != null)
            out.append(", type=").append(intent.getType());
        if (intent.getData() != null)
            out.append(", data=").append(intent.getData());
        Bundle extras = intent.getExtras();
        if (extras != null)
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                out.append(", ").append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
            }
        return out.toString();
    }

    private void describe(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        String id = view.getId() > 0 ? idName(view.getId()) : null;
        String name = id == null ? "" : " " + id;
        if (view instanceof CompoundButton) {
            out.append(indent).append(((CompoundButton) view).isChecked() ? "[x]" : "[ ]").append(name).append(" \"")
                    .append(((CompoundButton) view).getText()).append("\"\n");
        } else if (view instanceof Button) {
            out.append(indent).append("button").append(name).append(" \"").append(((Button) view).getText()).append('"')
                    .append(view.isEnabled() ? "" : " (disabled)").append('\n');
        } else if (view instanceof EditText) {
            out.append(indent).append("edit").append(name).append(" \"").append(((EditText) view).getText()).append("\"\n");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0)
                out.append(indent).append("text").append(name).append(" \"").append(text).append(view.isSelected() ? "\" (selected)\n" : "\"\n");
        } else if (view instanceof RatingBar) {
            out.append(indent).append("rating").append(name).append(' ').append(((RatingBar) view).getRating()).append('/')
                    .append(((RatingBar) view).getNumStars()).append('\n');
        } else if (view instanceof LottieAnimationView) {
            out.append(indent).append("animation").append(name).append(((LottieAnimationView) view).isAnimating() ? " (playing)\n" : "\n");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            out.append(indent).append("image").append(name).append(": ").append(drawableName(((ImageView) view).getDrawable())).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (group instanceof DrawerLayout && ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY
                        && !((DrawerLayout) group).isDrawerOpen(child)) {
                    out.append(indent).append("(drawer closed)\n");
                    continue;
                }
                describe(child, out, indent);
            }
        }
    }

    /** "@drawable/name" for an image from the app's resources, "loaded image" for a fetched one. */
    public String drawableName(Drawable drawable) {
        int res = shadowOf(drawable).getCreatedFromResId();
        return res > 0 ? "@drawable/" + app.getResources().getResourceEntryName(res) : "loaded image";
    }

    private String idName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
