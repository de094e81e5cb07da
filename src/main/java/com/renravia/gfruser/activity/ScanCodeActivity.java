/*
 * Scans a QR code from the camera or from a picked photo and routes the decoded text. Both paths
 * end in onScannerCompletion. Camera results come straight from the ScannerView. A photo path
 * returned by PickPictureTotalActivity is decoded by QRDecode with this activity as the listener.
 * A dine-in JSON payload, either as plain text or in the payload query parameter of a goods-list
 * link, opens StoreGoodsListActivity. Other links open WebViewActivity, and anything else shows a
 * toast and closes the screen.
 */
package com.renravia.gfruser.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bu_ish.utils.TipToast;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerView;
import com.mylhyl.zxing.scanner.decode.QRDecode;
import com.renravia.gfruser.R;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.utils.UrlUtils;

import okhttp3.HttpUrl;

public class ScanCodeActivity extends BaseActivity implements View.OnClickListener, OnScannerCompletionListener {
  /**
   * Request code shared by requestPermissions in onClick and the check in
   * onRequestPermissionsResult; the two must match, or the photo picker never opens after a grant.
   */
  public static final int APPLY_READ_EXTERNAL_STORAGE = 273; //读写权限
  public static void start(Context context) {
    context.startActivity(new Intent(context, ScanCodeActivity.class));
  }

  private ScannerView mScannerView;

  @Override
  protected boolean shouldMakeStatusBarView() {
    return false;
  }

  @Override
  protected boolean shouldMakeStatusBarContentBlack() {
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_scan_code);

    mScannerView = findViewById(R.id.scanner_view);

