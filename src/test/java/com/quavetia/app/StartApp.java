/*
 * Runs the app's start once under Robolectric and prints what each screen shows. The backend is
 * started before the test and the TransferService hosted; then the launcher activity is launched
 * and printed, its agree button tapped, and the next activity followed and printed with the
 * transfer server's port before AppHost shuts down.
 */
package com.quavetia.app;

import android.app.Activity;
import android.view.View;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.service.transfer.TransferService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host (README): launches the manifest's launcher through the real
 * Application, agrees to the agreement as a first-time user does, and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void backend() {
        System.out.println("backend stand-in: " + AppHost.backend().baseUrl());
    }

    @Test
    public void start() {
        TransferService service = AppHost.hostService(TransferService.class);
        Activity welcome = AppHost.launch();
        print(welcome);
        View agree = welcome.findViewById(R.id.tip_action_positive);
        // The tap happens only when the button exists and is shown, so a launch without the
        // agreement still reaches follow().
        if (agree != null && agree.isShown()) {
            System.out.println("-- tapping agree");
            agree.performClick();
        }
        Activity main = AppHost.follow();
        print(main);
        System.out.println("LAN server port: " + service.transferServer.port);
        AppHost.shutDown();
    }

    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        for (String text : AppHost.visibleTexts(activity)) {
            System.out.println("   " + text.replace("\n", " / "));
        }
    }
}
