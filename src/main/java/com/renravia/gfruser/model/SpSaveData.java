/*
 * Reads and writes app settings in the private preferences file named saveData: install flag,
 * area, store choice and fetch details, store list, user profile, delivery times, dish type,
 * delivery mode, pay state, pending order type and order id. Each setter opens the file, puts one
 * or more keys and commits synchronously, and each getter returns a fixed default when its key is
 * missing. Lists go through Gson as JSON, and the delivery-time bean goes through Java
 * serialization encoded as Base64. Some methods are instance methods, so callers need an object to
 * reach them.
 */
package com.renravia.gfruser.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renravia.gfruser.bean.AreaIdAreaName;
import com.renravia.gfruser.bean.GetDeliveryTimeListBean;
import com.renravia.gfruser.bean.StoreItem;
import com.renravia.gfruser.bean.UserSavaData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class SpSaveData {

    /**
     * getInstallation reports false until this method has stored true.
     */
    public static void setInstallation(Context context, boolean isInstall){
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("installation", isInstall);
        // commit writes to disk before returning, and its boolean result is not checked. Every
        // setter in this class commits the same way, so each call blocks the calling thread.
        editor.commit();
    }

    public static boolean getInstallation(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        return sharedPreferences.getBoolean("installation",false);
    }


    /**
     * An instance method, unlike most in this class; it reads no fields, so any instance will do.
     */
    public void setAreaId(Context context, String id){
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("areaId", id);
        editor.commit();
    }

    public String getAreaId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        return sharedPreferences.getString("areaId", "");
    }

    /**
     * The id and name go under keys separate from areaId, so this pair and setAreaId do not
     * overwrite each other.
     */
    public void setAreaId_Name(Context context, String id, String name) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("AddAreaId", id);
        editor.putString("AddAreaName", name);
        editor.commit();
    }

    /**
     * Missing keys give empty strings, so the returned object is never null.
     */
    public AreaIdAreaName getAreaId_Name(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        String id = sharedPreferences.getString("AddAreaId","");
        String name = sharedPreferences.getString("AddAreaName","");

        return new AreaIdAreaName(id,name);
    }

    /**
     * storeId is unboxed for putLong, so passing null throws a NullPointerException.
     */
    public static void setStoreId(Context context, Long storeId){
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("storeId", storeId);
        editor.commit();
    }

    public static Long getStoreId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        // 0 means no store has been saved; the primitive is boxed into the returned Long.
        return sharedPreferences.getLong("storeId", 0);
    }

    public static void setStoreFetchType(Context context, int dishType) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("storeFetchType", dishType);
        editor.commit();
    }

    public static int getStoreFetchType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        return sharedPreferences.getInt("storeFetchType", 0);
    }

    public static void setStoreFetchTime(Context context, String storeFetchTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("storeFetchTime", storeFetchTime);
        editor.commit();
    }

    /**
     * Returns null rather than an empty string when nothing was saved, as do the delivery address
     * and table number getters below.
     */
    public static String getStoreFetchTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        return sharedPreferences.getString("storeFetchTime", null);
    }

    public static void setStoreDeliveryAddress(Context context, String storeDeliveryAddress) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("storeDeliveryAddress", storeDeliveryAddress);
        editor.commit();
    }

    public static String getStoreDeliveryAddress(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        return sharedPreferences.getString("storeDeliveryAddress", null);
    }

    public static void setStoreTableNo(Context context, String tableNo) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("storeTableNo", tableNo);
        editor.commit();
    }

    public static String getStoreTableNo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        return sharedPreferences.getString("storeTableNo", null);
    }

    public static void setStoreList(Context context, List<StoreItem> storeItemList) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A new Gson is built on each call instead of using GsonManager. A null list is stored as
        // the JSON text null.
        editor.putString("storeList", new Gson().toJson(storeItemList));
        editor.commit();
    }

    public static List<StoreItem> getStoreList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        // With no saved list, null reaches Gson, which returns null, so callers of getStoreList
        // must check for it.
        String storeListJson = sharedPreferences.getString("storeList", null);
        Type storeListType = new TypeToken<List<StoreItem>>(){}.getType();
        return new Gson().fromJson(storeListJson, storeListType);
    }

    /**
     * Linear scan of the saved store list that returns 0 when no store has the given id. For
     * stores with id 3 and kitchen 7 and with id 5 and kitchen 9, and a storeId of 5, the loop
     * passes 3, matches 5 and returns 9.
     */
    public static long getKitchenIdByStoreId(Context context, long storeId) {
        long kitchenId = 0;
        List<StoreItem> storeItemList = getStoreList(context);
        for (StoreItem storeItem : storeItemList) {
            if (storeItem.getId() == storeId) {
                // The loop stops at the first match, so when ids repeat, the earliest entry wins.
                kitchenId = storeItem.getKitchen().getId();
                break;
            }
        }
        return kitchenId;
    }

    //保存用户登录信息
    public void setUserData(Context context,int id,String phone,String nickname,String avatar,int status,Object openId){
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Every field is stored as a string. id and status are converted, and openId goes through
        // String.valueOf, so a null openId is stored as the text null.
        editor.putString("UserId", String.valueOf(id));
        editor.putString("UserPhone", phone);
        editor.putString("UserNickname", nickname);
        editor.putString("UserAvatar", avatar);
        editor.putString("UserStatus", String.valueOf(status));
        editor.putString("UserOpenId", String.valueOf(openId));
        editor.commit();
    }

    //获取用户登录信息
    public UserSavaData getUserData(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        // Each field defaults to an empty string, so fields that were never saved come back empty
        // rather than null.
        String id = sharedPreferences.getString("UserId","");
        String phone = sharedPreferences.getString("UserPhone","");
        String nickname = sharedPreferences.getString("UserNickname","");
        String avatar = sharedPreferences.getString("UserAvatar","");
        String status = sharedPreferences.getString("UserStatus","");
        String openId = sharedPreferences.getString("UserOpenId","");

        return new UserSavaData(id,phone,nickname,avatar,status,openId);
    }

    //保存时间信息
    public static void saveTime(Context context,GetDeliveryTimeListBean getDeliveryTimeListBean) throws Exception {
        // Checks the runtime object; if it is not Serializable, the method throws before touching
        // preferences.
        if(!(getDeliveryTimeListBean instanceof Serializable)){
            throw new Exception("User must implements Serializable");
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(getDeliveryTimeListBean);
            // Base64.DEFAULT inserts line breaks, and getTime decodes with the same flag, which
            // accepts them.
            String productBase64 = new String(Base64.encode(byteArrayOutputStream.toByteArray(),Base64.DEFAULT));
            editor.putString("saveTime",productBase64);
            editor.commit();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    public static GetDeliveryTimeListBean getTime(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        String product_Base64= sharedPreferences.getString("saveTime", "");
        // Decodes the stored Base64 text back into serialized bytes, using the same DEFAULT flag
        // as saveTime.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Base64.decode(product_Base64.getBytes(),Base64.DEFAULT));
        ObjectInputStream objectInputStream= null;
        GetDeliveryTimeListBean getDeliveryTimeListBean = null;
        try {
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            getDeliveryTimeListBean = (GetDeliveryTimeListBean) objectInputStream.readObject();
        } catch (IOException | ClassNotFoundException e) {

        }
        return getDeliveryTimeListBean;
    }

    //保存选中的menu标题
    public static void saveDish(Context context, String dishType) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("dishType", dishType);
        editor.commit();
    }

    //获取选中的menu标题
    public static String getDish(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        // Returns an empty string when no dish type has been chosen.
        return sharedPreferences.getString("dishType", "");
    }

    //保存用户选中的配送方式
    public static void saveChooseAddress(Context context, int typeAddress) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("typeAddress", typeAddress);
        editor.commit();
    }

    //获取用户选中的配送方式
    public static int getChooseAddress(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        // Returns 0 when no delivery mode has been saved.
        return sharedPreferences.getInt("typeAddress",0);
    }


    //保存支付状态 成功为2  失败为1
    public static void savePayStates(Context context, int states) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("payStates", states);
        editor.commit();
    }

    //获取支付状态
    public static int getPayStates(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        // Returns 0 when nothing has been saved, which differs from the 1 and 2 written by the
        // payment handler.
        return sharedPreferences.getInt("payStates",0);
    }


    //保存待支付订单类型
    public static void savePayOrderType(Context context, String payOrderType) {
        // The payment handler later checks this text for MemberOrder and StoreOrder, so it must be
        // saved before the payment result arrives.
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("payOrderType", payOrderType);
        editor.commit();
    }

    //获取待支付订单类型
    public static String getPayOrderType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        // Returns an empty string when unset; the payment handler then treats the order as
        // non-member and opens the main screen.
        return sharedPreferences.getString("payOrderType", "");
    }

    //保存订单ID
    public static void saveOrderId(Context context, String oid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("oid", oid);
        editor.commit();
    }

    //获取订单ID
    public static String getOrderId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("saveData", Activity.MODE_PRIVATE);
        // Returns an empty string when no order id has been saved.
        return sharedPreferences.getString("oid", "");
    }


}
