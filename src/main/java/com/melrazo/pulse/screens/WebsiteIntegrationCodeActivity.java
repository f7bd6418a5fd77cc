/*
 * Shows the user a ready-to-paste HTML snippet that embeds an iframe tied to their account id, and
 * lets them export it. onCreate builds the snippet once and shows it in a TextView, and the button
 * passes the same string to the inherited writeToTextFile.
 */
package com.melrazo.pulse.screens;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.user.Preferences;

public class WebsiteIntegrationCodeActivity extends BaseActivity {

    String websiteIntegrationCodeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The account id from Preferences is joined into the iframe URL. The script only acts on
        // messages whose origin contains the organizer host and whose data starts with "height:";
        // substring(7) drops that seven-character prefix, so "height:640" sets the iframe height
        // to "640px".
        websiteIntegrationCodeText = "<script type='text/javascript'>\n" +
                "  window.addEventListener('message', function(e) { if (e.origin.includes('https://www.organizer.example')) { if (e.data.indexOf('height:') === 0) { var elem = document.getElementById('ehbrwid'); elem.height = ''; elem.height = e.data.substring(7) + 'px'; } } }, false);\n" +
                "</script>\n" +
                "<iframe id='ehbrwid' style='width: 100%; border: 0px;' src='https://www.organizer.example/orwid/" + Preferences.getInstance(this).getUserAccountId() + "'>\n" +
                "  Your browser does not support iframe. Still living in old age browser?\n" +
                "</iframe>";
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Website Integration");
        setContentView(R.layout.website_integration_code_layout);
        ((TextView) findViewById(R.id.script_text)).setText(websiteIntegrationCodeText);
        findViewById(R.id.send_code_to_developer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createData();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void createData() {
        // Sends the field built in onCreate, so this only works after onCreate has run.
        writeToTextFile("Script", websiteIntegrationCodeText, "Organizer Website Integration Script");
    }

}
