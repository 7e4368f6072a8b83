/*
 * Gson model of the training tree: modules hold submodules, which hold lessons carrying HTML.
 * DataManager finds a module by id or by name and walks down from a module id to its submodules
 * and lessons. The lists start empty, so a key missing from the JSON leaves an empty list rather
 * than null. getIconRes picks the icon shown for a module on the menu.
 */
package com.vivo.engencustomerchampion.data.api;

import com.vivo.engencustomerchampion.R;

import java.util.ArrayList;
import java.util.List;

/** The training modules as the server sends them, each with its submodules and their lessons. */
public class TrainingData {
    public List<Module> modules = new ArrayList<>();

    public static class Module {
        public int id;
        /** Short name, shown on the training menu card and used to find the module again. */
        public String name;
        public String title;
        public List<Submodule> submodules = new ArrayList<>();

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        /** Each known module has its own icon; any other module gets the generic one. */
        public int getIconRes() {
            // String.valueOf turns a null name into the text "null", which no case matches. A
            // nameless module therefore gets the generic icon, where switching on a null String
            // would throw a NullPointerException.
            switch (String.valueOf(name)) {
                case "Products":
                    return R.drawable.ic_nav_training_products;
                case "Sales":
                    return R.drawable.ic_nav_training_sales;
                case "Service":
                    return R.drawable.ic_nav_training_service;
                default:
                    return R.drawable.ic_nav_training_module;
            }
        }
    }

    public static class Submodule {
        public int id;
        public String title;
        public List<Lesson> lessons = new ArrayList<>();
    }

    public static class Lesson {
        public int id;
        public String htmlContent;
    }
}
