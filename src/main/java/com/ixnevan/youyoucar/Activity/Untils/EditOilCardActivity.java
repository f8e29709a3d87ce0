/*
 * Shows the user's two saved oil card numbers from the cached user record and opens
 * InputOilCardMsgActivity to change either one, passing type 0 for the first card and type 1 for
 * the second. The numbers are reloaded in onResume, so a number saved by the input screen appears
 * when the user comes back. When both numbers are blank, leaving by the title's left button or by
 * the back key opens MainActivity instead of just closing.
 */
package com.ixnevan.youyoucar.Activity.Untils;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevan.youyoucar.Activity.Main.MainActivity;
import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.R;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Untils.StringManagerUtil;

public class EditOilCardActivity extends TitleBaseActivity {

    /**
     * cardnum1 shows ucard_sy and cardnum2 shows ucard_sh. The left-button and back-key checks
     * read these views, not the user record.
     */
    private TextView cardnum1,cardnum2;
    private LinearLayout shihua,shiyou;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_oil_card);
        setTitleState();
        bindTitle(true,"油卡信息",-1);
        initView();
    }

    private void initData() {
        cardnum1.setText(ApplicationData.getUser().getUcard_sy());
        cardnum2.setText(ApplicationData.getUser().getUcard_sh());
    }

    @Override
    protected void onResume() {
        // Runs before super, so the fields are filled on first show and refreshed each time the
        // input screen finishes.
        initData();
        super.onResume();
    }

    private void initView() {
        cardnum2= findViewById(R.id.card_num2);
        cardnum1= findViewById(R.id.card_num1);
        shihua= findViewById(R.id.shihua);
        shiyou= findViewById(R.id.shiyou);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CheckNull true for both means no card has been set yet. In that case
                // MainActivity is started and this screen stays on the stack; otherwise this
                // screen just finishes.
                if(StringManagerUtil.CheckNull(cardnum1.getText().toString())&&StringManagerUtil.CheckNull(cardnum2.getText().toString())) {
                    Intent intent=new Intent(context, MainActivity.class);
                    startActivity(intent);
                }
                else
                    finish();
            }
        });

        shiyou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 0 makes the input screen write ucard_sy, which is the field cardnum1 shows.
                InputOilCardMsgActivity.startInputCard(context,0);
            }
        });

        shihua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputOilCardMsgActivity.startInputCard(context,1);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so the activity is not finished. Any other key,
        // or a back press while a number is set, takes the default path.
        if (keyCode == KeyEvent.KEYCODE_BACK&&StringManagerUtil.CheckNull(cardnum1.getText().toString())&&StringManagerUtil.CheckNull(cardnum2.getText().toString())) {
            Intent intent=new Intent(context, MainActivity.class);
            startActivity(intent);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
