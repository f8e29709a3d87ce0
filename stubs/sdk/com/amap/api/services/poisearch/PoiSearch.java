// Stand-in for AMap search's PoiSearch (com.amap.api.services.poisearch), a remote service. It
// searches its own data file, pois.txt beside this class on the class path: one place a line,
// tab-separated "typeCode cityCode latitude longitude title", lines starting with '#' skipped.
// It keeps, in file order, the places whose type code is the query's type, whose title holds the
// keyword, whose city code is the query's city (when limited to the city and the city is not "",
// which means the whole country) and that lie within the bound's radius; then it reports the
// query's page (numbered from 0) on the main thread, with code 1000, or READ_FAILED and no result
// when the file cannot be read.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PoiSearch {
    private static final int SUCCESS = 1000;
    private static final int READ_FAILED = 1900;

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ArrayList<PoiItem> found;
                try {
                    found = search();
                } catch (IOException e) {
                    listener.onPoiSearched(null, READ_FAILED);
                    return;
                }
                int from = Math.min(found.size(), query.pageNum * query.pageSize);
                int to = Math.min(found.size(), from + query.pageSize);
                listener.onPoiSearched(new PoiResult(new ArrayList<>(found.subList(from, to))), SUCCESS);
            }
        });
    }

    private ArrayList<PoiItem> search() throws IOException {
        InputStream in = PoiSearch.class.getResourceAsStream("pois.txt");
        if (in == null) {
            throw new FileNotFoundException("pois.txt");
        }
        ArrayList<PoiItem> found = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] field = line.split("\t");
                LatLonPoint point = new LatLonPoint(Double.parseDouble(field[2]), Double.parseDouble(field[3]));
                if (field[0].equals(query.type) && field[4].contains(query.keyword)
                        && (!query.cityLimit || query.city.isEmpty() || field[1].equals(query.city))
                        && (bound == null || distance(bound.center, point) <= bound.radius)) {
                    found.add(new PoiItem(point, field[4]));
                }
            }
        }
        return found;
    }

    private static float distance(LatLonPoint a, LatLonPoint b) {
        float[] result = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), result);
        return result[0];
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum;
        private boolean cityLimit;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    /** A circle: centre and radius in metres. */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }
}
