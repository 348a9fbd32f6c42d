/*
 * Checks that the app's resources fit the code that uses them. It inflates every generated view
 * binding under the app theme, inflates each listed menu into a PopupMenu and looks up the item
 * ids its handlers compare against, and compares the lengths of the paired policy title and body
 * arrays. All three tests share one themed context, so theme attributes referenced by layouts and
 * menus resolve against Theme_KARMA.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The layouts, menus and arrays that the screens and their handlers rely on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenResourcesTest {

    private final Context context = new ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), R.style.Theme_KARMA);

    /** Each binding's bind() fails when its layout lacks a view it requires or holds one of another type. */
    @Test
    public void everyBindingInflatesUnderTheAppTheme() throws Exception {
        // The binding classes are found by listing their package directory on the test classpath;
        // new File(URI) accepts only a file URL, so this works only while that directory is a
        // folder and not inside a jar.
        URL dir = getClass().getClassLoader().getResource("com/evvoro/app/databinding");
        assertNotNull(dir);
        List<String> failures = new ArrayList<>();
        int count = 0;
        for (String file : new File(dir.toURI()).list()) {
            // Skips every file that is not a top-level binding class, such as an inner class file
            // ending in "$1.class".
            if (!file.endsWith("Binding.class")) continue;
            Class<?> binding = Class.forName("com.evvoro.app.databinding." + file.replace(".class", ""));
            Method inflate = binding.getMethod("inflate", LayoutInflater.class);
            try {
                // inflate(LayoutInflater) is static, hence the null receiver; when bind() throws
                // on a missing or mistyped view, reflection wraps that in
                // InvocationTargetException.
                Object bound = inflate.invoke(null, LayoutInflater.from(context));
                assertNotNull(binding.getMethod("getRoot").invoke(bound));
                count++;
            } catch (InvocationTargetException e) {
                // Failures are collected instead of thrown, so one run reports every broken
                // binding with its name and cause.
                failures.add(binding.getSimpleName() + ": " + e.getCause());
            }
        }
        // The joined failure list is the assertion message, so a failing run prints each broken
        // binding on its own line.
        assertEquals(String.join("\n", failures), 0, failures.size());
        // The exact count stops a scan that finds fewer classes from passing on an empty failure
        // list, for example when a binding is missing or renamed.
        assertEquals(85, count);
    }

    /** The item ids that the menus' click handlers and the bottom navigation compare against. */
    @Test
    public void menusHoldTheIdsTheirHandlersCheck() {
        // Insertion order keeps the iteration order stable, so the first failing menu is the same
        // on every run.
        Map<Integer, int[]> handled = new LinkedHashMap<>();
        handled.put(R.menu.popupcall, new int[]{R.id.audio, R.id.video, R.id.message});
        handled.put(R.menu.popupcall1, new int[]{R.id.audio, R.id.message});
        handled.put(R.menu.popupchat, new int[]{R.id.audio, R.id.video});
        handled.put(R.menu.popupchat1, new int[]{R.id.audio});
        handled.put(R.menu.mychat_options, new int[]{R.id.action_delete_chat});
        handled.put(R.menu.reportbuddy, new int[]{R.id.preport, R.id.pblock});
        handled.put(R.menu.karma_bottom_navigation, new int[]{R.id.bottom_discover, R.id.bottom_chat,
                R.id.bottom_calls, R.id.bottom_friends, R.id.bottom_you});
        handled.put(R.menu.activity_call_directory_drawer, new int[]{R.id.nav_profile, R.id.nav_wallet,
                R.id.nav_gift, R.id.nav_chat, R.id.nav_call, R.id.nav_fav, R.id.nav_feed, R.id.nav_block,
                R.id.nav_rate, R.id.nav_agent, R.id.nav_logout, R.id.nav_out});
        handled.put(R.menu.cardtypes, new int[]{R.id.mi_visa, R.id.mi_mastercard, R.id.mi_rupay, R.id.mi_other});
        for (Map.Entry<Integer, int[]> entry : handled.entrySet()) {
            // PopupMenu supplies a MenuInflater and a Menu to inflate into; the anchor view is
            // needed only by the constructor, because show() is never called.
            PopupMenu popup = new PopupMenu(context, new View(context));
            popup.getMenuInflater().inflate(entry.getKey(), popup.getMenu());
            Menu menu = popup.getMenu();
            String name = context.getResources().getResourceEntryName(entry.getKey());
            for (int id : entry.getValue()) {
                // findItem returns null for an id the menu lacks; the message names both by
                // resource entry name, for example "popupchat lacks video".
                assertNotNull(name + " lacks " + context.getResources().getResourceEntryName(id), menu.findItem(id));
            }
        }
    }

    /** Terms_Condition (and the privacy screen) pair section titles and bodies by index. */
    @Test
    public void policySectionTitlesAndBodiesLineUp() {
        String[] termsTitles = context.getResources().getStringArray(R.array.karma_terms_section_titles);
        String[] privacyTitles = context.getResources().getStringArray(R.array.karma_privacy_section_titles);
        // Title i is shown with body i, so only equal lengths keep them aligned; the non-empty
        // checks stop two empty arrays from passing as equal.
        assertTrue(termsTitles.length > 0);
        assertTrue(privacyTitles.length > 0);
        assertEquals(termsTitles.length, context.getResources().getStringArray(R.array.karma_terms_section_bodies).length);
        assertEquals(privacyTitles.length, context.getResources().getStringArray(R.array.karma_privacy_section_bodies).length);
    }
}
