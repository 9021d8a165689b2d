package com.tordetra.views;

import app.util.AppUtils;
import app.util.TextStyle;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.tordetra.MainScreen;
import com.tordetra.R;

/**
 * Text-entry dialog of the editor. Callers set AppUtils.addingText true (editingText false) for a
 * new text layer, opened on the given text, and addingText false (editingText true) to edit the
 * current layer, opened on AppUtils.postView's text. OK with a non-empty text stores it in
 * AppUtils.layerText, then adds a layer through MainScreen.addTextLayer, or writes it to the
 * current layer's view and to its TextStyle (AppUtils.items at pendingStyle).
 */
public class TextInputPanel {

    private final MainScreen activity;

    public TextInputPanel(MainScreen activity) {
        this.activity = activity;
    }

    public void show(String text) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_text_input, null);
        EditText input = view.findViewById(R.id.text_input);
        input.setText(AppUtils.addingText ? text : AppUtils.postView.textView.getText());
        input.setSelection(input.getText().length());
        new AlertDialog.Builder(activity)
                .setTitle("Enter Text")
                .setView(view)
                .setPositiveButton("OK", (dialog, which) -> confirm(input.getText().toString()))
                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                .show();
    }

    private void confirm(String text) {
        if (text.isEmpty()) {
            return;
        }
        AppUtils.layerText = text;
        if (AppUtils.addingText) {
            MainScreen.addTextLayer(activity);
        } else {
            AppUtils.postView.textView.setText(text);
            ((TextStyle) AppUtils.items.get(AppUtils.pendingStyle)).setText(text);
        }
    }

}
