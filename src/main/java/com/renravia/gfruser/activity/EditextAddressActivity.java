/*
 * Lets the user create or edit a delivery address and submit it through AddressApi. initData reads
 * the address from the launching Intent and, when type is 1, prefills the form. Save validates the
 * fields and maps the sex and label choices to their strings. It then calls addressAdd when type
 * is 2 and addressEdit otherwise, closing the screen on any response. The area comes back from
 * AddChooseAddressActivity, and each area's template, fetched in onResume and after a new area,
 * supplies the building and house-number lists shown in two bottom wheel dialogs. The selected*
 * fields carry the current building and house-number choice between the template fetch, the
 * pickers and their confirm buttons.
 */
package com.renravia.gfruser.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.bu_ish.utils.TipToast;
import com.renravia.gfruser.R;
import com.renravia.gfruser.api.AddressApi;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.bean.AddressAddData;
import com.renravia.gfruser.bean.AddressClearData;
import com.renravia.gfruser.bean.AddressEditData;
import com.renravia.gfruser.bean.getAddressTemplateData;
import com.renravia.gfruser.manager.UserManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the single click listener for every tappable view on the form, telling them apart by
 * view id.
 */
public class EditextAddressActivity extends BaseActivity implements View.OnClickListener {
    private TextView etBuilding, etHouseNumber;
    private EditText editextAddressName, etPhone;
    private TextView tvArea, deleteAddress, saveAddress, homeLabel, companyLabel;
    private CheckBox sexMale, sexFemale;
    private List<String> storiedAddressList;
    /**
     * Building names, index for index with storiedList, so a wheel position maps straight to its
     * template entry.
     */
    private List<String> storiedNameList;
    /**
     * Whole template of the current area: buildings have parentId 0, and each house number's
     * parentId is its building's id.
     */
    private List<getAddressTemplateData> templateData;
    /**
     * House-number entries of the building open in the house-number picker, index for index with
     * that wheel's strings.
     */
    private List<getAddressTemplateData> childListData;
    /**
     * 0 means no sex chosen; 1 and 2 map to the two sex strings sent on save.
     */
    private int sexType = 0;
    /**
     * 0 means no label, 1 the home label and 2 the company label; initView sets 1 before any
     * prefill.
     */
    private int lableType = 0;
    private ImageView backColse;
    private String name, sex, phone, label, area, building, listAddressid;
    String houseNumber;
    /**
     * 1 prefills the form from the Intent; on save, 2 adds a new address and any other value edits
     * the one named by listAddressid.
     */
    private int type;
    RelativeLayout addressStoried, address_addresses;
    private WheelPicker wheelPicker1;
    private WheelPicker wheelPicker2;
    private Dialog bottomDialog1;
    private Dialog bottomDialog2;
    private String latitude, longitude, addressName;
    /**
     * Template id of the chosen building; initHouseNumberPicker uses it as the parentId filter,
     * and 0 means no match in the current template.
     */
    private int selectedBuildingId;
    private String selectedBuildingText;
    private int selectedHouseNumberId;
    private String selectedHouseNumberText;
    /**
     * Building entries (parentId 0) of the current template, in template order.
     */
    List<getAddressTemplateData> storiedList;
    /**
     * Area id sent with the template request and on save; a chooser result with a different id
     * replaces it.
     */
    private int addressId;
    int id = 1;
    private static final int REQUEST_CODE_ADDRESS_LOCATION = 1000;
    private boolean fromOrder;

    @Override
    protected boolean shouldMakeStatusBarContentBlack() {
        return false;
    }

