/*
 * Robolectric tests of the first-start agreement dialog on WelcomeActivity: agreeing, declining,
 * and the two policy links. They run under ExitRecordingRunner, which sends UserAgreeFragment's
 * System.exit call to a recorder instead of ending the JVM. launch() hosts TransferService, starts
 * the welcome screen and waits for the backend's start data before any test touches the dialog.
 * tearDown shuts the app down after each test. The remembered choice is read back through
 * PreferStore under the agree-protocol key.
 */
package com.quavetia.app.transfer.page.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import android.widget.Toast;

import com.obmeza.app.clone.R;
import com.quavetia.app.AppHost;
import com.quavetia.app.base.page.webview.WebViewActivity;
import com.quavetia.app.transfer.MainActivity;
import com.quavetia.app.transfer.busyness.store.PreferStore;
import com.quavetia.app.transfer.service.transfer.TransferService;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.Function;

/** Issue 2, jobs 1-3: the first-start agreement over the welcome screen. */
@RunWith(WelcomeActivityTest.ExitRecordingRunner.class)
public class WelcomeActivityTest {

    @BeforeClass
    public static void backend() {
        AppHost.backend();
    }

    @After
    public void tearDown() {
        AppHost.shutDown();
    }

    private static WelcomeActivity launch() {
        // The service is hosted before launch, as UserTab.start does.
        AppHost.hostService(TransferService.class);
        WelcomeActivity welcome = (WelcomeActivity) AppHost.launch();
        // The start data from the backend has arrived: only the agreement can hold the screen now.
        AppHost.waitFor(() -> welcome.welcomeVModel.getUpdateInfo() != null);
        return welcome;
    }

    @Test
    public void firstStartAgreeingOpensMainAndIsRemembered() {
        WelcomeActivity welcome = launch();
        assertTrue(welcome.findViewById(R.id.tip_action_positive).isShown());
        assertTrue(AppHost.visibleTexts(welcome).contains(welcome.getString(R.string.agree_title)));
        // No screen may start while the agreement is unanswered.
        assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());

        welcome.findViewById(R.id.tip_action_positive).performClick();
        assertTrue(PreferStore.get().getBoolean("agree-protocol-20230531", false));
        assertTrue(AppHost.follow() instanceof MainActivity);
        assertTrue(welcome.isFinishing());
        // After agreeing, the dialog's views are gone from the welcome screen.
        assertNull(welcome.findViewById(R.id.tip_action_positive));

        // The next start goes straight on to the main screen.
        WelcomeActivity again = (WelcomeActivity) AppHost.launch();
        // The stored preference skips the dialog on the next launch.
        assertNull(again.findViewById(R.id.tip_action_positive));
        assertTrue(AppHost.follow() instanceof MainActivity);
    }

    @Test
    public void decliningShowsItsMessageAndEndsTheApp() {
        WelcomeActivity welcome = launch();
        welcome.findViewById(R.id.tip_action_negative).performClick();

        assertEquals("在您授权之前无法启用服务（需要使用MAC地址信息，用以连接备份设备）。稍后将自动退出。",
                ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
        // Idling 1499 ms and then 1 more ms pins the exit to 1500 ms after the tap: not earlier,
        // and not later.
        assertTrue(ExitRecordingRunner.exits.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // Exactly one exit, with status 0.
        assertEquals(List.of(0), ExitRecordingRunner.exits);
        // Declining leaves the stored agreement false, and no screen is opened.
        assertFalse(PreferStore.get().getBoolean("agree-protocol-20230531", false));
        assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());
    }

    @Test
    public void agreementAndPrivacyLinksOpenTheirPages() {
        WelcomeActivity welcome = launch();
        assertLinkOpens(welcome, R.string.tip_user_agreement, R.string.contract_with_user);
        assertLinkOpens(welcome, R.string.tip_privacy, R.string.contract_privacy);
    }

    /**
     * Taps the link as LinkMovementMethod does (Robolectric's text layout cannot map a touch to a
     * character): the one clickable span under the title, covering exactly the title.
     */
    private static void assertLinkOpens(Activity welcome, int title, int address) {
        TextView body = welcome.findViewById(R.id.tip_body);
        assertTrue(body.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) body.getText();
        int at = text.toString().indexOf(welcome.getString(title));
        // getSpans over [at, at+1) finds the spans covering the title's first character. Exactly
        // one is required, and its bounds must match the title: a title at index 10 with length 4
        // must give the span [10, 14).
        ClickableSpan[] spans = text.getSpans(at, at + 1, ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(at, text.getSpanStart(spans[0]));
        assertEquals(at + welcome.getString(title).length(), text.getSpanEnd(spans[0]));
        // Calls the span's click directly, in place of LinkMovementMethod's touch handling.
        spans[0].onClick(body);

        WebViewActivity page = AppHost.follow();
        // The opened page shows the link's title in its action bar and loads the address string
        // paired with that title.
        assertEquals(welcome.getString(title), page.getSupportActionBar().getTitle());
        assertEquals(welcome.getString(address), shadowOf(page.webview).getLastLoadedUrl());
    }

    /**
     * Robolectric with System.exit intercepted in UserAgreeFragment: the call is recorded instead
     * of ending the test JVM (no SecurityManager, which newer JDKs no longer allow).
     */
    public static class ExitRecordingRunner extends RobolectricTestRunner {
        /** Exit codes passed to System.exit, read by the tests in the sandbox. */
        public static final List<Integer> exits = new ArrayList<>();

        public ExitRecordingRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            // Keeps Robolectric's own interceptors and only adds the exit one.
            List<Interceptor> all = new ArrayList<>(super.findInterceptors());
            all.add(new ExitInterceptor());
            return all;
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Adds UserAgreeFragment to the instrumented classes, so its System.exit call is
            // routed through the interceptors.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedClass("com.quavetia.app.transfer.page.welcome.UserAgreeFragment")
                    .build();
        }

        /**
         * Only decliningShowsItsMessageAndEndsTheApp reads this list.
         */
        public static void exit(int status) {
            exits.add(status);
        }
    }

    /** Made again inside the sandbox by Robolectric, so exit() records into the tests' copy. */
    public static class ExitInterceptor extends Interceptor {
        public ExitInterceptor() {
            // Targets every call to System.exit made from instrumented code.
            super(new MethodRef(System.class, "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            // params[0] is the exit status. Null is returned because System.exit returns nothing.
            return (theClass, value, params) -> {
                ExitRecordingRunner.exit((Integer) params[0]);
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type)
                throws NoSuchMethodException, IllegalAccessException {
            // Resolves to ExitRecordingRunner.exit with the intercepted call's own type, so this
            // hook and handle both record the status the same way.
            return MethodHandles.lookup().findStatic(ExitRecordingRunner.class, "exit", type);
        }
    }
}
