/*
 * Edits the title and HTML description of either the event itself or one of its description
 * sections, chosen by the "desc_pos" argument: 0 means the event, and n means descriptionSections
 * entry n - 1. The description is shown read-only in a WebView; editing happens in
 * RichTextEditorActivity. The editor's result is written back into the Event, shown again and
 * reported to the host. Title edits and description results call changeContentEditedState and
 * appendContentEditedString on the host, which must be a BasicDetailsActivity. Deleting a section
 * is also left to the host, through removePositionFromAdapter.
 */
package com.melrazo.pulse.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.BasicDetailsActivity;
import com.melrazo.pulse.screens.RichTextEditorActivity;

import java.io.File;

public class EventBasicDetailsFragment extends Fragment {

    Event event;
    EditText titleText;
    WebView descWebView;
    public static final int RESULT_CODE_REQUEST_RICH_TEXT = 1;
    /**
     * Latest description HTML for this page. It is set from the event when the view is created and
     * from the editor result, and the host reads it through getCurrentContent.
     */
    String currentContent;
    /**
     * Skips exactly one onTextChanged call after the title watcher is added, so only later title
     * changes count as edits.
     */
    boolean skipContentEditedCheck = false;
    /**
     * Page position: 0 for the event, otherwise one more than the section index.
     */
    int currentPos;

