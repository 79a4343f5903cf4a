/*
 * Walks the app's start-up the way a user would and prints the visible text of the main screen
 * rather than asserting anything. run launches the loading screen with permissions granted and
 * waits for it to start the next screen. It then builds MainActivity from that intent, waits until
 * the news and question lists both have rows, and lets queued work run before print walks the view
 * tree.
 */
package anew.zhongrongsw.com;

import static anew.zhongrongsw.com.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anew.zhongrongsw.com.zhongrongsw.LoadingActivity;
import anew.zhongrongsw.com.zhongrongsw.MainActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, its host here, against the stand-in server that is already
 * running (see README), as a user would: the launcher screen, the permissions granted, the main
 * screen. It prints what the home tab shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        LoadingActivity loading = TestSupport.launchAndGrant();
        ShadowActivity shadow = shadowOf(loading);
        // Two seconds of idling let the loading screen's delayed main-thread work run before
        // polling for the next screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        System.out.println("Loading screen opened " + next.getComponent().getShortClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView news = main.findViewById(R.id.list_news);
        RecyclerView questions = main.findViewById(R.id.list_question);
        waitFor(() -> news.getAdapter().getItemCount() > 0 && questions.getAdapter().getItemCount() > 0);
        // Five more seconds of idling run any delayed main-thread work before printing.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        print(main.findViewById(R.id.frame_mian), "");
    }

    private static void print(View view, String indent) {
        // Hidden views are skipped together with all their children; a view with no id prints an
        // empty name, and each level indents two spaces more.
        if (view.getVisibility() != View.VISIBLE) return;
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            System.out.println(indent + name + ": " + ((TextView) view).getText());
        } else if (view instanceof RecyclerView) {
            System.out.println(indent + name + ": " + ((RecyclerView) view).getAdapter().getItemCount() + " items");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