    initListener();
  }

  private void initListener() {
    findViewById(R.id.iv_title_back).setOnClickListener(this);
    findViewById(R.id.tv_from_photo).setOnClickListener(this);

    // Registers this activity as the receiver of camera scan results; onActivityResult passes the
    // same listener to QRDecode, so photo results arrive in the same method.
    mScannerView.setOnScannerCompletionListener(this);
    mScannerView.setMediaResId(R.raw.weixin_beep);
    mScannerView.setScanMode("QR_CODE");
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_title_back:
        finish();
        break;

      case R.id.tv_from_photo:
        // When the storage permission is missing, the picker is not opened here but later from
        // onRequestPermissionsResult, once the user grants it.
        if (ContextCompat.checkSelfPermission(ScanCodeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) { //请求动态权限
          ActivityCompat.requestPermissions(ScanCodeActivity.this,
              new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
              APPLY_READ_EXTERNAL_STORAGE);
        } else {
          PickPictureTotalActivity.gotoActivity(this);
        }
        break;
    }
  }

  @Override
  public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
    // A null raw result shows a toast and closes the screen without reading parsedResult.
    if (rawResult == null) {
      TipToast.show("未发现二维码");
      finish();
      return;
    }
    ParsedResultType type = parsedResult.getType();
    switch (type) {
      // The dine-in route is tried first; only when it does not consume the code does the link go
      // on to WebViewActivity.
      case URI:
        String uriStr = parsedResult.toString();
        // Any exception from parsing or the payload lookup is swallowed, so a malformed goods-list
        // link still opens in the web view below.
        try {
          HttpUrl uri = HttpUrl.parse(uriStr);
          // Only a link whose encoded path contains the goods-list path is checked for a payload
          // parameter, e.g. .../pagesStore/goodsList/goodsList?payload={...}.
          if (null != uri && uri.encodedPath().contains("/pagesStore/goodsList/goodsList")) {
            String payloadStr = uri.queryParameter("payload");
            if (null != payloadStr) {
              if (handleJsonPayload(payloadStr)) {
                // Leaves the switch so that no web view is opened for a handled dine-in code.
                break;
              }
            }
          }
        } catch (Exception e) {

        }

        // The session (uid and token) goes only to the app's own host; a link to any other host
        // opens as scanned.
        HttpUrl own = HttpUrl.parse(UrlUtils.I_PATH);
        HttpUrl link = HttpUrl.parse(uriStr);
        // Resolving both URLs to "/" keeps only scheme, host and port, so links differing only in
        // path or query compare equal; a null from either parse also takes this branch.
        if (own == null || link == null || !own.resolve("/").equals(link.resolve("/"))) {
          Intent intent = new Intent(this, WebViewActivity.class);
          intent.putExtra("uri", uriStr);
          intent.putExtra("title", "扫码取餐");
          startActivity(intent);
        } else if (uriStr.indexOf("?") == -1) {
          Intent intent = new Intent(this, WebViewActivity.class);
          intent.putExtra("uri",
                  parsedResult + "?uid=" + UserManager.getInstance().loadUser().getUid() + "&authToken=" + UserManager.getInstance().getAuthToken());
          intent.putExtra("title", "扫码取餐");
          startActivity(intent);
        } else {
          Intent intent = new Intent(this, WebViewActivity.class);
          intent.putExtra("uri",
                  parsedResult + "&uid=" + UserManager.getInstance().loadUser().getUid() + "&authToken=" + UserManager.getInstance().getAuthToken());
          intent.putExtra("title", "扫码取餐");
          startActivity(intent);
        }
        break;
      // A TEXT result with no break falls through to default when it is not a handled dine-in
      // payload, showing the unrecognised toast and closing.
      case TEXT:
        if (handleJsonPayload(parsedResult.toString())) {
          break;
        }
      default:
        TipToast.show("未能识别");
        finish();
        break;
    }
  }

  /**
   * Returns true only after starting the dine-in store screen and finishing, which tells the
   * caller the code is consumed. The JSON needs type STORE_DINE_IN_QR_CODE plus tableNo and
   * storeId; e.g. {"type":"STORE_DINE_IN_QR_CODE","storeId":12,"tableNo":"A3"} opens store 12 at
   * table A3. Any other JSON returns false.
   */
  private boolean handleJsonPayload(String payloadStr) {
    if (isJsonObjectValid(payloadStr)) {
      JsonElement parsed = new JsonParser().parse(payloadStr);
      // a JSON array is valid JSON but carries no dine-in payload
      if (!parsed.isJsonObject()) {
        return false;
      }
      JsonObject body = parsed.getAsJsonObject();
      if (body.get("type") != null) {
        if (body.get("type").getAsString().equals("STORE_DINE_IN_QR_CODE")) {
          if (body.get("tableNo") != null && body.get("storeId") != null) {
            StoreGoodsListActivity.startDineIn(this, body.get("storeId").getAsLong(), body.get("tableNo").getAsString(), "");
            finish();
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Tries org.json as an object, then as an array, and returns false only when both fail, so an
   * array also yields true.
   */
  public boolean isJsonObjectValid(String test) {
    try {
      new org.json.JSONObject(test);
    } catch (org.json.JSONException ex) {
      try {
        new org.json.JSONArray(test);
      } catch (org.json.JSONException ex1) {
        return false;
      }
    }
    return true;
  }

  @Override
  protected void onResume() {
    // The scanner view follows the activity lifecycle.
    mScannerView.onResume();
    super.onResume();
  }

  @Override
  protected void onPause() {
    mScannerView.onPause();
    super.onPause();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A cancelled pick returns early; only RESULT_OK with the picker's request code decodes a
    // photo.
    if (resultCode == RESULT_CANCELED) {
      return;
    }

    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case PickPictureTotalActivity.REQUEST_CODE://相册
          String picture_path = data.getStringExtra(PickPictureTotalActivity.EXTRA_PICTURE_PATH);
          // The decoded result comes back through onScannerCompletion, like a camera scan.
          QRDecode.decodeQR(picture_path, this);
          break;
      }
    }
  }
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    switch (requestCode) {
      case APPLY_READ_EXTERNAL_STORAGE:
        // An empty grantResults, as from an interrupted request, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          PickPictureTotalActivity.gotoActivity(this);
        } else {
          TipToast.show("请给予权限");
        }
        break;

      default:
        break;
    }
  }
}
