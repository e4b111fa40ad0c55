/*
 * Fills a text view with a formatted level or a grade name and makes the view visible.
 */
package com.quatenor.app.util;

import android.view.View;
import android.widget.TextView;

import com.quatenor.app.R;

/**
 * Shows a user's level (lv) and grade in a text view.
 */
public class LevelUtils {

    public static void showLevel(int lv, TextView view) {
        view.setText(view.getContext().getString(R.string.level_format, lv));
        view.setVisibility(View.VISIBLE);
    }

    public static void showGrade(int grade, TextView view) {
        String[] names = view.getContext().getResources().getStringArray(R.array.grade_names);
        // Grade 1 shows the first entry of grade_names. Zero, negative grades and grades past the
        // array's end show empty text, but the view still becomes visible.
        view.setText(grade >= 1 && grade <= names.length ? names[grade - 1] : "");
        view.setVisibility(View.VISIBLE);
    }
}