    @Override
    protected boolean shouldMakeStatusBarView() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editext_address);
        // Views must be found before initView and initData touch them.
        initFind();
        initView();
        initData();
    }

    private void initView() {
        // Home is the default label, so a new address passes the label check without a tap.
        homeLabel.setBackground(getResources().getDrawable(R.drawable.lable_back));
        companyLabel.setBackground(getResources().getDrawable(R.drawable.notcheck_label_back));
        lableType = 1;
    }

    private void initData() {
        Intent intent = getIntent();
        building = intent.getStringExtra("storied");
        listAddressid = intent.getStringExtra("id");
        area = intent.getStringExtra("addresses");
        name = intent.getStringExtra("name");
        sex = intent.getStringExtra("sex");
        phone = intent.getStringExtra("phone");
        label = intent.getStringExtra("label");
        type = intent.getIntExtra("type", 0);
        longitude = intent.getStringExtra("longitude");
        latitude = intent.getStringExtra("latitude");
        addressId = intent.getIntExtra("areaId", 0);
        houseNumber = intent.getStringExtra("houseNumber");
        // The prefilled building and house number seed the selections, so the next template
        // response can look up their ids by name.
        selectedBuildingText = building;
        selectedHouseNumberText = houseNumber;
        fromOrder = intent.getBooleanExtra("fromOrder", false);

        // In prefill mode sex and label are compared with two strings each; any other string
        // leaves the defaults, with sexType at 0 and the home label on.
        if (type == 1) {
            tvArea.setText(area);
            etBuilding.setText(building);
            editextAddressName.setText(name);
            etPhone.setText(phone);
            etHouseNumber.setText(houseNumber);
            if (sex.equals("先生")) {
                sexMale.setChecked(true);
                sexFemale.setChecked(false);
                sexType = 1;
            } else if (sex.equals("女士")) {
                sexMale.setChecked(false);
                sexFemale.setChecked(true);
                sexType = 2;
            }
            if (label.equals("家")) {
                homeLabel.setBackground(getResources().getDrawable(R.drawable.lable_back));
                companyLabel.setBackground(getResources().getDrawable(R.drawable.notcheck_label_back));
                lableType = 1;
            } else if (label.equals("公司")) {
                homeLabel.setBackground(getResources().getDrawable(R.drawable.notcheck_label_back));
                companyLabel.setBackground(getResources().getDrawable(R.drawable.lable_back));
                lableType = 2;
            }
        }
    }

    private void initFind() {
        backColse = findViewById(R.id.back_close);
        // Each tappable view gets this activity as its listener; onClick tells them apart by id.
        backColse.setOnClickListener(this);
        etBuilding = findViewById(R.id.editext_address_storied);
        etHouseNumber = findViewById(R.id.editext_address_addresses);
        editextAddressName = findViewById(R.id.editext_address_name);
        deleteAddress = findViewById(R.id.delete_address);
        addressStoried = findViewById(R.id.address_storied);
        address_addresses = findViewById(R.id.address_addresses);
        sexMale = findViewById(R.id.sex_male);
        sexMale.setOnClickListener(this);
        sexFemale = findViewById(R.id.sex_female);
        sexFemale.setOnClickListener(this);
        etPhone = findViewById(R.id.editext_address_phone);
        tvArea = findViewById(R.id.address_user);
        homeLabel = findViewById(R.id.home_label);
        homeLabel.setOnClickListener(this);
        companyLabel = findViewById(R.id.company_label);
        companyLabel.setOnClickListener(this);
        saveAddress = findViewById(R.id.save_address);
        saveAddress.setOnClickListener(this);
        deleteAddress.setOnClickListener(this);
        findViewById(R.id.choose_address).setOnClickListener(this);
        etBuilding.setOnClickListener(this);
        etHouseNumber.setOnClickListener(this);
        addressStoried.setOnClickListener(this);
        address_addresses.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The building rows and their text views share the same checks and handlers, and so do the
        // house-number rows and theirs.
        switch (view.getId()) {
            case R.id.choose_address:
                Intent intent1 = new Intent(this, AddChooseAddressActivity.class);
                intent1.putExtra("fromOrder", fromOrder);
                // Request code 333 pairs with the 333 branch in onActivityResult.
                startActivityForResult(intent1, 333);
                break;
            case R.id.back_close:
                finish();
                break;
            case R.id.delete_address:
                // Deletes the address whose id came in the Intent and closes the screen on any
                // response; a failure keeps the screen open.
                AddressApi.addressClear(listAddressid + "", new ApiCallbackV2<AddressClearData>() {
                    @Override
                    public void onResponse(ApiResponseV2<AddressClearData> apiResponse) {
                        finish();
                    }

                    @Override
                    public void onFailure(IOException e) {

                    }
                });
                break;
            case R.id.home_label:
                homeLabel.setBackground(getResources().getDrawable(R.drawable.lable_back));
                companyLabel.setBackground(getResources().getDrawable(R.drawable.notcheck_label_back));
                lableType = 1;
                break;
            case R.id.company_label:
                homeLabel.setBackground(getResources().getDrawable(R.drawable.notcheck_label_back));
                companyLabel.setBackground(getResources().getDrawable(R.drawable.lable_back));
                lableType = 2;
                break;
            case R.id.sex_male:
                sexMale.setChecked(true);
                sexFemale.setChecked(false);
                sexType = 1;
                break;
            case R.id.sex_female:
                sexMale.setChecked(false);
                sexFemale.setChecked(true);
                sexType = 2;
                break;
            case R.id.save_address:
                // Checks run top to bottom and only the first failing one is shown, so one tap
                // reports one problem.
                if (tvArea.getText().toString().length() == 0) {
                    TipToast.show("请选择地址");
                } else if (etBuilding.getText().toString().length() == 0) {
                    TipToast.show("请填写楼栋");
                } else if (etHouseNumber.getText().toString().length() == 0) {
                    TipToast.show("请填写门牌号");
                } else if (editextAddressName.getText().toString().length() == 0) {
                    TipToast.show("请填写姓名");
                } else if (sexType == 0) {
                    TipToast.show("请填写性别");
                } else if (etPhone.getText().toString().length() != 11) {
                    TipToast.show("请填写正确手机号");
                } else if (lableType == 0) {
                    TipToast.show("请选择标签");
                } else {
                    // The numeric choices become the strings the API takes; the checks above
                    // ensure sexType and lableType are 1 or 2 here, so neither string stays null.
                    String sextxt = null;
                    if (sexType == 1) {
                        sextxt = "先生";
                    } else if (sexType == 2) {
                        sextxt = "女士";
                    }
                    String lables = null;
                    if (lableType == 1) {
                        lables = "家";
                    } else if (lableType == 2) {
                        lables = "公司";
                    }
                    // Add and edit send the same fields in the same order, except that edit also
                    // passes listAddressid to name the record; the coordinates come from the
                    // Intent or the last chooser result, and the uid from the stored user.
                    if (type == 2) {
                        AddressApi.addressAdd(tvArea.getText().toString(), addressId + "", etBuilding.getText().toString(), editextAddressName.getText().toString(), sextxt, etHouseNumber.getText().toString(), lables, latitude + "", longitude + "", etPhone.getText().toString(), UserManager.getInstance().loadUser().getUid() + "", new ApiCallbackV2<AddressAddData>() {
                            @Override
                            public void onResponse(ApiResponseV2<AddressAddData> apiResponse) {
                                finish();
                            }

                            @Override
                            public void onFailure(IOException e) {

                            }
                        });
                    } else {
                        AddressApi.addressEdit(tvArea.getText().toString(), addressId + "", etBuilding.getText().toString(), editextAddressName.getText().toString(), sextxt, etHouseNumber.getText().toString(), lables, listAddressid, latitude + "", longitude + "", etPhone.getText().toString(), UserManager.getInstance().loadUser().getUid() + "", new ApiCallbackV2<AddressEditData>() {
                            @Override
                            public void onResponse(ApiResponseV2<AddressEditData> apiResponse) {
                                finish();
                            }

                            @Override
                            public void onFailure(IOException e) {

                            }
                        });
                    }
                }
                break;
            case R.id.editext_address_storied:
                // Building choices come from the area's template, so an area must be chosen first.
                if (tvArea.getText().toString() == null || tvArea.getText().toString().equals("")) {
                    TipToast.show("您还未选择收货地址");
                } else {
                    initBuildingPicker();
                }
                break;
            case R.id.address_storied:
                if (tvArea.getText().toString() == null || tvArea.getText().toString().equals("")) {
                    TipToast.show("您还未选择收货地址");
                } else {
                    initBuildingPicker();
                }
                break;
            case R.id.editext_address_addresses:
                // House numbers are filtered by building, so both the area and the building must
                // be filled first.
                if (tvArea.getText().toString() == null || tvArea.getText().toString().equals("")) {
                    TipToast.show("您还未选择收货地址");
                } else if (etBuilding.getText().toString() == null || etBuilding.getText().toString().equals("")) {
                    TipToast.show("您还未选择楼栋");
                } else {
                    initHouseNumberPicker();
                }
                break;
            case R.id.address_addresses:
                if (tvArea.getText().toString() == null || tvArea.getText().toString().equals("")) {
                    TipToast.show("您还未选择收货地址");
                } else if (etBuilding.getText().toString() == null || etBuilding.getText().toString().equals("")) {
                    TipToast.show("您还未选择楼栋");
                } else {
                    initHouseNumberPicker();
                }
                break;
        }
    }

    /**
     * Builds the house-number list from template entries whose parentId equals selectedBuildingId.
     * The list is rebuilt on each open, so it follows the current building choice. It depends on
     * templateData from initTemplate, which stays null until the first template response arrives;
     * until then, or when the building has no house numbers, no picker opens.
     */
    private void initHouseNumberPicker() {
        if (templateData == null) {
            return;
        }
        List<String> childList = new ArrayList<>();
        childListData = new ArrayList<>();
        // House numbers are the template entries whose parent is the selected building
        for (int i1 = 0; i1 < templateData.size(); i1++) {
            if (selectedBuildingId == templateData.get(i1).getParentId()) {
                childList.add(templateData.get(i1).getAddressName());
                childListData.add(templateData.get(i1));
            }
        }
        if (childListData.isEmpty()) {
            return;
        }
        // With no remembered house number, the first child is preselected and shown right away.
        if (selectedHouseNumberText == null) {
            selectedHouseNumberId = childListData.get(0).getId();
            selectedHouseNumberText = childListData.get(0).getAddressName();
            etHouseNumber.setText(selectedHouseNumberText);
        }
        // The dialog and its wheel are rebuilt on each open, replacing the previous bottomDialog2
        // and wheelPicker2.
        bottomDialog2 = new Dialog(EditextAddressActivity.this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(EditextAddressActivity.this).inflate(R.layout.view_data_selete, null);
        TextView tvCancel = contentView.findViewById(R.id.calendar);
        TextView tvConfirm = contentView.findViewById(R.id.enter);
        wheelPicker2 = contentView.findViewById(R.id.wp);
        tvCancel.setOnClickListener(view -> {
            bottomDialog2.dismiss();
        });
        tvConfirm.setOnClickListener(v -> {
            // Confirm writes the latest wheel choice into the field; cancel leaves the field as it
            // was, while the selection fields keep whatever the wheel last reported.
            etHouseNumber.setText(selectedHouseNumberText);
            bottomDialog2.dismiss();
        });
        bottomDialog2.setContentView(contentView);
        // Inflating with a null root gives the view no layout params; setContentView attaches it
        // first, so getLayoutParams returns params whose width can be set to the full screen
        // width.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = EditextAddressActivity.this.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        // Gravity BOTTOM pins the full-width sheet to the foot of the window.
        bottomDialog2.getWindow().setGravity(Gravity.BOTTOM);
        initHouseNumberWheelPicker(childList);
        bottomDialog2.show();
    }

    /**
     * Opens the building wheel as a bottom dialog. It uses storiedList from the latest template
     * response, which stays null until that response arrives; until then, or when the area has no
     * buildings, no picker opens.
     */
    private void initBuildingPicker() {
        if (storiedList == null || storiedList.isEmpty()) {
            return;
        }
        // With no remembered building, the first building is selected and shown before the dialog
        // opens.
        if (selectedBuildingText == null) {
            selectedBuildingId = storiedList.get(0).getId();
            selectedBuildingText = storiedList.get(0).getAddressName();
            etBuilding.setText(selectedBuildingText);
        }
        bottomDialog1 = new Dialog(EditextAddressActivity.this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(EditextAddressActivity.this).inflate(R.layout.view_data_selete, null);
        TextView tvCancel = contentView.findViewById(R.id.calendar);
        TextView tvConfirm = contentView.findViewById(R.id.enter);
        wheelPicker1 = contentView.findViewById(R.id.wp);
        tvCancel.setOnClickListener(view -> {
            bottomDialog1.dismiss();
        });
        // Confirming another building clears the house number, which belonged to the old one.
        tvConfirm.setOnClickListener(v -> {
            // Example: the field shows A and the user confirms B, so the house number is cleared
            // and the next house-number picker preselects B's first child.
            if (!selectedBuildingText.equals(etBuilding.getText().toString())) {
                selectedHouseNumberText = null;
                etHouseNumber.setText(null);
            }
            etBuilding.setText(selectedBuildingText);
            bottomDialog1.dismiss();
        });
        bottomDialog1.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = EditextAddressActivity.this.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog1.getWindow().setGravity(Gravity.BOTTOM);
        initBuildingWheelPicker();
        bottomDialog1.show();
    }

    /**
     * Fills the building wheel with storiedNameList and records each selected position's id and
     * name from storiedList, relying on both lists sharing indices.
     */
    private void initBuildingWheelPicker() {
        wheelPicker1.setData(storiedNameList);
        wheelPicker1.setOnItemSelectedListener((picker, data, position) -> {
            selectedBuildingId = storiedList.get(position).getId();
            selectedBuildingText = storiedList.get(position).getAddressName();
        });
        wheelPicker1.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {
            }

            @Override
            public void onWheelSelected(int position) {
            }

            @Override
            public void onWheelScrollStateChanged(int state) {
            }
        });
        // Display settings only; none of them changes which item is reported as selected.
        wheelPicker1.setCyclic(false);
        wheelPicker1.isCyclic();
        wheelPicker1.setIndicator(true);
        wheelPicker1.setIndicatorColor(0xff123456);
        wheelPicker1.setIndicatorSize(3);
        wheelPicker1.setCurtain(false);
        wheelPicker1.setCurtainColor(0xff777777);
        wheelPicker1.setAtmospheric(true);
        wheelPicker1.setCurved(true);
        wheelPicker1.setItemAlign(0);
    }

    /**
     * Same setup as the building wheel, but positions index childListData, which
     * initHouseNumberPicker builds alongside childList.
     */
    private void initHouseNumberWheelPicker(List<String> childList) {
        wheelPicker2.setData(childList);
        wheelPicker2.setOnItemSelectedListener((picker, data, position) -> {
            selectedHouseNumberId = childListData.get(position).getId();
            selectedHouseNumberText = childListData.get(position).getAddressName();
        });
        wheelPicker2.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {
            }

            @Override
            public void onWheelSelected(int position) {
            }

            @Override
            public void onWheelScrollStateChanged(int state) {
            }
        });
        wheelPicker2.setCyclic(false);
        wheelPicker2.isCyclic();
        wheelPicker2.setIndicator(true);
        wheelPicker2.setIndicatorColor(0xff123456);
        wheelPicker2.setIndicatorSize(3);
        wheelPicker2.setCurtain(false);
        wheelPicker2.setCurtainColor(0xff777777);
        wheelPicker2.setAtmospheric(true);
        wheelPicker2.setCurved(true);
        wheelPicker2.setItemAlign(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches the template each time the screen comes to the foreground, so the building and
        // house-number lists follow the current addressId.
        initTemplate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 222/111 result only copies the returned name into the area field.
        if (requestCode == 222 && resultCode == 111) {
            String areaName = data.getStringExtra("name");
            int scopes = data.getIntExtra("scope", 0);
            String storieds = data.getStringExtra("storied");
            tvArea.setText(areaName);
        } else if (requestCode == 333 && resultCode == 333) {
            // Same area keeps the fields and coordinates; a new area replaces the name and
            // coordinates and empties building and house number, which belonged to the old area.
            // Example: areaid 7 while addressId is 7 keeps everything.
            int newAddressId = data.getIntExtra("areaid", 0);
            if (newAddressId != addressId) {
                addressName = data.getStringExtra("areaName");
                addressId = data.getIntExtra("areaid", 0);
                latitude = data.getStringExtra("latitude");
                longitude = data.getStringExtra("longitude");
                tvArea.setText(addressName);
                etBuilding.setText(null);
                etHouseNumber.setText(null);
            }
            // onActivityResult runs before onResume, so this fetch and the one from onResume both
            // use the new addressId; each response rebuilds the lists in full.
            initTemplate();
        }
    }

    /**
     * Fetches the template for addressId, rebuilds the building lists and looks up the ids of the
     * remembered building and house-number names; a null payload or a failure leaves the previous
     * lists in place.
     */
    private void initTemplate() {
        AddressApi.getAddressTemplate(addressId + "", new ApiCallbackV2<List<getAddressTemplateData>>() {
            @Override
            public void onResponse(ApiResponseV2<List<getAddressTemplateData>> apiResponse) {
                if (apiResponse.getData() == null) {
                    return;
                }
                storiedNameList = new ArrayList<>();
                storiedAddressList = new ArrayList<>();
                storiedList = new ArrayList<>();
                templateData = apiResponse.getData();
                // Ids reset to 0 so that a name absent from this template counts as not found.
                selectedHouseNumberId = 0;
                selectedBuildingId = 0;
                // Example: entries {id 5, parentId 0, A} and {id 9, parentId 5, 101} with
                // remembered names A and 101 give storiedList [A], selectedBuildingId 5 and
                // selectedHouseNumberId 9.
                for (int i = 0; i < apiResponse.getData().size(); i++) {
                    if (apiResponse.getData().get(i).getParentId() == 0) {
                        storiedList.add(apiResponse.getData().get(i));
                        storiedNameList.add(apiResponse.getData().get(i).getAddressName());
                    }
                    // Names are matched across all entries, not only buildings, and a later equal
                    // name overwrites an earlier id.
                    if (apiResponse.getData().get(i).getAddressName().equals(selectedBuildingText)) {
                        selectedBuildingId = apiResponse.getData().get(i).getId();
                    }
                    if (apiResponse.getData().get(i).getAddressName().equals(selectedHouseNumberText)) {
                        selectedHouseNumberId = apiResponse.getData().get(i).getId();
                    }
                }
                // A remembered name missing from this area's template is dropped along with its
                // field, so the pickers preselect afresh.
                if (selectedBuildingId == 0) {
                    selectedBuildingText = null;
                    etBuilding.setText(selectedBuildingText);
                }
                if (selectedHouseNumberId == 0) {
                    selectedHouseNumberText = null;
                    etHouseNumber.setText(selectedHouseNumberText);
                }
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

}
