package com.evlalin.steden;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.ui.activity.ManagerActivity;
import com.evlalin.steden.ui.fragment.HomeFragment;

import org.junit.Test;

import java.util.List;

public class StartTest extends AppTestBase {

    @Test
    public void startListsServedViewsInSideMenuAndShowsHomeTiles() {
        ManagerActivity activity = launch();
        activity.refreshView();
        settle(200);
        layout(activity.getWindow().getDecorView());

        assertTrue(fragmentIn(activity, R.id.front) instanceof HomeFragment);
        List<String> front = texts(fragmentIn(activity, R.id.front).getView());
        assertTrue(front.toString(), front.contains("News") && front.contains("Agenda"));

        ListView menu = (ListView) fragmentIn(activity, R.id.left_drawer).getView().findViewById(R.id.list);
        layout(menu);
        List<String> entries = texts(menu);
        assertTrue(entries.toString(), entries.get(0).startsWith("Home") && entries.contains("News") && entries.contains("Jobs"));
    }
}
