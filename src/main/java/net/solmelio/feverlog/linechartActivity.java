package net.solmelio.feverlog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Line chart of the temperature readings of one season of one subject, one point per reading,
 * oldest first. Without a "seasons_id" extra the subject's active season is charted. Touching a
 * point shows MyMarkerView over it. The menu shares the chart as a PDF.
 */
public class linechartActivity extends AppCompatActivity {

    private long subject_id;
    private long seasons_id;
    private LineChart chart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linechart);
        if (savedInstanceState == null) {
            ((Globals) getApplication()).addscreenclick("Chart");
        }
        Intent intent = getIntent();
        subject_id = intent.getLongExtra("subject_id", 0);
        seasons_id = intent.getLongExtra("seasons_id", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        chart = findViewById(R.id.chart);
        chart.setNoDataText(getResources().getString(R.string.IDS_CHARTNODATA));
        // seasons_id 0 makes the task read the subject's active season. It calls updaterecs when
        // done.
        new SQLsps(this, null).new fever_getfeverchartrecs().execute(subject_id, seasons_id);
    }

    /**
     * Draws chartproprecs, one point per record: x is the record's position, y its value, and
     * its label rides along as the entry's data. With "xaxisfever" the labels are drawn under the
     * points and the marker shows the value; without it the x-axis has no labels and the marker
     * shows the label. "smoothed" draws a curve instead of straight lines. null means the
     * database could not be read.
     */
    public void updaterecs(ArrayList<CHARTPROPS> chartproprecs) {
        if (chartproprecs == null) {
            Toast.makeText(this, getResources().getString(R.string.ERR_DATABASEERROR), Toast.LENGTH_SHORT).show();
            return;
        }
        if (chartproprecs.isEmpty()) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences(DEFINES.APP_PREFERENCES, Context.MODE_PRIVATE);
        boolean xaxisfever = prefs.getBoolean(DEFINES.XAXISFEVER, DEFINES.xaxisfever_DEF);
        boolean smoothed = prefs.getBoolean(DEFINES.SMOOTHED, DEFINES.smoothed_DEF);
        boolean celsius = prefs.getBoolean(DEFINES.UNITSCELSIUS, DEFINES.unitscelsius_DEF);

        ArrayList<Entry> entries = new ArrayList<Entry>();
        ArrayList<String> labels = new ArrayList<String>();
        for (int i = 0; i < chartproprecs.size(); i++) {
            CHARTPROPS rec = chartproprecs.get(i);
            // Stored values are Celsius; a Fahrenheit user sees them as the fever list shows them.
            float value = celsius ? rec.getValue() : 32 + rec.getValue() * 1.8f;
            entries.add(new Entry(i, value, rec.getXaxis()));
            labels.add(rec.getXaxis());
        }
        LineDataSet dataset = new LineDataSet(entries, getResources().getString(R.string.IDS_CHARTFEVER));
        dataset.setMode(smoothed ? LineDataSet.Mode.CUBIC_BEZIER : LineDataSet.Mode.LINEAR);

        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        xAxis.setDrawLabels(xaxisfever);
        chart.setMarker(new MyMarkerView(this, R.layout.chart_marker, xaxisfever));
        chart.setData(new LineData(dataset));
        chart.invalidate();
    }

    /**
     * Writes the chart as it is shown to a one-page PDF named after the subject and offers it to
     * other apps.
     */
    private void sharechart() {
        library mylib = new library(this);
        String subject_name = "";
        SUBJREC subjrec = new SQLsps(this, null).subject_getrecord(subject_id);
        if (subjrec != null) {
            subject_name = subjrec.getName();
        }
        File file;
        try {
            file = mylib.createnewfile("pdf", Environment.DIRECTORY_DOCUMENTS, String.format("%s_", subject_name));
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        new Pdfclass(this).PdfChartView(chart, null, file);
        mylib.sharemePdf(file, "pdf", subject_name);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_share:
                sharechart();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_share);
        if (item != null) {
            // Sharing is offered only from KitKat on, where PDF documents can be written.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_linechart, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
