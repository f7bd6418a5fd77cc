package com.melrazo.pulse.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.melrazo.pulse.R;
import com.melrazo.pulse.StubServerRule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** What the job tests (and RunApp) read off their screens: list rows and their texts. */
public final class JobScreens {

    private JobScreens() {
    }

    /** Waits until the list holds the number of rows. */
    static void awaitRows(StubServerRule server, final RecyclerView list, final int count) throws Exception {
        server.await(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    /** Opens the event's registrations list (as its detail card does) and waits for the rows. */
    static ViewAllRegistrationsActivity openRegistrations(StubServerRule server, String eventId, int rows) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewAllRegistrationsActivity.class);
        intent.putExtra("event_id", eventId);
        ViewAllRegistrationsActivity activity = Robolectric.buildActivity(ViewAllRegistrationsActivity.class, intent).setup().get();
        awaitRows(server, (RecyclerView) activity.findViewById(R.id.registrations_list), rows);
        return activity;
    }

    /** Lays the list out tall enough for every row and returns the row showing the text, or null. */
    static View rowWith(RecyclerView list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textsOf(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The row at the adapter position, after a layout. */
    static View row(RecyclerView list, int position) {
        rowWith(list, "");
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of the visible TextViews under the view, in order, after laying the screen out. */
    public static List<String> texts(View root) {
        root.getRootView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.getRootView().layout(0, 0, 1080, 4000);
        return textsOf(root);
    }

    /** The texts of the visible TextViews inside the view. */
    static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The next screen the activity started, past the permission requests that every screen makes. */
    static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    static JsonElement json(String lenient) {
        return JsonParser.parseString(lenient);
    }
}
