/*
 * Lists three book filters and returns the chosen one to the caller. Tapping a row reports an
 * analytics event, puts the matching BookFragment constant in a "type" extra, sets RESULT_OK and
 * finishes.
 */
package mam.reader.ipusnas.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;

public class TypeActivity extends Activity implements AdapterView.OnItemClickListener{

    AksaramayaApp app;
    Context mContext;

    ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app     = (AksaramayaApp) getApplication();
        mContext= this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_type);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is reported each time the activity returns to the foreground, not only when
        // it is created.
        app.reportScreen("Filter.ByRecommendation");
    }

    void initView() {
        lv = (ListView) findViewById(R.id.book_type_listView);
        // Row order must match the switch in onItemClick: positions 0, 1 and 2 map to recommended,
        // most recent and most popular.
        String[] names = {
                "Recommended",
                "Most Recent",
                "Most Popular",
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.simple_text_large, R.id.simple_text_text, names);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent it = new Intent();
        // Each case reports its event and stores the matching constant under "type", which the
        // caller reads from the result intent.
        switch (i) {
            case 0 :
                app.reportEvent("Book", "Filter", "Recommended", 0L);
                it.putExtra("type", BookFragment.RECOMMENDED_BOOKS);
                break;
            case 1 :
                app.reportEvent("Book", "Filter", "Most Recent", 0L);
                it.putExtra("type", BookFragment.MOST_RECENT_BOOKS);
                break;
            case 2 :
                app.reportEvent("Book", "Filter", "Most Popular", 0L);
                it.putExtra("type", BookFragment.MOST_POPULAR_BOOKS);
                break;
        }
        setResult(RESULT_OK, it);
        finish();
    }

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED and no type.
     */
    public void close(View view) {
        finish();
    }
}
