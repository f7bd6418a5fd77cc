package com.melrazo.pulse.screens;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melrazo.pulse.R;

/**
 * Edits an HTML text, such as an event description or an email body. The "content" extra is shown
 * formatted; the selected text can be made bold, italic or underlined. Done returns RESULT_OK with
 * the edited HTML under "content"; back or up returns RESULT_CANCELED and leaves the caller's text
 * as it was.
 */
public class RichTextEditorActivity extends BaseActivity {

    EditText editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rich_text_editor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.rich_text_editor_title));

        editor = (EditText) findViewById(R.id.rich_text_editor);
        // Callers send no "content" when there is nothing yet (SendEmailActivity never does), so
        // the editor then starts empty.
        String content = getIntent().getStringExtra("content");
        if (content != null) {
            editor.setText(Html.fromHtml(content));
        }

        findViewById(R.id.format_bold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStyle(StyleSpan.class, Typeface.BOLD);
            }
        });
        findViewById(R.id.format_italic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStyle(StyleSpan.class, Typeface.ITALIC);
            }
        });
        findViewById(R.id.format_underline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStyle(UnderlineSpan.class, 0);
            }
        });
        findViewById(R.id.done_editing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportActionToAnalytics("richTextEditDone", null);
                Intent result = new Intent();
                result.putExtra("content", getHtml());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    /**
     * Returns the editor's text as HTML, the form the callers store and preview.
     */
    public String getHtml() {
        return Html.toHtml(editor.getText());
    }

    /**
     * When any part of the selection already has the style, those spans are removed whole (also
     * where they reach past the selection); otherwise the style is applied to the selection. typeface tells bold from italic for StyleSpan and is ignored for
     * UnderlineSpan. Nothing is selected: a toast asks for a selection.
     */
    public void toggleStyle(Class<? extends CharacterStyle> kind, int typeface) {
        int start = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
        int end = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
        if (start < 0 || start == end) {
            Toast.makeText(this, getString(R.string.rich_text_select_text), Toast.LENGTH_SHORT).show();
            return;
        }
        Editable text = editor.getText();
        boolean removed = false;
        for (CharacterStyle span : text.getSpans(start, end, kind)) {
            if (span instanceof StyleSpan && ((StyleSpan) span).getStyle() != typeface) {
                continue;
            }
            text.removeSpan(span);
            removed = true;
        }
        if (!removed) {
            CharacterStyle span = kind == UnderlineSpan.class ? new UnderlineSpan() : new StyleSpan(typeface);
            text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
