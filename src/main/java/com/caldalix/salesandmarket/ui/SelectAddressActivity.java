/*
 * Lists the signed-in user's addresses so one can be picked, with the default address placed
 * first. Tapping an address returns it to the caller as the "select_address" extra with RESULT_OK
 * and finishes. The add button opens EditAddressActivity and the manage menu item opens
 * ManageAddressActivity, both for a result, and the list is fetched again only when either returns
 * RESULT_OK. getAddresses signs a GET on userId, parses the JSON with Gson and swaps the list
 * contents on the UI thread, or shows a toast on failure.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.SelectAddressAdapter;
import com.caldalix.salesandmarket.data.bean.SelectAddress;
import com.caldalix.salesandmarket.data.net.response.AddressListResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.timmy.tdialog.TDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SelectAddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that tell the two child screens apart in onActivityResult.
     */
    private static final int ADD_ADDRESS = 1;
    private static final int MANAGE_ADDRESS = 2;
    private RecyclerView mRecyclerView;
    private Button mBtnAdd;
    private SelectAddressAdapter mAdapter;
    /**
     * The adapter is built on this same list instance, so it is cleared and refilled in place
     * instead of being replaced.
     */
    private List<SelectAddress> mList = new ArrayList<>();

    private TDialog mTDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);

        Toolbar toolbar = findViewById(R.id.toolbar);

        Utility.initActionBar(this, toolbar);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mBtnAdd = (Button) findViewById(R.id.btn_add);

        mTDialog = Utility.createTDialog(getSupportFragmentManager(), false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // The listener is set before the adapter is attached, so every row can report a selection.
        mAdapter = new SelectAddressAdapter(mList);
        mAdapter.setListener(new OnAddressSelectListener() {
            @Override
            public void onAddressSelect(SelectAddress address) {
                Intent intent = new Intent();
                // Putting the address in an Intent requires SelectAddress to be Serializable or
                // Parcelable.
                intent.putExtra("select_address", address);

                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        getAddresses();

        mBtnAdd.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.select_address, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.manage:
                Intent intent = new Intent(this, ManageAddressActivity.class);
                startActivityForResult(intent, MANAGE_ADDRESS);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                Intent intent = new Intent(this, EditAddressActivity.class);
                intent.putExtra("add_or_edit", 0);
                startActivityForResult(intent, ADD_ADDRESS);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both child screens reload the list only on RESULT_OK, so a cancelled add or manage keeps
        // the current rows.
        switch (requestCode) {
            case ADD_ADDRESS:
            case MANAGE_ADDRESS:
                if (resultCode == RESULT_OK)
                    getAddresses();
                break;
            default:
                break;
        }
    }

    private void getAddresses() {
        // A user id that was never stored gives 0, which is still sent.
        int userId = PreferenceManager.getDefaultSharedPreferences(this).getInt("user_id", 0);
        // The signature is computed over this ordered map, which holds the same userId value put
        // in the query string.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String api = "http://203.0.113.10:80/api/account/address_list";
        // The query gets userId first and then the sign computed from the map.
        String url = StringUtil.addURLParam(api, "userId", userId + "");
        map.put("userId", userId + "");
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(map));

        LogUtil.w("getAddresses", url);

        // Both callbacks use runOnUiThread because they show toasts or change the adapter.
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SelectAddressActivity.this, "获取地址失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read once into a string for Gson.
                String json = response.body().string();

                final AddressListResult addressListResult = new Gson().fromJson(json, AddressListResult.class);

                // A non-success result shows the server's msg in a toast and leaves the list
                // unchanged.
                if (addressListResult.result == ResponseResult.SUCCESS) {
                    final List<SelectAddress> newList = new ArrayList<>();
                    List<SelectAddress> selectAddressList = DataMapper.addresses(addressListResult.data);
                    SelectAddress defaultAddress = null;
                    // Non-default addresses keep their server order, and if several are flagged
                    // default only the last one is kept as default; for example [A, B(default), C]
                    // becomes [B, A, C].
                    for (SelectAddress item : selectAddressList) {
                        if (item.isDefault())
                            defaultAddress = item;
                        else
                            newList.add(item);
                    }

                    // the default address is always listed first
                    if (defaultAddress != null)
                        newList.add(0, defaultAddress);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is cleared and refilled on the UI thread, so the adapter
                            // never sees a half-built list.
                            mList.clear();
                            mList.addAll(newList);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SelectAddressActivity.this, addressListResult.msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Callback through which the adapter reports the tapped address.
     */
    public interface OnAddressSelectListener {
        void onAddressSelect(SelectAddress address);
    }
}
