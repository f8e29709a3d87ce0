/*
 * Shows the saved real-name record read-only. It fetches the record on start, binds the text
 * fields into the layout and loads the front, back and face images from their stored paths.
 * Tapping title_text opens IdCardCreate1Activity and closes this screen. A failed fetch shows the
 * parent view's error state, and its refresh listener sets loading and fetches again.
 */
package com.ixnevan.youyoucar.Activity.OpenCard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnevan.youyoucar.Data.IdCard;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.Untils.UUPauUntil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.View.ParentView;

public class IdCardShowActivity extends TitleBaseActivity {
    private SimpleDraweeView img1, img2, img3;
    private ParentView parent_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card_show);
        setTitleState();
        bindTitle(true, "实名信息", "编辑");
        img3 = findViewById(R.id.img3);
        img2 = findViewById(R.id.img2);
        img1 = findViewById(R.id.img1);
        parent_view = findViewById(R.id.parent_view);
        parent_view.setReFreshDataListener(() -> {
            parent_view.setstaus(ParentView.Staus.Loading);
            GetData();
        });
        // Finishes after starting the editor, so going back from the editor does not return to
        // this screen.
        title_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, IdCardCreate1Activity.class);
                startActivity(intent);
                IdCardShowActivity.this.finish();
            }
        });
        GetData();
    }

    /**
     * Same get_real request as the editable screen. This one also loads the face image, using
     * getId_face_code as its path.
     */
    private void GetData() {
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new IdCard(), new ParamsBuilder(context).setMethodType("applybn").setMethod("get_real").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object object) {
                IdCard idCard = (IdCard) object;
                parent_view.setstaus(ParentView.Staus.Normal);
                idCard.BeanBindToView(IdCardShowActivity.this.getWindow().getDecorView(), R.id.class);
                // Each height is the screen width divided by that view's aspect ratio; for
                // example, 1080 px at ratio 1 gives 1080 px.
                FunUntil.loadImg(ScreenData.widthPX, (int) (ScreenData.widthPX / img1.getAspectRatio()), img1, UUPauUntil.formatBaseUrl(idCard.getId_card_img1_url()));
                FunUntil.loadImg(ScreenData.widthPX, (int) (ScreenData.widthPX / img2.getAspectRatio()), img2, UUPauUntil.formatBaseUrl(idCard.getId_card_img2_url()));
                FunUntil.loadImg(ScreenData.widthPX, (int) (ScreenData.widthPX / img3.getAspectRatio()), img3, UUPauUntil.formatBaseUrl(idCard.getId_face_code()));
            }

            @Override
            public void onFail(String erroCode) {
                // Leaves the fields unbound; the refresh listener set in onCreate retries.
                parent_view.setstaus(ParentView.Staus.Error);
            }
        });
        resolveDataHelperLib.StartGetData();

    }
}
