/*
 * An oil card recharge form. On each resume it reads the user's two stored card numbers from
 * ApplicationData, hides any empty one and auto-selects a card, or opens EditOilCardActivity when
 * both are empty. The amount comes from a grid of fixed values shown as "￥N元". The next button
 * validates the card and amount, sends the recharge request and, on reply, opens
 * PayOilCardConfirmActivity with the returned order uuid.
 */
package com.ixnevan.youyoucar.Activity.Untils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevan.youyoucar.Adapter.CardModeAdapter;
import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Data.CardMode;
import com.ixnevan.youyoucar.Data.PayMsg;
import com.ixnevan.youyoucar.Data.PayOilConfirmMsg;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.TabView;

import java.util.ArrayList;
import java.util.List;

public class PayOilCardActivity extends TitleBaseActivity {

	private Button next;
	private TextView cardmoney, cardusername, cardnumber;
	private TextView oil_card1, oil_card2;
	private TextView user_bind_phone;

	private ImageView choicetag1, choicetag2;
	private TextView cardtype;
	private View card_type1, card_type2;

	private TabView tabView;
	private CardModeAdapter cardModeAdapter;

	/**
	 * "1" means the card_type1 row is selected and "2" the card_type2 row, and calcPayOrder maps
	 * this to the server's ucard_type.
	 */
	private String oilCardType = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_oil_card);
		setTitleState();
		bindTitle(true, "油卡充值", "修改油卡");
		initView();
		initTabView();
		// Clicking the title text opens the card editor, and changeCardState also triggers this
		// click programmatically.
		title_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, EditOilCardActivity.class);
				startActivity(intent);
			}
		});
		initListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing in onResume makes numbers saved in EditOilCardActivity show up when the user
		// returns.
		changeCardState();
	}

	private void changeCardState() {
		oil_card1.setText(ApplicationData.getUser().getUcard_sy());
		oil_card2.setText(ApplicationData.getUser().getUcard_sh());
		// With no card saved, the posted click sends the user to the edit screen. It is posted so
		// it runs after this lifecycle call returns.
		if (StringManagerUtil.CheckNull(ApplicationData.getUser().getUcard_sy())
				&& StringManagerUtil.CheckNull(ApplicationData.getUser().getUcard_sh())) {
			title_text.post(new Runnable() {

				@Override
				public void run() {
					title_text.performClick();
				}
			});
		} else {

			// Card 2's click is posted before card 1's, and posted runnables run in order. With
			// both cards saved, card 1's click runs last, so oilCardType ends as "1".
			if (StringManagerUtil.CheckNull(ApplicationData.getUser().getUcard_sh())) {
				card_type2.setVisibility(View.GONE);
			} else {
				card_type2.setVisibility(View.VISIBLE);
				card_type2.post(new Runnable() {
					@Override
					public void run() {
						card_type2.performClick();
					}
				});
			}

			if (StringManagerUtil.CheckNull(ApplicationData.getUser().getUcard_sy())) {
				card_type1.setVisibility(View.GONE);
			} else {
				card_type1.setVisibility(View.VISIBLE);
				card_type1.post(new Runnable() {
					@Override
					public void run() {
						card_type1.performClick();
					}
				});
			}
		}
	}

	/**
	 * Each row click copies that row's displayed number into cardnumber and records oilCardType,
	 * which is what calcPayOrder later reads.
	 */
	private void initListener() {
		card_type1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choicetag2.setVisibility(View.INVISIBLE);
				choicetag1.setVisibility(View.VISIBLE);
				cardtype.setText("中国石油");
				cardnumber.setText(oil_card1.getText());
				oilCardType = "1";
			}
		});
		card_type2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choicetag1.setVisibility(View.INVISIBLE);
				choicetag2.setVisibility(View.VISIBLE);
				cardtype.setText("中国石化");
				cardnumber.setText(oil_card2.getText());
				oilCardType = "2";

			}
		});

		cardusername.setText(ApplicationData.getUser().getTrue_name());
		user_bind_phone.setText(ApplicationData.getUser().getUser_phone());

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calcPayOrder();
			}
		});
	}

	private void calcPayOrder() {

		// Price is derived from the display text, so "￥200元" becomes "200". An empty string fails
		// the check below.
		final String oilCardNumber = cardnumber.getText().toString();
		final String price = cardmoney.getText().toString()
				.replace("￥", "")
				.replace("元", "");
		if (StringManagerUtil.CheckNull(oilCardNumber)) {
			DialogUtil.ShowToast(context, "卡号不能为空！");
		} else if (StringManagerUtil.CheckNull(price)) {
			DialogUtil.ShowToast(context, "价格不能为空！");
		} else {
			DialogUtil.showDialog(context, "正在创建交易……");
			// The confirm message keeps the display forms, the "￥200元" amount and the card label,
			// while the request below sends the stripped price.
			final PayOilConfirmMsg confirmMsg = new PayOilConfirmMsg(
					StringManagerUtil.equal(oilCardType, "1") ? "中国石油" : "中国石化", oilCardNumber,
					ApplicationData.getUser().getTrue_name(), cardmoney
							.getText().toString(), user_bind_phone.getText()
							.toString());
			RequestParams params = new ParamsBuilder(context).setMethod(
					"recharge").setMethodType("oil_card").build();
			params.put("ucard_number", oilCardNumber);
			// The server code is the reverse of oilCardType: local "1" sends "2", local "2" sends
			// "1".
			params.put("ucard_type", oilCardType.equals("1") ? "2" : "1");
			params.put("price", price);

			ResolveDataHelperLib<PayMsg> helper = new ResolveDataHelperLib<PayMsg>(
					context, new PayMsg(), params);
			helper.setOnResolveDataFinish(new onResolveDataFinish() {

				@Override
				public void resolveFinish(Object result) {
					DialogUtil.dismissDialog();
					PayMsg payMsg = (PayMsg) result;
					// The confirm screen needs the server's order uuid, which is known only after
					// this reply.
					confirmMsg.setUuid(payMsg.getOrder().getUuid());
					PayOilCardConfirmActivity.startPay(context, confirmMsg,
							payMsg);

				}

				@Override
				public void onFail(String errorCode) {
					DialogUtil.dismissDialog();
				}
			});
			helper.StartGetData();
		}
	}

	private void initView() {
		next = findViewById(R.id.next);
		cardmoney = findViewById(R.id.card_money);
		cardusername = findViewById(R.id.card_user_name);
		cardnumber = findViewById(R.id.card_number);
		cardtype = findViewById(R.id.card_type);
		tabView = findViewById(R.id.mode_list);

		choicetag2 = findViewById(R.id.choice_tag2);
		oil_card2 = findViewById(R.id.oil_card2);

		choicetag1 = findViewById(R.id.choice_tag1);
		oil_card1 = findViewById(R.id.oil_card1);

		user_bind_phone = findViewById(R.id.user_bind_phone);

		card_type1 = findViewById(R.id.card_type1);
		card_type2 = findViewById(R.id.card_type2);
	}

	/**
	 * Eight fixed amounts from 100 to 3000, single-select with no way to clear every choice, laid
	 * out four per line. The first one, 100, is selected at start.
	 */
	private void initTabView() {
		List<CardMode> cardModeList = new ArrayList<CardMode>();
		cardModeList.add(new CardMode("100"));
		cardModeList.add(new CardMode("200"));
		cardModeList.add(new CardMode("300"));
		cardModeList.add(new CardMode("500"));
		cardModeList.add(new CardMode("800"));
		cardModeList.add(new CardMode("1000"));
		cardModeList.add(new CardMode("2000"));
		cardModeList.add(new CardMode("3000"));
		cardModeAdapter = new CardModeAdapter(context);
		cardModeAdapter.setCardModeList(cardModeList);
		cardModeAdapter.setOnChoiceListener(new CardModeAdapter.onChoiceListener() {

			@Override
			public void onChoice(CardMode mode) {
				// calcPayOrder depends on this exact "￥…元" format when it strips the price back
				// out.
				cardmoney.setText("￥" + mode.getMode_value() + "元");
			}
		});

		tabView.setIsMultiSelect(false);
		tabView.setCanCancelAll(false);
		tabView.setAdjustMode(true);
		tabView.setAdjustLineCount(4);
		tabView.setAdapter(cardModeAdapter);
		tabView.initData();

		tabView.setChoice(0, true);
	}

}
