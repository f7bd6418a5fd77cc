/*
 * onCreate fills in the waiver text from the extras and adds a SignatureView to the layout. Save
 * checks the view has strokes, then createSignedFormPdf builds the PDF bytes from waiverText, the
 * strokes and the view's size, and uploadSignedForm stores them and then writes the signed flag.
 * waiverText has to be set in onCreate before any save, because the PDF reuses it. isDestroyed is
 * shared by onDestroy and the upload callbacks so that a callback arriving after the screen is
 * gone does not touch the dialog or call finish.
 */
package com.melrazo.pulse.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrazo.pulse.R;
import com.melrazo.pulse.user.Preferences;
import com.melrazo.pulse.utils.Constants;
import com.melrazo.pulse.utils.DateTimeUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The attendee reads the event's waiver form and signs it on screen. Saving stores the signed
 * form as a PDF at pdfs/<eventId>/<bookingId> in storage and then sets
 * waiverFormSigned/<accountId>/<eventId>/<bookingId> to true, the two places EventCheckingActivity
 * reads to show and open signed forms. Extras: "event_id", "event_title", "booking_id",
 * "user_name".
 */
public class WaverFormSignActivity extends BaseActivity {

    String eventId, eventTitle, bookingId, userName;
    /**
     * The same string is shown on screen and printed into the PDF, so both say the same words.
     */
    String waiverText;
    SignatureView signatureView;
    ProgressDialog dialog;
    /**
     * Set in onDestroy and checked by both upload callbacks.
     */
    boolean isDestroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waver_form_sign);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.waiver_form_title));

        eventId = getIntent().getStringExtra("event_id");
        eventTitle = getIntent().getStringExtra("event_title");
        bookingId = getIntent().getStringExtra("booking_id");
        userName = getIntent().getStringExtra("user_name");

        // Some callers send no title (see EvenSalesCard); the form then names no event.
        waiverText = getString(R.string.waiver_form_text, userName,
                eventTitle != null ? eventTitle : getString(R.string.waiver_form_this_event));
        ((TextView) findViewById(R.id.waiver_form_text)).setText(waiverText);
        ((TextView) findViewById(R.id.waiver_booking_id)).setText(getString(R.string.waiver_form_booking, bookingId));

        // The view is created in code and fills its container; createSignedFormPdf uses its width
        // and height to scale the strokes.
        signatureView = new SignatureView(this);
        ((FrameLayout) findViewById(R.id.signature_container)).addView(signatureView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.clear_signature).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportActionToAnalytics(Constants.ACTION_CLEAR_WAIVER_FORM_SIGNATURE, null);
                signatureView.clear();
            }
        });

        findViewById(R.id.save_signature).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportActionToAnalytics(Constants.ACTION_SAVE_WAIVER_FORM_SIGNATURE, null);
                if (signatureView.isEmpty()) {
                    Toast.makeText(WaverFormSignActivity.this, getString(R.string.waiver_form_sign_first),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The whole PDF is built in memory on the click before the upload starts.
                    uploadSignedForm(createSignedFormPdf());
                }
            }
        });
    }

    /**
     * Uploads the PDF and, once it is stored, marks the booking's form as signed and closes the
     * screen. A failed upload leaves the flag unset and the signature in place for another try.
     */
    public void uploadSignedForm(byte[] pdf) {
        reportActionToAnalytics(Constants.ACTION_UPLOAD_SIGNED_WAIVER_FORM_TO_FIREBASE, null);
        // The dialog is kept in a field so the callbacks and onDestroy can dismiss it.
        dialog = ProgressDialog.show(this, null, getString(R.string.waiver_form_uploading));
        final String accountId = Preferences.getInstance(this).getUserAccountId();
        // The same bucket and path that EventCheckingActivity.openSignedWaiverForm downloads.
        FirebaseStorage.getInstance().getReferenceFromUrl("gs://your-project-id.appspot.com")
                .child("pdfs/" + eventId + "/" + bookingId)
                .putBytes(pdf)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The flag is written only after storage reports success, so a failed
                        // upload never marks the form signed; the write comes before the
                        // isDestroyed check and so runs even if the screen has closed.
                        FirebaseDatabase.getInstance().getReference("waiverFormSigned/" + accountId
                                + "/" + eventId + "/" + bookingId).setValue(true);
                        if (isDestroyed) {
                            return;
                        }
                        dialog.dismiss();
                        Toast.makeText(WaverFormSignActivity.this, getString(R.string.waiver_form_signed),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (isDestroyed) {
                            return;
                        }
                        dialog.dismiss();
                        Toast.makeText(WaverFormSignActivity.this, "Some problem occurred. Please try again.",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Writes a one-page A4 PDF: the form's heading, event, attendee, booking id, the waiver text
     * and the signing date as Helvetica text, and the signature strokes as lines in a box below.
     * Characters outside Latin-1 come out as "?".
     */
    public byte[] createSignedFormPdf() {
        // The order of this list is the order of the lines on the page, from the top down.
        List<String> lines = new ArrayList<>();
        lines.add(getString(R.string.waiver_form_title));
        lines.add("");
        if (eventTitle != null) {
            lines.add(eventTitle);
        }
        lines.add(getString(R.string.waiver_form_booking, bookingId));
        lines.add("");
        // Lines are cut at 80 characters, a width for 12-point Helvetica on the page.
        lines.addAll(wrapText(waiverText, 80));
        lines.add("");
        lines.add(getString(R.string.waiver_form_signed_on, userName,
                DateTimeUtils.getDateFromLongTime(System.currentTimeMillis())));

        StringBuilder content = new StringBuilder("BT /F1 12 Tf 16 TL 50 790 Td\n");
        for (String line : lines) {
            // Backslashes are escaped first so the backslashes added in front of the parentheses
            // are not doubled.
            content.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(")
                    .replace(")", "\\)")).append(") Tj T*\n");
        }
        // ET ends the text; then a 1-point rectangle is stroked at x 50, y 80, 495 wide and 160
        // high, so its top is at y 240.
        content.append("ET\n1 w 50 80 495 160 re S\n");
        // The pad is scaled into the 495 x 160 box with its top-left corner at (50, 240).
        float scale = Math.min(495f / Math.max(1, signatureView.getWidth()),
                160f / Math.max(1, signatureView.getHeight()));
        // For example, a 1080 x 400 pad gives min(0.458, 0.4) = 0.4, so the ink fills the full
        // height and 432 of the width. Math.max(1, ...) keeps the division finite for a view of
        // size zero.
        for (List<PointF> stroke : signatureView.strokes) {
            for (int i = 0; i < stroke.size(); i++) {
                PointF p = stroke.get(i);
                // PDF y grows upward and view y downward, hence 240 minus. The first point moves
                // (m) and the rest draw lines (l); with scale 0.5, point (100, 50) becomes "100.0
                // 215.0 m". Locale.US keeps the decimal point a dot.
                content.append(String.format(Locale.US, "%.1f %.1f %s\n",
                        50 + p.x * scale, 240 - p.y * scale, i == 0 ? "m" : "l"));
            }
            // A stroke of one point only moves, so it leaves no mark, as in onDraw.
            content.append("S\n");
        }

        // /Length must count encoded bytes, so the stream is encoded before its length is read;
        // Latin-1 turns other characters into "?".
        Charset latin1 = Charset.forName("ISO-8859-1");
        byte[] stream = content.toString().getBytes(latin1);
        // Object i is written as number i + 1, so the references "2 0 R", "3 0 R", "4 0 R" and "5
        // 0 R" depend on this order; the last entry is the content stream, whose bytes follow its
        // header.
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] "
                        + "/Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + stream.length + " >>\nstream\n"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] offsets = new int[objects.length];
        write(out, "%PDF-1.4\n", latin1);
        for (int i = 0; i < objects.length; i++) {
            // The xref table needs the byte offset where "n 0 obj" begins, so the offset is taken
            // before the write.
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n" + objects[i], latin1);
            if (i == objects.length - 1) {
                out.write(stream, 0, stream.length);
                write(out, "endstream", latin1);
            }
            write(out, "\nendobj\n", latin1);
        }
        // The xref table's start, written after startxref so readers can find it.
        int xref = out.size();
        // Entry 0 is the head of the free list; /Size is 5 objects + 1 = 6. Each entry is exactly
        // 20 bytes: a 10-digit offset, a 5-digit generation, a type letter, a space and a newline.
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, table.toString(), latin1);
        return out.toByteArray();
    }

    /**
     * The three-argument write of ByteArrayOutputStream declares no IOException, so no try block
     * is needed.
     */
    private static void write(ByteArrayOutputStream out, String text, Charset charset) {
        byte[] bytes = text.getBytes(charset);
        out.write(bytes, 0, bytes.length);
    }

    /**
     * Breaks text into lines of at most width characters at spaces; a longer word gets a line
     * of its own.
     */
    public static List<String> wrapText(String text, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Any run of whitespace, newlines included, splits words. With width 10, "aa bbb cccc dd"
        // gives "aa bbb" (6) because 6 + 1 + 4 = 11 > 10, then "cccc dd".
        for (String word : text.split("\\s+")) {
            if (line.length() > 0 && line.length() + 1 + word.length() > width) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
        }
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        return lines;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Set first so an upload callback that arrives later returns early.
        isDestroyed = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Pad that records finger strokes as point lists and draws them as connected lines.
     */
    public class SignatureView extends View {

        /**
         * Points are in view pixels; createSignedFormPdf scales them into the PDF box.
         */
        final List<List<PointF>> strokes = new ArrayList<>();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public SignatureView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(4);
            paint.setStyle(Paint.Style.STROKE);
        }

        public boolean isEmpty() {
            return strokes.isEmpty();
        }

        public void clear() {
            strokes.clear();
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // DOWN starts a new stroke; MOVE and UP fall through to add a point; any other action
            // goes to View's default handling.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The first stroke is the moment the attendee starts to sign.
                if (strokes.isEmpty()) {
                    reportActionToAnalytics(Constants.ACTION_ADD_WAIVER_SIGNATURE_CLICK, null);
                }
                strokes.add(new ArrayList<PointF>());
            } else if (event.getAction() != MotionEvent.ACTION_MOVE
                    && event.getAction() != MotionEvent.ACTION_UP) {
                return super.onTouchEvent(event);
            }
            // A MOVE or UP with no earlier DOWN has no stroke to add to.
            if (strokes.isEmpty()) {
                return true;
            }
            // Only the event's current position is recorded, not the batched historical points.
            strokes.get(strokes.size() - 1).add(new PointF(event.getX(), event.getY()));
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (List<PointF> stroke : strokes) {
                // Each segment runs from the point before, so the loop starts at 1 and a stroke of
                // one point draws nothing.
                for (int i = 1; i < stroke.size(); i++) {
                    canvas.drawLine(stroke.get(i - 1).x, stroke.get(i - 1).y,
                            stroke.get(i).x, stroke.get(i).y, paint);
                }
            }
        }
    }
}
