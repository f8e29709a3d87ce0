/*
 * Lists every image in the shared media store, newest first, in a three-column grid and lets the
 * user tick up to limitSize of them. Each tap toggles a Uri in choiceList. Both the check marks
 * and the confirm button read that list, so each change is followed by refreshSure and
 * notifyDataSetChanged. Confirm returns the ticked Uris in tap order; back returns nothing.
 */
package com.torveria.lzclib.Activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.R;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FunUntil;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图。intent 参数 "limitsize" 为最多可选张数；确定后以 "uriList"（Uri 数组）返回
 */
public class PickImgActivity extends Activity {
    private static final int COLUMNS = 3;
    private List<Uri> uris = new ArrayList<>();
    private List<Uri> choiceList = new ArrayList<>();
    private int limitSize;
    private TextView sure;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_img);
        // Defaults to a single picture when the caller passes no limit.
        limitSize = getIntent().getIntExtra("limitsize", 1);
        loadImgs();
        GridView gridView = findViewById(R.id.pick_img_grid);
        gridView.setNumColumns(COLUMNS);
        gridView.setEmptyView(findViewById(R.id.pick_img_empty));
        adapter = new ImgAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> choice(uris.get(position)));
        sure = findViewById(R.id.pick_img_sure);
        sure.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("uriList", choiceList.toArray(new Uri[choiceList.size()]));
            setResult(RESULT_OK, data);
            finish();
        });
        findViewById(R.id.pick_img_back).setOnClickListener(v -> finish());
        // Called once at start, so the button shows 0 of limitSize and starts disabled.
        refreshSure();
    }

    /**
     * 按加入时间倒序列出相册图片
     */
    private void loadImgs() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty, and the grid then shows its empty view.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Each row becomes a content Uri built from its _ID, the only column queried.
            uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
        }
        cursor.close();
    }

    private void choice(Uri uri) {
        // Tapping a chosen picture always unchooses it, even at the limit. Only adding is blocked,
        // with a toast and no redraw.
        if (choiceList.contains(uri)) {
            choiceList.remove(uri);
        } else if (choiceList.size() >= limitSize) {
            DialogUtil.ShowToast(this, getString(R.string.lib_photo_pick_limit, limitSize));
            return;
        } else {
            choiceList.add(uri);
        }
        refreshSure();
        adapter.notifyDataSetChanged();
    }

    private void refreshSure() {
        sure.setText(getString(R.string.lib_photo_pick_sure, choiceList.size(), limitSize));
        // Confirm stays disabled while nothing is chosen, so the returned array is never empty.
        sure.setEnabled(choiceList.size() != 0);
    }

    private class ImgAdapter extends BaseAdapter {
        /**
         * Cells are square: the screen width divided over three columns sets both the row height
         * and the image load size.
         */
        private int size = ScreenData.widthPX / COLUMNS;

        @Override
        public int getCount() {
            return uris.size();
        }

        @Override
        public Object getItem(int position) {
            return uris.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(PickImgActivity.this).inflate(R.layout.item_pick_img, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            }
            Uri uri = uris.get(position);
            SimpleDraweeView img = convertView.findViewById(R.id.pick_img_item_img);
            // Rows are recycled, so the tag holds the Uri last loaded into this view, and the load
            // is skipped when it already shows this picture.
            if (!uri.equals(img.getTag())) {
                img.setTag(uri);
                FunUntil.loadImg(size, size, img, uri);
            }
            // The check mark is set on every bind, because a recycled view may carry another row's
            // state.
            convertView.findViewById(R.id.pick_img_item_check).setVisibility(choiceList.contains(uri) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
