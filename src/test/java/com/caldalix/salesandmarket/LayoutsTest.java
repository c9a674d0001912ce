/*
 * Scans the app's Java and Kotlin sources for R.layout, R.id and R.menu references. It inflates
 * each referenced layout and menu inside a bare BaseActivity host and gathers the ids they
 * produce, together with ids declared in value resources. A file is checked only against its own
 * layouts and menus. Files that name no layout are skipped. Layouts that fail to inflate and ids
 * that are found nowhere are collected and reported together in one assertion message.
 */
package com.caldalix.salesandmarket;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;

/**
 * Every layout inflates, and each view id that a class looks up (a switch's case labels aside)
 * is found in one of the layouts or menus that the class itself names.
 */
public class LayoutsTest extends AppTest {

    /**
     * A public static subclass so that Robolectric can create it. It gives inflation a real
     * activity context.
     */
    public static class Host extends BaseActivity {
    }

    /**
     * The lookbehinds skip case labels and qualified references such as android.R.id.home. Spaces
     * are allowed around the dots. For example, "R.layout.main" gives group 1 = layout and group 2
     * = main.
     */
    private static final Pattern REF = Pattern.compile("(?<!case )(?<![\\w.])R\\s*\\.\\s*(layout|id|menu)\\s*\\.\\s*(\\w+)");

    @Test
    public void layoutsInflateWithTheViewsTheirUsersLookUp() throws Exception {
        Activity host = Robolectric.buildActivity(Host.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(host);
        List<String> problems = new ArrayList<>();

        // Ids declared by item tags with type="id", with the name attribute before or after the
        // type.
        Set<String> declaredIds = names(Paths.get("src/main/res/values"), "<item[^>]*name=\"(\\w+)\"[^>]*type=\"id\"|<item[^>]*type=\"id\"[^>]*name=\"(\\w+)\"");
        List<Path> sources;
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            sources = files.filter(p -> p.toString().matches(".*\\.(java|kt)")).collect(Collectors.toList());
        }
        for (Path source : sources) {
            String code = new String(Files.readAllBytes(source), StandardCharsets.UTF_8);
            Set<String> layouts = new HashSet<>(), ids = new HashSet<>(), menus = new HashSet<>();
            Matcher m = REF.matcher(code);
            while (m.find()) {
                (m.group(1).equals("layout") ? layouts : m.group(1).equals("id") ? ids : menus).add(m.group(2));
            }
            if (layouts.isEmpty()) continue;
            // Each file starts again from the declared ids, so ids from another file's layouts
            // never count.
            Set<String> found = new HashSet<>(declaredIds);
            for (String layout : layouts) {
                try {
                    FrameLayout parent = new FrameLayout(host);
                    inflater.inflate(field("layout", layout), parent, true);
                    collect(parent, found);
                } catch (RuntimeException e) {
                    problems.add(layout + " does not inflate: " + e);
                }
            }
            for (String menu : menus) {
                // The PopupMenu only supplies an empty Menu to inflate into.
                Menu items = new PopupMenu(host, new View(host)).getMenu();
                new MenuInflater(host).inflate(field("menu", menu), items);
                for (int i = 0; i < items.size(); i++) {
                    found.add(host.getResources().getResourceEntryName(items.getItem(i).getItemId()));
                }
            }
            for (String id : ids) {
                if (!found.contains(id)) problems.add(source.getFileName() + ": R.id." + id + " is in none of " + layouts + menus);
            }
        }
        assertEquals(String.join("\n", problems), 0, problems.size());
    }

    private static int field(String type, String name) throws Exception {
        // Reads the static int constant from the nested R class for the type, such as R$layout.
        Field f = Class.forName(R.class.getName() + "$" + type).getField(name);
        return f.getInt(null);
    }

    private static void collect(View view, Set<String> ids) {
        // Only ids above 0x7f000000, the app's resource range, are kept, so framework ids are left
        // out.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            ids.add(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), ids);
        }
    }

    private static Set<String> names(Path dir, String regex) throws IOException {
        Set<String> names = new HashSet<>();
        Pattern p = Pattern.compile(regex);
        try (Stream<Path> files = Files.list(dir)) {
            for (Path f : files.collect(Collectors.toList())) {
                Matcher m = p.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
                while (m.find()) names.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
        }
        return names;
    }
}
