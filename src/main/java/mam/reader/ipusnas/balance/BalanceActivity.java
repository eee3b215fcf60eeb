/*
 * Hosts a two-page pager with voucher top-up on one page and purchase history on the other, and
 * restyles the tab icons and labels whenever the page changes. Picking a voucher opens a
 * payment-method chooser. Its result either sends a server request whose returned fields are
 * forwarded to a web payment activity, or opens a second payment activity directly. The history
 * page is filled by a request for the month held in `month`, which prevMonth and nextMonth step
 * between 1 and the current month plus one; that last value means an all-time total. An optional
 * coach-mark overlay is stacked over the layout in a shared FrameLayout until the user dismisses
 * it.
 */
package mam.reader.ipusnas.balance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Calendar;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.MocoPagerAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.Voucher;
import mam.reader.ipusnas.model.order.PurchaseHistory;
import mam.reader.ipusnas.util.Parse;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceActivity extends FragmentActivity implements TopUpFragment.TopUpFragmentListener, PurchaseHistoryFragment.PurchaseHistoryListener, ViewPager.OnPageChangeListener {
    ViewPager mViewPager;

    ImageView ivTopup, ivPurchaseHistory;
    /**
     * Tab bitmaps decoded once in initView and swapped in and out by setActive.
     */
    Bitmap topUpInactive, topUpActive, historyNotActive, historyActive;
    MocoTextView tvTopup, tvPurchaseHistory;

    TopUpFragment mTopUpFragment;
    PurchaseHistoryFragment mPurchaseHistoryFragment;

    AksaramayaApp app;
    Context mContext;
    /**
     * Indexed by month - 1, so month 1 maps to index 0.
     */
    static String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /**
     * One-based month whose history is shown, from 1 up to getMonthNow() + 1. The extra value
     * stands for the ungrouped total rather than a calendar month.
     */
    int month;
    /**
     * Root container, so the coach-mark overlay can be stacked on top of the balance layout and
     * later removed without touching it.
     */
    FrameLayout frame;
    /**
     * Last voucher picked, kept so onActivityResult can read its id once the payment-method
     * chooser returns.
     */
    Voucher voucher;
    /**
     * Request code matched in onActivityResult to recognise the payment-method chooser's result.
     */
    static int REQUEST_SELECT_PAYMENT_METHOD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A FrameLayout draws later children on top of earlier ones, which is how the coach mark
        // covers the page.
        frame = new FrameLayout(this);
        setContentView(frame);

        app = (AksaramayaApp) getApplication();
        mContext = this;

        View balance = LayoutInflater.from(this).inflate(R.layout.balance, null);
        frame.addView(balance);

        // The overlay is added after the balance layout so it sits above it. Its OK button records
        // the coach mark as done and removes only the overlay view.
        if(app.showCoachMark()) {
            final View coachMark = LayoutInflater.from(mContext).inflate(R.layout.coach_mark_topup, null);
            frame.addView(coachMark);
            MocoButton btnOk = (MocoButton) coachMark.findViewById(R.id.coach_mark_topup_btnOk);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    app.doneCoachMark(AksaramayaApp.COACH_MARK_BALANCE_TOPUP);
                    frame.removeView(coachMark);
                }
            });
        }

        // Set before the pager and fragments exist, because the history fragment's onViewCreated
        // callback issues the first history request, and that request reads month.
        month = getMonthNow();
        initView();
    }

    /**
     * Resets both tabs to grey inactive icons, then highlights only the selected one. Position 0
     * is top-up and any other value counts as history. The screen is reported each time.
     */
    void setActive(int pos) {
        ivTopup.setImageBitmap(topUpInactive);
        tvTopup.setTextColor(getResources().getColor(R.color.grey));
        ivPurchaseHistory.setImageBitmap(historyNotActive);
        tvPurchaseHistory.setTextColor(getResources().getColor(R.color.grey));

        if(pos==0) {
            ivTopup.setImageBitmap(topUpActive);
            tvTopup.setTextColor(getResources().getColor(android.R.color.black));
        } else {
            ivPurchaseHistory.setImageBitmap(historyActive);
            tvPurchaseHistory.setTextColor(getResources().getColor(android.R.color.black));
        }
        reportTabScreen(pos);
    }
    /**
     * Maps a page index to an analytics screen name. For any index other than 0 or 1, screen stays
     * null and null is passed to reportScreen.
     */
    void reportTabScreen(int pos) {
        String screen = null;
        switch (pos) {
            case 0:
                screen = "User.TopUpPage";
                break;
            case 1:
                screen = "User.PurchaseHistory";
                break;
        }
        app.reportScreen(screen);
    }

    /**
     * Fragments are added in a fixed order, top-up at index 0 and history at index 1, which the
     * indexes used by setActive, topup and purchaseHistory depend on.
     */
    void initView() {
        mViewPager = (ViewPager) findViewById(R.id.balance_pager);

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        String[] titles = new String[2];

        mTopUpFragment = new TopUpFragment();
        mPurchaseHistoryFragment = new PurchaseHistoryFragment();

        fragments.add(mTopUpFragment);
        fragments.add(mPurchaseHistoryFragment);

        titles[0] = "Top Up";
        titles[1] = "Purchase History";

        MocoPagerAdapter mAdapter = new MocoPagerAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);

        ivTopup = (ImageView) findViewById(R.id.balance_ivTopup);
        ivPurchaseHistory = (ImageView) findViewById(R.id.balance_ivPurchaseHistory);
        tvTopup = (MocoTextView) findViewById(R.id.balance_tvTopup);
        tvPurchaseHistory = (MocoTextView) findViewById(R.id.balance_tvPurchaseHistory);

        // Decoded before the setActive(0) call below; otherwise that call would set null images.
        topUpActive = BitmapFactory.decodeResource(getResources(), R.drawable.ic_top_up_active_30);
        topUpInactive = BitmapFactory.decodeResource(getResources(), R.drawable.ic_top_up_inactive_31);
        historyActive = BitmapFactory.decodeResource(getResources(), R.drawable.ic_purchase_history_active_33);
        historyNotActive = BitmapFactory.decodeResource(getResources(), R.drawable.ic_purchase_history_inactive_32);

        // Styles the first tab explicitly, because the listener is not called for the page shown
        // when the adapter is first attached.
        setActive(0);
    }

    /**
     * Switching the page through setCurrentItem triggers onPageSelected, which restyles the tabs.
     */
    public void topup(View v) {
        mViewPager.setCurrentItem(0);
    }

    public void purchaseHistory(View v) {
        mViewPager.setCurrentItem(1);
    }

    /**
     * Marks the balance coach mark done if it is still pending, then returns RESULT_OK to the
     * caller.
     */
    public void back(View v) {
        if (app.showCoachMark()) {
            app.doneCoachMark(AksaramayaApp.COACH_MARK_BALANCE_TOPUP);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed() finishes the activity, so the caller
        // receives RESULT_OK. The coach-mark flag is still updated afterwards, because the method
        // keeps running.
        setResult(RESULT_OK);
        super.onBackPressed();

        if (app.showCoachMark()) {
            app.doneCoachMark(AksaramayaApp.COACH_MARK_BALANCE_TOPUP);
        }
    }

    @Override
    public void onSelectedVoucher(Voucher v) {
        // The reported value uses integer division by 1000: for example, 25000 becomes 25 and 1500
        // becomes 1.
        app.reportEvent("Point", "Top Up", null, v.getValue()/1000);

        voucher = v;

        Intent intent = new Intent(mContext, PaymentMethodActivity.class);
        intent.putExtra("voucher", v);
        startActivityForResult(intent, REQUEST_SELECT_PAYMENT_METHOD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result from the payment chooser. Depending on the returned constant,
        // it either sends the server request or opens the second payment activity, in both cases
        // with the saved voucher's id; any other value does nothing.
        if(requestCode==REQUEST_SELECT_PAYMENT_METHOD && resultCode==RESULT_OK) {
            Bundle extras = data.getExtras();
            int payment = extras.getInt("payment");
            if(payment==PaymentMethodActivity.BCA) {
                getKlikpayParameters("Voucher", voucher.getId());
            } else if (payment==PaymentMethodActivity.MANDIRI) {
                openMandiriPayment("Voucher", voucher.getId());
            }
        }
    }

    /**
     * Opens the payment activity with only the product type and key; no network call is made here.
     */
    void openMandiriPayment(String type, int key) {
        Intent i = new Intent(mContext, MandiriPaymentActivity.class);
        i.putExtra("type", type);
        i.putExtra("key", key);
        startActivity(i);
    }

    /**
     * POSTs the access token, product type and key. On success, it copies ten fields from the
     * response data into a Bundle for the web payment activity. A missing stored token is sent as
     * an empty string.
     */
    void getKlikpayParameters(String type, int key) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("access_token", app.getSharedPreferences().getString("access_token", ""));
            postData.put("product_type", type);
            postData.put("product_key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject meta = response.getJSONObject(API.RESPONSE.META);
                    int code = meta.getInt(API.RESPONSE.CODE);
                    // A non-success code is ignored silently, and a parse error is swallowed by
                    // the empty catch, so in either case nothing is launched.
                    if(code==API.RESPONSE.SUCCESS) {
                        JSONObject data = response.getJSONObject(API.RESPONSE.DATA);

                        String klikPayCode = Parse.getString(data, "klikPayCode");
                        String transactionNo = Parse.getString(data, "transactionNo");
                        String totalAmount = Parse.getString(data, "totalAmount");
                        // Unlike the other fields read through Parse.getString, this uses
                        // JSONObject.getString, which throws when the key is absent; the catch
                        // then skips the launch.
                        String transactionDate = data.getString("transactionDate");
                        String currency = Parse.getString(data, "currency");
                        String payType = Parse.getString(data, "payType");
                        String callback = Parse.getString(data, "callback");
                        String descp = Parse.getString(data, "descp");
                        String signature = Parse.getString(data, "signature");
                        String klikPayUrl = Parse.getString(data, "klikPayUrl");

                        Bundle b = new Bundle();
                        b.putString("klikPayCode", klikPayCode);
                        b.putString("transactionNo", transactionNo);
                        b.putString("totalAmount", totalAmount);
                        b.putString("transactionDate", transactionDate);
                        b.putString("currency", currency);
                        b.putString("payType", payType);
                        b.putString("callback", callback);
                        b.putString("descp", descp);
                        b.putString("signature", signature);
                        b.putString("klikPayUrl", klikPayUrl);

                        Intent intent = new Intent(mContext, KlikpayActivity.class);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                } catch (JSONException e) {

                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any network or HTTP failure is shown as a long toast with the error text
                // appended.
                app.longToast("Problem adding voucher, " + app.getVolleyError(volleyError));
            }
        };

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, app.getBaseUrl() + API.KLIPAY_REQUEST_PARAMETERS_POST, postData, listener, errorListener);
        // Tagged so the request can be picked out, for example for cancelling, in the app's shared
        // queue.
        request.setTag("get-klikpay-parameters");
        app.getRequestQueue().add(request);
    }

    /**
     * The title is chosen from month. The current month gives "This Month", the current month plus
     * one gives "Total", and anything else gives the name from MONTHS. For example, month 3 while
     * it is May yields "March".
     */
    void getPurchaseHistories() {
        String debugTitle;
        if(month==getMonthNow()) {
            debugTitle = "This Month";
        } else if (month == getMonthNow() + 1) {
            debugTitle = "Total";
        } else {
            debugTitle = MONTHS[month-1];
        }
        final String title = debugTitle;
        
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Totals start at zero and the list starts empty. Whatever has been parsed when an
                // exception hits is still passed to the fragment, so it is updated on every
                // response.
                app.log(this, response.toString());
                ArrayList<PurchaseHistory> purchaseHistories = new ArrayList<PurchaseHistory>();
                int topupPoint = 0;
                int purchasePoint = 0;
                try {
                    JSONObject meta = response.getJSONObject("meta");
                    int code = meta.getInt("code");
                    if(code==API.RESPONSE.SUCCESS) {
                        JSONObject data = response.getJSONObject("data");
                        // These values are discarded, but a missing key still throws and ends
                        // parsing early.
                        data.getInt(API.RESPONSE.CURRENT_PAGE);
                        int currentPageResult = data.getInt(API.RESPONSE.CURRENT_PAGE_RESULT);
                        int offset = data.getInt(API.RESPONSE.OFFSET);
                        data.getInt(API.RESPONSE.LIMIT);
                        data.getInt(API.RESPONSE.TOTAL_RESULT);

                        topupPoint = data.getInt("total_topup");
                        purchasePoint = data.getInt("total_purchase");

                        data.getString("group_by");

                        // entries are keyed by their running index, starting at the page offset
                        JSONObject purchaseData = data.getJSONObject("data");
                        // For example, offset 20 with 10 results reads the keys "20" through "29".
                        for(int i=offset; i<offset+currentPageResult; i++) {
                            JSONObject purchase = purchaseData.getJSONObject(String.valueOf(i));
                            PurchaseHistory p = PurchaseHistory.parse(purchase);
                            purchaseHistories.add(p);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Entries parsed before any exception are kept, so a partly read page can be
                // shown.
                mPurchaseHistoryFragment.setPurchaseHistories(topupPoint, purchasePoint, purchaseHistories);
            }
        };

        // Errors are ignored. The fragment was already cleared before the request was queued, so
        // it stays empty.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        };

        String url;
        // The total view leaves out the group_by and month parameters; any other month asks for
        // group_by=month together with that month's number.
        if(month == getMonthNow()+1) {
            url = app.getBaseUrl() + API.PURCHASE_HISTORIES_GET + "?access_token=" + app.getSharedPreferences().getString("access_token", "");
        } else {
            url = app.getBaseUrl() + API.PURCHASE_HISTORIES_GET + "?access_token=" + app.getSharedPreferences().getString("access_token", "") + "&group_by=month&month=" + month;
        }
        // With a null body, this Volley constructor sends a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null, listener, errorListener);
        app.log(this, request.getUrl());

        // The title is set and old entries cleared before queuing, so the previous month's rows
        // don't show while the request is running.
        mPurchaseHistoryFragment.setTitle(title);
        mPurchaseHistoryFragment.clear();
        app.getRequestQueue().add(request);
    }

    int getMonthNow() {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, matching month and the MONTHS
        // lookup.
        return cal.get(Calendar.MONTH) + 1;
    }

    public void prevMonth(View v) {
        // Stops at month 1, so month never drops below January.
        if(month==1) return;
        month--;
        updateButtonVisibility();
        getPurchaseHistories();
    }

    public void nextMonth(View v) {
        // Stops at the total value, so months after the current one other than that value can
        // never be reached.
        if (month == getMonthNow()+1) return;
        month++;
        updateButtonVisibility();
        getPurchaseHistories();
    }

    /**
     * Called back by the history fragment, so the first history request goes out only after the
     * fragment's view has been created.
     */
    @Override
    public void onViewCreated() {
        getPurchaseHistories();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }
    @Override
    public void onPageSelected(int pos) {
        setActive(pos);
    }
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void prevHistory() {

    }

    @Override
    public void nextHistory() {

    }

    /**
     * Makes exactly one call. Month 1 hides the previous button, the total value hides the next
     * button, and any other month shows both.
     */
    void updateButtonVisibility() {
        if(month==1) {
            mPurchaseHistoryFragment.hidePrevButton();
        } else if (month==getMonthNow()+1) {
            mPurchaseHistoryFragment.hideNextButton();
        } else {
            mPurchaseHistoryFragment.showAllButton();
        }
    }
}
