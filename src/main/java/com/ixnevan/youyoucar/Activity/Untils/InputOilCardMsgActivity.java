/*
 * Lets the user enter a card number twice and, when both entries are filled and match, sends it to
 * the server under a key chosen by the type extra. The type is read in onCreate and picks the
 * title, the request key and which field of the cached user is updated. A successful upload stores
 * the number on the cached user, saves it and finishes, returning to the card list, which rereads
 * the user on resume. A failed upload only closes the progress dialog.
 */
package com.ixnevan.youyoucar.Activity.Untils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.View.FocusEditText;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;

public class InputOilCardMsgActivity extends TitleBaseActivity {

    private Button confirm;
    private FocusEditText cardnumber1,cardnumber2;

    /**
     * Set once in onCreate from the "type" extra. Any value other than 0 is treated as the second
     * card by the title, the request key and the success handler alike.
     */
    private int type=0;//0代表输入中石油   1代表输入中石化

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_oil_card_msg);
        setTitleState();

        // A missing extra defaults to 0, the first card.
        type=getIntent().getIntExtra("type",0);

        bindTitle(true,"修改"+(type==0?"中国石油":"中国石化")+"油卡",-1);

        confirm= findViewById(R.id.confirm);
        cardnumber2= findViewById(R.id.card_number2);
        cardnumber1= findViewById(R.id.card_number1);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number1=cardnumber1.getText();
                String number2=cardnumber2.getText();

                // The empty check runs first, so a blank field never reaches the comparison. For
                // example, "123" and "124" give the mismatch toast and no upload.
                if(StringManagerUtil.CheckNull(number1)||StringManagerUtil.CheckNull(number2))
                    DialogUtil.ShowToast(context,"卡号不能为空！");
                else if(!StringManagerUtil.equal(number1,number2))
                    DialogUtil.ShowToast(context,"两次输入号码不一致！");
                else
                    editCardNumber(number1);
            }
        });
    }

    /*
    * 上传卡号信息到服务器
    * */
    private void editCardNumber(final String number) {
        DialogUtil.showDialog(context,"正在上传……");
        // Builds a user-type request for the edit_ucard method; the one field added next carries
        // the number.
        RequestParams requestParams=new ParamsBuilder(context).setMethod("edit_ucard").setMethodType("user").build();
        requestParams.put((type==0)?"ucard_sy":"ucard_sh",number);

        ResolveDataHelperLib resolveDataHelperLib=new ResolveDataHelperLib(context,null,requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object o) {
                DialogUtil.dismissDialog();
                // The cached user is changed only after the server accepts the number, and
                // saveUser then persists it before the screen closes.
                if(type==0)
                    ApplicationData.getUser().setUcard_sy(number);
                else
                    ApplicationData.getUser().setUcard_sh(number);
                ApplicationData.saveUser();
                finish();
            }

            @Override
            public void onFail(String s) {
                // On failure the dialog closes and the screen stays open with both entries intact,
                // so the user can retry.
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.StartGetData();
    }

    /**
     * Starter used by the card list; type should be 0 or 1 to match its two fields.
     */
    public static void startInputCard(Context context, int type){
        Intent intent=new Intent(context,InputOilCardMsgActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard, addressed through the first field, when the screen leaves the
        // foreground.
        FunUntil.hideSoftInput(cardnumber1.getEditText(),context);
    }
}
