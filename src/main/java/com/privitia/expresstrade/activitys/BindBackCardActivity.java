/*
 * Lists the user's bound bank cards and lets the user either pick one to return to the calling
 * screen or unbind one. Each onResume starts a worker thread that fetches the card list through
 * paymentApi and posts it to the main-thread handler. The handler switches the empty-state and
 * hint views and passes the JSON to showData. showData keeps two copies of the cards, jsonArray
 * and list, which must stay index-aligned because a tap stores its position in currentItem and
 * both backCardId and the unbind flow read that index. Whether a tap returns the card or opens the
 * unbind popup depends on the result extra read in setLayout.
 */
package com.privitia.expresstrade.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.adapters.BindCardAdapter;
import com.privitia.expresstrade.utils.TextIsNullUtils;
import com.privitia.expresstrade.view.pupopwindow.DeleteBankCardPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 我的银行卡
 */

public class BindBackCardActivity extends MobClickAgentActivity {
    //ListView控件
    protected ListView lvMyBackCard;
    //Toolbar控件
    protected TextView tvToolbarTitle;
    //删除银行卡
    protected TextView tvMyBackCardDeleteCard;
    //返回
    protected ImageButton imgbtnToolbarLeft;
    //新增银行卡
    protected LinearLayout llMyBackCardNewCard;
    //列表底部添加银行卡的视图
    protected View mFooterView;
    //自定义的Adapter
    protected BindCardAdapter bindCardAdapter;
    //弹出窗口
    protected DeleteBankCardPopupWindow deleteBankCardPopupWindow;

