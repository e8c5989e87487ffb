/*
 * Form that adds a new address, or edits the one passed as the "address" extra, and sends it to
 * the add or update endpoint. The region is chosen in a three-level AreaPickerDialog. Provinces
 * load at start, and choosing a province or city fetches its children. One shared areaCallback
 * decides from level which list a reply fills, so each select handler sets level before it
 * requests. On success the saved item is posted to EventBus and AppManager finishes
 * AddressActivity when a "from" extra was given; otherwise a toast confirms. Back and the toolbar
 * up button both go through a confirmation dialog.
 */
package com.zenleren.brushface.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.zenleren.brushface.R;
import com.zenleren.brushface.adapter.AreaAdapter;
import com.zenleren.brushface.api.ApiClient;
import com.zenleren.brushface.api.ApiService;
import com.zenleren.brushface.api.JsonBodyBuilder;
import com.zenleren.brushface.entity.AddressItem;
import com.zenleren.brushface.entity.Area;
import com.zenleren.brushface.util.AppManager;
import com.zenleren.brushface.util.Constants;
import com.zenleren.brushface.util.LoadingDialog;
import com.zenleren.brushface.util.SpUtils;
import com.zenleren.brushface.util.ToastUtil;
import com.zenleren.brushface.view.AreaPickerDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditAddressActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Matches exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits. A +86
     * prefix or inner spaces fail.
     */
    private static final String PHONE_REGEX = "^[1][34578]\\d{9}$";

    private EditText nameView;
    private EditText phoneView;
    private TextView areaView;
    private TextView addressDetailView;
    private EditText zipCodeView;
    private Switch defaultSwitch;

    /**
     * Each list is filled in place by areaCallback, which then notifies the adapter built from
     * that same list in initData.
     */
    private List<Area.AreaBean> provinces = new ArrayList<>();
    private AreaAdapter provinceAdapter;

    private List<Area.AreaBean> cities = new ArrayList<>();
    private AreaAdapter cityAdapter;

    private List<Area.AreaBean> districts = new ArrayList<>();
    private AreaAdapter districtAdapter;

    private AreaPickerDialog areaPicker;
    /**
     * Tells areaCallback where a reply goes: 1 for provinces, 2 for cities, 3 for districts.
     */
    private int level = 1;

    /**
     * Positions of the current province and city picks, used to read ids and names once a district
     * is chosen; -1 until picked.
     */
    private int provinceIndex = -1;
    private int cityIndex = -1;

    /**
     * A value of -1 means not chosen, and saveAddress refuses to submit while any id is negative.
     * In edit mode they start from the stored address. Picking a district sets all three.
     */
    private int provinceId = -1;
    private int cityId = -1;
    private int districtId = -1;

    private AddressItem addressItem;

    private String name;
    private String phone;
    private String area;
    private String address;
    private String zipCode;

    private boolean isDefault;

    private String fromPage;
    private String token;

    /**
     * Shared by add and update; the loading dialog is dismissed in both outcomes before anything
     * else happens.
     */
    private Callback<AddressItem> saveCallback = new Callback<AddressItem>() {
        @Override
        public void onResponse(Call<AddressItem> call, Response<AddressItem> response) {
            AddressItem item = response.body();
            LoadingDialog.dismiss();
            handleSaveResult(item);
        }

        @Override
        public void onFailure(Call<AddressItem> call, Throwable t) {
            LoadingDialog.dismiss();
            ToastUtil.show(getBaseContext(), "网络错误");
        }
    };

    private AreaPickerDialog.AreaSelectListener areaListener = new AreaPickerDialog.AreaSelectListener() {
        @Override
        public void onProvinceSelected(int index) {
            // level is set to 2 before loadChildAreas so the reply fills cities.
            level = 2;
            provinceIndex = index;

            provinceAdapter.setSelectedPosition(index);
            // Only the highlights are reset; the cities list is replaced only when the child reply
            // arrives with entries.
            cityAdapter.setSelectedPosition(-1);

            // Districts are emptied at once so a district under the previous province can't be
            // picked.
            districts.clear();
            districtAdapter.setSelectedPosition(-1);

            int id = provinces.get(index).getId();
            loadChildAreas(id);
        }

        @Override
        public void onCitySelected(int index) {
            // level 3 routes the reply into districts.
            level = 3;
            cityIndex = index;

            cityAdapter.setSelectedPosition(index);
            districtAdapter.setSelectedPosition(-1);

            int id = cities.get(index).getId();
            loadChildAreas(id);
        }

        @Override
        public void onDistrictSelected(int index) {
            districtAdapter.setSelectedPosition(index);

            // The ids are updated only here. Picking just a province or city leaves the earlier
            // ids in place, which in edit mode are the stored ones.
            provinceId = provinces.get(provinceIndex).getId();
            cityId = cities.get(cityIndex).getId();
            districtId = districts.get(index).getId();

            // Names are joined with single spaces, for example "P C D", and saveAddress later
            // reads this text as area.
            areaView.setText(provinces.get(provinceIndex).getName() + " "
                    + cities.get(cityIndex).getName() + " "
                    + districts.get(index).getName());
        }

        @Override
        public void onDismiss() {

        }
    };

    private Callback<Area> areaCallback = new Callback<Area>() {
        @Override
        public void onResponse(Call<Area> call, Response<Area> response) {
            Area area = response.body();
            // A missing body, a failed flag or an empty list leaves all three lists as they were.
            if (area == null) {
                return;
            }
            if (!area.isSuccess()) {
                return;
            }
            List<Area.AreaBean> list = area.getList();
            if (list == null || list.size() <= 0) {
                return;
            }
            // The target list is chosen from level as it is when the reply arrives, not when the
            // request was sent.
            if (level == 1) {
                provinces.clear();
                provinces.addAll(list);
                provinceAdapter.notifyDataSetChanged();
            } else if (level == 2) {
                cities.clear();
                cities.addAll(list);
                cityAdapter.notifyDataSetChanged();
            } else if (level == 3) {
                districts.clear();
                districts.addAll(list);
                districtAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(Call<Area> call, Throwable t) {
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_address;
    }

    @Override
    public void initView() {
        token = SpUtils.getString(this, Constants.KEY_TOKEN, "");

        // A non-null item means edit mode; submitAddress also uses it to pick update over add.
        addressItem = (AddressItem) getIntent().getSerializableExtra("address");
        fromPage = getIntent().getStringExtra("from");

        nameView = findViewById(R.id.et_name);
        phoneView = findViewById(R.id.et_phone);
        addressDetailView = findViewById(R.id.et_address_xq);
        areaView = findViewById(R.id.et_area);
        zipCodeView = findViewById(R.id.et_zipCode);
        defaultSwitch = findViewById(R.id.switch_set);
        // The listener is set before setChecked below, so isDefault takes the stored default flag.
        defaultSwitch.setOnCheckedChangeListener(this);
        if (addressItem != null) {
            titleView.setText("编辑地址");
            defaultSwitch.setChecked(addressItem.isIs_default());
            // The stored ids seed the region, so an edit can be saved without opening the picker.
            provinceId = addressItem.getProvince();
            cityId = addressItem.getCity();
            districtId = addressItem.getDistrict();
            nameView.setText(addressItem.getName());
            phoneView.setText(addressItem.getTel());
            addressDetailView.setText(addressItem.getAddress());
            areaView.setText(addressItem.getProvince_name() + " " + addressItem.getCity_name() + " " + addressItem.getDistrict_name());
        } else {
            titleView.setText("新增地址");
        }

    }

    @Override
    public void initData() {
        provinceAdapter = new AreaAdapter(this, provinces);
        cityAdapter = new AreaAdapter(this, cities);
        districtAdapter = new AreaAdapter(this, districts);
        // level is still 1 here, so this reply fills provinces.
        loadProvinces();
    }

    @Override
    public void onBackPressed() {
        // The hardware back button also goes through the confirmation.
        exitPage();
    }

    @Override
    public void exitPage() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定要放弃本次编辑？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the positive button closes the screen; the negative button just
                        // dismisses the dialog.
                        finish();
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The buttons are styled after show(), because AlertDialog creates them only when it is
        // shown.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(15);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#8C8C8C"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#EE272B"));
    }

    public void saveAddress(View v) {
        name = nameView.getText().toString().trim();
        phone = phoneView.getText().toString().trim();
        area = areaView.getText().toString().trim();
        address = addressDetailView.getText().toString().trim();
        // The zip code is not trimmed, unlike the other fields.
        zipCode = zipCodeView.getText().toString();

        // The checks run in order. The first failure shows a toast and returns, so no request is
        // sent.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请填写收货人姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请填写收货人手机", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!phone.matches(PHONE_REGEX)) {
            Toast.makeText(this, "请填写正确手机", Toast.LENGTH_SHORT).show();
            return;
        }
        // The region is validated by its ids, not by the area text.
        if (provinceId < 0 || cityId < 0 || districtId < 0) {
            Toast.makeText(this, "请填写所在地区", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show();
            return;
        }
        submitAddress();
    }

    private void submitAddress() {
        // The dialog stays up until saveCallback dismisses it on response or failure.
        LoadingDialog.create(this);
        LoadingDialog.show();

        int userId = SpUtils.getInt(this, Constants.KEY_UID, 0);
        JsonBodyBuilder builder = JsonBodyBuilder.getInstance(this);
        builder.put("u_id", userId);
        builder.put("name", name);
        builder.put("tel", phone);
        builder.put("province", provinceId);
        builder.put("city", cityId);
        builder.put("district", districtId);
        builder.put("address", address);
        // address_xq is the region text and the detail joined with no separator; for example "P C
        // D" plus "Room 1" gives "P C DRoom 1".
        builder.put("address_xq", area + address);
        builder.put("is_default", isDefault);
        // code is sent only when a zip code was entered.
        if (!TextUtils.isEmpty(zipCode)) {
            builder.put("code", zipCode);
        }

        ApiService apiService = ApiClient.getInstance(this).createService(ApiService.class);
        if (addressItem != null) {
            // The record id is added only for an update.
            builder.put("id", addressItem.getId());
            apiService.updateAddress(builder.build()).enqueue(saveCallback);
        } else {
            apiService.addAddress(builder.build()).enqueue(saveCallback);
        }
    }

    private void handleSaveResult(AddressItem result) {
        // A missing body, such as a non-2xx reply, leaves the form open with no message; the
        // loading dialog was already dismissed.
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            if (fromPage != null) {
                // Subscribers get the saved item, and AppManager is asked to finish
                // AddressActivity before this screen closes too.
                EventBus.getDefault().post(result);
                AppManager.getInstance().finishActivity(AddressActivity.class);
            } else {
                ToastUtil.show(getBaseContext(), "地址保存成功");
            }
            finish();
        } else {
            // The server's message is shown and the form stays open for correction.
            ToastUtil.show(getBaseContext(), result.getMessage());
        }
    }

    public void selectArea(View v) {
        // The dialog is built once and reused, so its lists and highlights persist between
        // openings.
        if (areaPicker == null) {
            areaPicker = new AreaPickerDialog(this).build();
            areaPicker.setAdapters(provinceAdapter, cityAdapter, districtAdapter);
            areaPicker.setSelectListener(areaListener);
        }
        areaPicker.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean checked) {
        // isDefault changes only through this listener, including the setChecked call in initView.
        isDefault = checked;
    }

    /**
     * Sends a body with no extra fields; the reply is routed by level, which is 1 when this runs
     * from initData.
     */
    public void loadProvinces() {
        RequestBody body = JsonBodyBuilder.getInstance(this)
                .build();
        ApiClient.getInstance(this).createService(ApiService.class)
                .getProvinces(body).enqueue(areaCallback);
    }

    /**
     * Cities and districts use the same endpoint and callback; level alone tells the replies
     * apart.
     */
    public void loadChildAreas(int parentId) {
        RequestBody body = JsonBodyBuilder.getInstance(this)
                .put("p_id", parentId)
                .build();
        ApiClient.getInstance(this).createService(ApiService.class)
                .getCityOrDistrict(body).enqueue(areaCallback);
    }

}
