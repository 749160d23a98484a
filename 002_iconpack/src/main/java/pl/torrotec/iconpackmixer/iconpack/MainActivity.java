package pl.torrotec.iconpackmixer.iconpack;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

import pl.torrotec.iconpackmixer.iconpack.adapter.IconAdapter;
import pl.torrotec.iconpackmixer.iconpack.util.ItemClickListener;

/**
 * Lists the pack's icons, those that its assets/appfilter.xml names. A tap hands the icon back to
 * the app that asked for it, such as a launcher picking an icon, and closes.
 */
public class MainActivity extends AppCompatActivity implements ItemClickListener<String> {
    /**
     * onItemClicked cuts this prefix off by its length to get the resource id back.
     */
    private static final String DRAWABLE_URI = "drawable://";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        // The header row spans the whole grid.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0, the header, takes all 4 spans and each icon takes 1, so four icons
                // share a row.
                return position == 0 ? layoutManager.getSpanCount() : 1;
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new IconAdapter(this, loadIcons(), this));
    }

    /**
     * The drawable:// URI of each drawable that the appfilter names, once each.
     */
    private ArrayList<String> loadIcons() {
        ArrayList<String> icons = new ArrayList<>();
        // Any failure, such as a missing asset or malformed XML, is printed and the icons read so
        // far are returned. The grid may then show fewer icons or none.
        try (InputStream stream = getAssets().open("appfilter.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, "utf-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                    int id = getResources().getIdentifier(parser.getAttributeValue(null, "drawable"), "drawable", getPackageName());
                    // getIdentifier gives 0 for a name with no drawable, so such items are
                    // skipped. contains keeps only the first appearance of each id, so an icon
                    // named twice is listed once.
                    if (id > 0 && !icons.contains(DRAWABLE_URI + id)) {
                        icons.add(DRAWABLE_URI + id);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return icons;
    }

    @Override
    public void onItemClicked(String item) {
        int id = Integer.parseInt(item.substring(DRAWABLE_URI.length()));
        Intent result = new Intent();
        result.putExtra("icon", BitmapFactory.decodeResource(getResources(), id));
        setResult(RESULT_OK, result);
        finish();
    }
}