    public static EventBasicDetailsFragment newInstance(Bundle args) {
        EventBasicDetailsFragment fragment = new EventBasicDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        event = getArguments().getParcelable("event");
        currentPos = getArguments().getInt("desc_pos");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_basic_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleHeader = (TextView) view.findViewById(R.id.title_header);
        titleText = ((EditText) view.findViewById(R.id.title_text));
        descWebView = ((WebView) view.findViewById(R.id.desc_text));
        setUpWebView(descWebView);
        TextView descHeader = ((TextView) view.findViewById(R.id.desc_header));
        // Position 0 shows the event's own title and description. In the branch below, position 2
        // reads descriptionSections.get(1).
        if (currentPos == 0) {
            titleHeader.setText("Event Title");
            descHeader.setText("Event Description");
            if (event != null && event.title != null) {
                titleText.setText(event.title);
            }
            if (event.description != null) {
                currentContent = event.description;
                // Each time it is shown, the body is wrapped in a style that scales images to the
                // view width and has its iframes removed, then loaded with no base URL.
                descWebView.loadDataWithBaseURL(null, "<style>img{display: inline;height: auto;max-width: 100%;}" +
                        "</style>" + toHtmlNoFrame(formatHtmlToString(currentContent)), "text/html; charset=utf-8", "utf-8", null);
            }
        } else {
            titleHeader.setText("Section Title");
            descHeader.setText("Section Description");
            // A section with no title gets an empty title field.
            if (event.descriptionSections.get(currentPos - 1).title != null) {
                titleText.setText(event.descriptionSections.get(currentPos - 1).title);
            } else {
                titleText.setText("");
            }
            if (event.descriptionSections.get(currentPos - 1).description != null) {
                currentContent = event.descriptionSections.get(currentPos - 1).description;
                descWebView.loadDataWithBaseURL(null, "<style>img{display: inline;height: auto;max-width: 100%;}" +
                        "</style>" + toHtmlNoFrame(formatHtmlToString(currentContent)), "text/html; charset=utf-8", "utf-8", null);
            }
        }


        view.findViewById(R.id.edit_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).reportActionToAnalytics("editSectionDescClick", null);
                Intent i = new Intent(getActivity(), RichTextEditorActivity.class);
                // The editor receives this page's stored description, the event and the position,
                // and its result comes back through onActivityResult.
                i.putExtra("content", currentPos == 0 ? event.description : event.descriptionSections.get(currentPos - 1).description);
                i.putExtra("event", event);
                i.putExtra("position", currentPos);
                startActivityForResult(i, RESULT_CODE_REQUEST_RICH_TEXT);
            }
        });

        View deleteSectionView = view.findViewById(R.id.delete_section);
        // The event's own description page has no delete control; only section pages show it.
        if (currentPos == 0) {
            deleteSectionView.setVisibility(View.GONE);
        } else {
            deleteSectionView.setVisibility(View.VISIBLE);
            deleteSectionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity) getActivity()).reportActionToAnalytics("deleteSectionClick", null);
                    // A section with a non-blank title asks for confirmation first; a section with
                    // a blank title is removed at once.
                    if (titleText.getText().toString().trim().length() > 0) {
                        showDeleteConfirmationAlertDialog();
                    } else {
                        removeCurrentPos();
                    }
                }
            });
        }
        skipContentEditedCheck = true;
        titleText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every edit after the skipped one marks the host as edited and records "Title".
                // The check on the host guards against a change that arrives after the fragment is
                // detached.
                if (skipContentEditedCheck) {
                    skipContentEditedCheck = false;
                    return;
                }
                if (getActivity() != null) {
                    ((BasicDetailsActivity) getActivity()).changeContentEditedState(true);
                    ((BasicDetailsActivity) getActivity()).appendContentEditedString("Title");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    public void showDeleteConfirmationAlertDialog() {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity()).setTitle("Delete Section").
                    setMessage("Are you sure you want to delete this section?").
                    setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            removeCurrentPos();
                        }
                    }).show();
        }
    }

    /**
     * The host removes this page's position from its adapter; this fragment keeps no list of its
     * own.
     */
    public void removeCurrentPos() {
        ((BasicDetailsActivity) getActivity()).removePositionFromAdapter(currentPos);
    }

    public EditText getTitleText() {
        return titleText;
    }

    public WebView getDescWebView() {
        return descWebView;
    }

    /**
     * Shows the given HTML the same way onViewCreated does, but does not update currentContent or
     * the event.
     */
    public void setDescription(String content) {
        descWebView.loadDataWithBaseURL(null, "<style>img{display: inline;height: auto;max-width: 100%;}" +
                "</style>" + toHtmlNoFrame(formatHtmlToString(content)), "text/html; charset=utf-8", "utf-8", null);
    }

    /**
     * The regex is greedy and '.' stops at line breaks, so on one line it removes everything from
     * the first "<iframe" to the last "/iframe>". For example, "a<iframe src=x></iframe>b" becomes
     * "<body>ab</body>".
     */
    private static String toHtmlNoFrame(String html) {
        return "<body>" + html.replaceAll("<iframe.*/iframe>", "") + "</body>";
    }

    /**
     * Drops the character named in the first pattern and turns line breaks into HTML breaks.
     * "\r\n" is replaced first, so "a\r\n\r\nb" gives "a<br/><br/>b"; then pairs of bare "\n" are
     * replaced, and a lone "\n" is left as it is.
     */
    public String formatHtmlToString(String s) {
        return s.replaceAll("\u00c2", "")
                .replaceAll("\r\n", "<br/>")
                .replaceAll("\n\n", "<br/><br/>");
    }

    public void setUpWebView(WebView mWebView) {
        WebSettings settings = mWebView.getSettings();
        settings.setDefaultFontSize(14);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);

        // Remote WebView debugging is turned on only for debuggable builds on KitKat or newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Text zoom is fixed at 100 percent, so the system font size does not scale the
        // description.
        if (Build.VERSION.SDK_INT > 14) {
            settings.setTextZoom(100);
        }

        // The app's cache directory is used as the WebView cache path, and it is created if it
        // does not exist.
        File webDataDir = getActivity().getCacheDir();
        if (!webDataDir.exists()) {
            webDataDir.mkdirs();
        }
        settings.setAppCachePath(webDataDir.getPath());
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // Configure settings
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);

        mWebView.setWebChromeClient(new WebChromeClient());

        settings.setPluginState(WebSettings.PluginState.ON);
    }

    public String getCurrentContent() {
        return currentContent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the rich text editor is handled. The returned "content" replaces
        // the description on the Event or on section currentPos - 1, is shown again, and the host
        // is told that the description changed.
        if (requestCode == RESULT_CODE_REQUEST_RICH_TEXT && resultCode == Activity.RESULT_OK) {
            currentContent = data.getStringExtra("content");
            if (currentPos == 0) {
                event.setDescription(currentContent);
            } else {
                event.descriptionSections.get(currentPos - 1).setDescription(currentContent);
            }
            setDescription(currentContent);
            ((BasicDetailsActivity) getActivity()).changeContentEditedState(true);
            ((BasicDetailsActivity) getActivity()).appendContentEditedString("Description");
        }
    }

}
