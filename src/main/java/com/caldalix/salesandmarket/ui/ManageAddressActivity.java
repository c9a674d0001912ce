/*
 * Lists the user's shipping addresses and lets the user add, edit or delete an address or make one
 * the default. Each server call builds a GET URL with StringUtil.addURLParam and puts the same
 * keys, in the same order, into a LinkedHashMap; the MD5 of that map from EncryptUtil.Md5Data is
 * appended as the sign parameter. The HTTP callbacks post every change to the dialog, the adapter
 * or mList through runOnUiThread. mList is the list given to ManageAddressAdapter: it is refilled
 * in place after a fetch, edited in place after a default change or a delete, and each change is
 * followed by notifyDataSetChanged. Add and edit open EditAddressActivity for a result and fetch
 * the list again when it returns RESULT_OK.
 */
package com.caldalix.salesandmarket.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.ManageAddressAdapter;
import com.caldalix.salesandmarket.data.bean.SelectAddress;
import com.caldalix.salesandmarket.data.net.response.AddressListResult;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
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

public class ManageAddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult; both lead to the same reload in onActivityResult.
     */
    private static final int ADD_ADDRESS = 1;
    private static final int EDIT_ADDRESS = 2;
    /**
     * Modal progress dialog shown while a default change or a delete is pending, and dismissed in
     * both the failure and response callbacks.
     */
    private TDialog mTDialog;
    /**
     * Backing list passed to the adapter; this class only clears, refills or removes from it and
     * never reassigns the field.
     */
    private List<SelectAddress> mList = new ArrayList<>();
    private ManageAddressAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private Button mBtnAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_address);

        initActionBar();
        findViews();

        mTDialog = Utility.createTDialog(getSupportFragmentManager(), false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ManageAddressAdapter(mList);
        // The adapter reports row actions through this listener. Unchecking the box does nothing
        // here; only a check sends a request to the server.
        mAdapter.setListener(new OnSetDefaultListener() {
            @Override
            public void onSetDefault(SelectAddress address, boolean isChecked) {
                if (isChecked) {
                    setDefault(address);
                }
            }

            @Override
            public void onDelete(final SelectAddress address) {
                // Deletion happens only after the user confirms; the negative button just closes
                // the dialog.
                new AlertDialog.Builder(ManageAddressActivity.this)
                        .setMessage("确认要删除此收货地址吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAddress(address);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }

            @Override
            public void onEdit(SelectAddress address) {
                Intent intent = new Intent(ManageAddressActivity.this, EditAddressActivity.class);
                // add_or_edit is 1 for editing and carries the address as an extra, while the add
                // button sends 0 and no address.
                intent.putExtra("add_or_edit", 1);
                intent.putExtra("edit_address", address);
                startActivityForResult(intent, EDIT_ADDRESS);
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // The fetch is asynchronous, so the list stays empty until the response arrives.
        getAddresses();
        // SelectAddressActivity reloads its list when this screen returns RESULT_OK.
        setResult(RESULT_OK);

        setListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in initActionBar closes the screen.
        if (id == android.R.id.home) {
            finish();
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
        switch (requestCode) {
            case ADD_ADDRESS:
            case EDIT_ADDRESS:
                // A canceled or failed add or edit leaves the list as it is; only RESULT_OK
                // triggers a new fetch.
                if (resultCode == RESULT_OK) {
                    getAddresses();
                }
                break;
        }
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void findViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mBtnAdd = (Button) findViewById(R.id.btn_add);
    }

    private void setListeners() {
        mBtnAdd.setOnClickListener(this);

    }

    private void getAddresses() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to 0 when no user id is stored.
        int userId = sp.getInt("user_id", 0);
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();

        // The sign is computed over paramsMap, so every parameter added to the URL is also put
        // into the map, in the same order, before sign is appended.
        String url = StringUtil.addURLParam("http://203.0.113.10:80/api/account/address_list", "userId", userId + "");
        paramsMap.put("userId", userId + "");
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(paramsMap));

        LogUtil.w("getAddresses", url);
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure shows a short load-failed toast and leaves the current list as
                // it is.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ManageAddressActivity.this, "加载失败, 请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                // The body is parsed as JSON straight into an AddressListResult, whose result code
                // decides between the two branches.
                final AddressListResult addressListResult = new Gson().fromJson(responseText, AddressListResult.class);
                if (addressListResult.result == ResponseResult.SUCCESS) {
                    final List<SelectAddress> newList = new ArrayList<>();
                    List<SelectAddress> addressList = DataMapper.addresses(addressListResult.data);
                    SelectAddress defaultAddress = null;
                    // Moves the default address to the front, e.g. for A, B, C with B as the
                    // default, newList becomes B, A, C. If several entries are flagged default,
                    // only the last one seen is kept.
                    for (SelectAddress item : addressList) {
                        if (item.isDefault()) {
                            defaultAddress = item;
                        } else {
                            newList.add(item);
                        }
                    }
                    // the default address is always shown first
                    if (defaultAddress != null) {
                        newList.add(0, defaultAddress);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // newList is built in the callback and only copied into mList here, on
                            // the UI thread, just before the adapter is notified.
                            mList.clear();
                            mList.addAll(newList);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A non-success result shows the message text sent by the server.
                            Toast.makeText(ManageAddressActivity.this, addressListResult.msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void setDefault(final SelectAddress address) {
        // Shown before the request is sent; both callbacks dismiss it.
        mTDialog.show();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        int userId = sp.getInt("user_id", 0);
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();

        String url = StringUtil.addURLParam("http://203.0.113.10:80/api/account/defaultAddress", "userId", userId + "");
        paramsMap.put("userId", userId + "");
        url = StringUtil.addURLParam(url, "Id", address.getId() + "");
        paramsMap.put("Id", address.getId() + "");
        // The type parameter is always sent as 1 here and is signed like the others.
        url = StringUtil.addURLParam(url, "type", "1");
        paramsMap.put("type", "1");
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(paramsMap));

        LogUtil.w("setDefault", url);
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                LogUtil.w("onResponse", responseText);
                final BaseResult baseResult = new Gson().fromJson(responseText, BaseResult.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialog.dismiss();
                        // The server's message is shown whether or not the call succeeded.
                        Toast.makeText(ManageAddressActivity.this, baseResult.msg, Toast.LENGTH_SHORT).show();
                        if (baseResult.result == ResponseResult.SUCCESS) {
                            // Matches by object identity, so exactly this entry is marked default
                            // and every other entry in mList is cleared. The order of the list is
                            // not changed, so the new default stays in its row until the next
                            // fetch moves it to the top.
                            for (SelectAddress item : mList) {
                                if (item == address) {
                                    item.setDefault(true);
                                } else {
                                    item.setDefault(false);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    private void deleteAddress(final SelectAddress address) {
        mTDialog.show();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        int userId = sp.getInt("user_id", 0);
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();

        String url = StringUtil.addURLParam("http://203.0.113.10:80/api/account/address_delete", "userId", userId + "");
        paramsMap.put("userId", userId + "");
        url = StringUtil.addURLParam(url, "id", address.getId() + "");
        paramsMap.put("id", address.getId() + "");
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(paramsMap));

        LogUtil.w("deleteAddress", url);
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                // A body that is not JSON is treated as a failed delete before Gson parses it.
                if (!Utility.isJson(responseText)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTDialog.dismiss();
                            Toast.makeText(ManageAddressActivity.this, "删除失败, 请稍候再试", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                final BaseResult result = new Gson().fromJson(responseText, BaseResult.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialog.dismiss();
                        if (result.result == ResponseResult.SUCCESS) {
                            // Removes the confirmed address object from the local list without
                            // fetching the list again.
                            mList.remove(address);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(ManageAddressActivity.this, "删除失败, 请稍候再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Callbacks the adapter receives through setListener for row actions: the default checkbox,
     * delete and edit.
     */
    public interface OnSetDefaultListener {
        void onSetDefault(SelectAddress address, boolean isChecked);

        void onDelete(SelectAddress address);

        void onEdit(SelectAddress address);
    }

}