    //监听的TAG
    protected String result;
    //当前item的位置
    protected int currentItem;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_my_back_card);
        //获取bundle值
        Bundle bundle = getIntent().getExtras();
        // result stays null when the activity is started without extras, and both the hint text
        // and the tap action depend on it.
        if (bundle != null) {
            result = bundle.getString("result");
        }
    }

    @Override
    protected void findViews() {
        lvMyBackCard = (ListView) findViewById(R.id.lv_my_back_card);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvMyBackCardDeleteCard = (TextView) findViewById(R.id.tv_my_back_card_delete_card);
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
        llMyBackCardNewCard = (LinearLayout) findViewById(R.id.ll_my_back_card_new_card);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        tvToolbarTitle.setText("我的银行卡");
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        //新增银行卡
        llMyBackCardNewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the add-card screen; when that screen closes, onResume reloads the list so
                // the new card shows up.
                toActivity(BindingCardActivity.class);
            }
        });
    }

    @Override
    protected void fetchData() {
        //加载添加银行卡的布局
        mFooterView = View.inflate(this, R.layout.item_bank_foot_view, null);
        // The footer sits after the card rows and has its own click listener, so it offers the
        // same add-card entry as the new-card layout.
        lvMyBackCard.addFooterView(mFooterView);
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到添加银行卡页面
                toActivity(BindingCardActivity.class);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("走了这个方法", "");
    }

    @Override
    protected void onResume() {
        // Refetches on every resume, including the first, so the list reflects cards that were
        // added or removed on other screens.
        super.onResume();
        //获取数据
        getBindCardMessage();
    }

    //获取绑定的银行卡信息
    private void getBindCardMessage() {

        // The network call runs off the main thread and reports back through handler: what 1
        // carries the card list, and what 2 means the call returned null.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Map<String, String> map = new HashMap<String, String>();
                String bindCard = paymentApi.getBindBankCard(map);
                if (bindCard != null) {
                    Log.e("我的银行卡", bindCard);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = bindCard;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(2);
                }

            }
        }.start();
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch views. Codes: 1 is the
     * card-list JSON, 2 is no response, 3 is the unbind response.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // With a response, the new-card layout hides and the hint shows; showData
                    // switches them back if the array turns out to be empty.
                    llMyBackCardNewCard.setVisibility(View.GONE);
                    String bindCard = (String) msg.obj;
                    tvMyBackCardDeleteCard.setVisibility(View.VISIBLE);
                    // The hint text uses the same test on result that decides whether a tap picks
                    // a card or offers to unbind it.
                    if (TextIsNullUtils.textISNull(result)) {
                        tvMyBackCardDeleteCard.setText("请选择提现银行卡");
                    } else {
                        tvMyBackCardDeleteCard.setText("点击银行卡解除绑定");
                    }
                    showData(bindCard);
                    break;
                case 2:
                    llMyBackCardNewCard.setVisibility(View.VISIBLE);
                    tvMyBackCardDeleteCard.setVisibility(View.GONE);
                    break;
                case 3:
                    String deleteMessage = (String) msg.obj;
                    if (deleteMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(deleteMessage);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                Toast.makeText(BindBackCardActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
                                if (list != null) {
                                    // Removing the same index from both copies keeps list and
                                    // jsonArray aligned, so later taps still map to the right card
                                    // id. For example, with three cards and currentItem 1, both
                                    // drop the second card and the former third card becomes index
                                    // 1.
                                    list.remove(currentItem);
                                    jsonArray.remove(currentItem);
                                }
                                bindCardAdapter.notifyDataSetChanged();
                                // After the last card goes, the footer is removed and the new-card
                                // layout takes its place as the add entry.
                                if (list.size() == 0) {
                                    lvMyBackCard.removeFooterView(mFooterView);
                                    llMyBackCardNewCard.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // A non-zero code shows the server's message text and leaves the
                                // list as it was.
                                String message = jsonObject.getString("message");
                                Toast.makeText(BindBackCardActivity.this, message, Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    JSONArray jsonArray;
    List<Map<String, String>> list;

    /**
     * Parses the card-list JSON array into one map per card, with the six string fields id, bank,
     * code, number, state and time, for the adapter.
     */
    public void showData(String bindCard) {
        try {
            jsonArray = new JSONArray(bindCard);
            list = new ArrayList<Map<String, String>>();
            // An empty array switches back to the new-card layout and hides the hint, and no
            // adapter or item listener is set.
            if (jsonArray.length() == 0) {
                llMyBackCardNewCard.setVisibility(View.VISIBLE);
                tvMyBackCardDeleteCard.setVisibility(View.GONE);
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Map<String, String> map = new HashMap<String, String>();
                    // getString throws JSONException if a card lacks any of these keys, which
                    // skips the adapter setup below, so the previous adapter stays on screen.
                    map.put("id", jsonObject.getString("id"));
                    map.put("bank", jsonObject.getString("bank"));
                    map.put("code", jsonObject.getString("code"));
                    map.put("number", jsonObject.getString("number"));
                    map.put("state", jsonObject.getString("state"));
                    map.put("time", jsonObject.getString("time"));
                    list.add(map);
                }
                // A fresh adapter is built on every load, replacing the one from the previous
                // resume.
                bindCardAdapter = new BindCardAdapter(this);
                bindCardAdapter.setData(list);
                // The footer dropped when the last card was unbound comes back with the cards.
                if (lvMyBackCard.getFooterViewsCount() == 0) {
                    lvMyBackCard.addFooterView(mFooterView);
                }
                lvMyBackCard.setAdapter(bindCardAdapter);
                lvMyBackCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.e("点击了第", position + "个条目!");
                        // Stored for later steps: backCardId reads it at once, while the unbind
                        // thread and its result handler read it only after the popup is confirmed.
                        currentItem = position;
                        if (TextIsNullUtils.textISNull(result)) {
                            backCardId();
                        } else {
                            showDeleteWindow();
                        }


                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //点击ListView的item回传数据
    private void backCardId() {
        // Returns the tapped card to the caller with result code 1 and the extras id, number,
        // bankName and code; bankName carries the JSON bank field. The activity then finishes.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (jsonArray != null) {
            try {
                bundle.putString("id", jsonArray.getJSONObject(currentItem).getString("id"));
                bundle.putString("number", jsonArray.getJSONObject(currentItem).getString("number"));
                bundle.putString("bankName", jsonArray.getJSONObject(currentItem).getString("bank"));
                bundle.putString("code", jsonArray.getJSONObject(currentItem).getString("code"));
                intent.putExtras(bundle);
                setResult(1, intent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 显示刪除页面popupWindow
     */
    private void showDeleteWindow() {
        // itemsOnClick is assigned when the activity is constructed, so a new popup is built for
        // each tap and shown at the bottom centre of the root layout.
        if (itemsOnClick != null) {
            deleteBankCardPopupWindow = new DeleteBankCardPopupWindow(BindBackCardActivity.this, itemsOnClick);
        }
        deleteBankCardPopupWindow.showAtLocation((View) findViewById(R.id.activity_my_back_card), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Every popup button dismisses the popup first; only btn_pick_photo goes on to unbind
            // the card.
            deleteBankCardPopupWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_pick_photo:
                    //解绑银行卡
                    deleteCard();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 解绑列表中的银行卡
     */
    public void deleteCard() {

        // Looks up the card id at currentItem in jsonArray and posts the server reply to handler
        // as what 3; a null reply sends nothing, so the list stays unchanged.
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (jsonArray != null) {
                    Map<String, String> map = new HashMap<String, String>();
                    try {
                        String id = jsonArray.getJSONObject(currentItem).getString("id");
                        map.put("id", id);
                        String deleteMessage = paymentApi.deleteBindBankCard(map);

                        if (deleteMessage != null) {
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = deleteMessage;
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        }.start();

    }

    //返回
    public void goBack(View view) {
        // Behaves the same as the hardware back key.
        onBackPressed();
    }
}
