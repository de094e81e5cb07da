/*
 * Central store of server addresses, request paths, header and parameter names, and app-wide
 * constant codes. The base addresses are mutable statics. When the class loads, a static block
 * derives API_PATH, RIDER_API and UPLOAD_API from HOST and I_PATH, and update() must be called
 * after HOST or I_PATH is reassigned to refresh the first two. The final string constants are
 * relative paths with no host. The nested Param interface supplies the header names and
 * client-type value that OkHttpUtil's get and post builders attach.
 */
package com.renravia.gfruser.utils;

public class UrlUtils {
    /**
     * Left unset in their declarations; the static block below fills all four before code outside
     * this class can read them.
     */
    public static String API_PATH;
    public static String I_PATH;
    public static String RIDER_API;
    public static String UPLOAD_API;
    public static String IMAGE_API = "https://img.app-backend.example"; // 图片地址
    public static String AGREEMENT_URL = "https://public.app-host.example/service.html"; // 协议页地址
    public static String PRIVACY_URL = "https://public.app-host.example/privacy.html"; // 隐私页地址

    // 注销账号
    public static final String DELETE_AGREEMENT = "https://public.app-portal.example/deletion_account.html";

    /**
     * Kept as a plain mutable static, like most values in this class, so other code can reassign
     * it at runtime.
     */
    public static String JUMPWXAPPID = "YOUR_WX_APP_ID";
    /**
     * String codes from WAIT_PAY through DISCOUNT; each value equals its constant's name.
     */
    public static String WAIT_PAY = "WAIT_PAY";
    public static String MAKING = "MAKING";
    public static String CANCELED = "CANCELED";
    public static String ON_THE_WAY = "ON_THE_WAY";
    public static String COMMENTED = "COMMENTED";
    public static String ARRIVED = "ARRIVED";
    public static String DISCOUNT = "DISCOUNT";
    /**
     * Click codes 123 to 126 are distinct from each other and from the REMARK codes 127 to 131
     * below, so no two of the nine values collide.
     */
    public static int CLICK_ITEM = 123;
    public static int CLICK_ADD = 124;
    public static int CLICK_REDUCE = 125;
    public static int CLICK_CHOOSE = 126;
    /**
     * Unlike the codes above, these hold values without their constant's GOODS_ prefix.
     */
    public static String GOODS_SPECIFICATIONS = "SPECIFICATIONS";
    public static String GOODS_STANDARD = "STANDARD";
    public static String GOODS_SOUP = "SOUP";
    /**
     * The remark codes continue the numbering right after CLICK_CHOOSE, so a new click code of 127
     * would clash with REMARK_DURATION.
     */
    public static int REMARK_DURATION = 127;
    public static int REMARK_SHIPPING = 128;
    public static int REMARK_AREA = 129;
    public static int REMARK_RANDOM = 130;
    public static int REMARK_DEADLINE = 131;

    public static String CORPID = "YOUR_CORP_ID"; // 企业ID

    public static String CUSTOMERURL = "https://work.weixin.qq.com/kfid/YOUR_KF_ID"; // 客服URL

    /**
     * Holds the same value as JUMPWXAPPID; changing one leaves the other as it was.
     */
    public static String wxAppid = "YOUR_WX_APP_ID"; // 微信AppID
    public static String KEY_CUSTOMER_SERVICE_PHONE_NUMBER = "0000-00000000"; // 平台客服电话号码
    public static String placeholderName = "nccwssbgsn"; // 占位字符，请勿改动

    /**
     * 网络接口
     */
    public static String HOST = "https://api.app-backend.example"; // 请求主机地址

    static {
        // API_PATH ends in the query prefix ?service=, so any text appended to it becomes the
        // value of the service query parameter.
        API_PATH = HOST + "/rider/?service=";
        // I_PATH is a fixed address independent of HOST, and RIDER_API and UPLOAD_API are built
        // from it, so changing HOST alone does not move them.
        I_PATH = "https://api.app-host.example/";
        RIDER_API = I_PATH + "userapi/";
        UPLOAD_API = I_PATH + "file/";
    }

    /**
     * Recomputes only API_PATH and RIDER_API from the current HOST and I_PATH; UPLOAD_API keeps
     * the value set when the class loaded.
     */
    public static void update() {
        UrlUtils.API_PATH = UrlUtils.HOST + "/rider/?service=";
        UrlUtils.RIDER_API = UrlUtils.I_PATH + "userapi/";
    }


    /**
     * The endpoint paths from here down have no leading slash, which matches the base addresses
     * above that end in / or =.
     */
    public static final String sendVerifyCode = "auth/send_verify_code"; // 发送验证码
    public static final String smsLogin = "auth/sms_login"; // 短信登陆
    public static final String classList = "class/list"; // 分类目录
    public static final String liveIndex = "live/index"; // 查看最新ID
    public static final String liveBarrage = "live/barrage"; // 获取最新弹幕列表
    public static final String livePopBarrage = "live/popBarrage"; // 获取弹窗弹幕


    public static final String authLogput = "auth/logout"; // 退出登录
    public static final String homeIndex = "home/index"; // 首页
    public static final String getAppConfig = "other/get_app_config"; // 初始配置
    public static final String goodsList = "goods/list"; // 商品列表
    public static final String getDrinkGoodsList = "goods/get_drink_goods_list"; // 推荐饮料列表
    public static final String goodsDetail = "goods/detail"; // 商品详情
    public static final String cartList = "cart/list"; // 购物车列表
    public static final String cartAdd = "cart/add"; // 加入购物车
    public static final String storeCartAdd = "cart/addDinein"; // 加入购物车
    public static final String changeNum = "cart/change_num"; // 购物车数量修改
    public static final String storeCartChangeNum = "cart/change_num_dinein"; // 店内点餐数量修改
    public static final String cartClear = "cart/clear"; // 清空购物车
    public static final String storeCartClear = "cart/clearDinein"; // 清空购物车
    public static final String storeCartList = "cart/listDinein"; // 购物车列表

    public static final String orderPreview = "order/preview"; // 订单预览
    public static final String checkOrderStock = "order/check_order_stock"; // 校验订单库存
    public static final String orderCreate = "order/create"; // 创建订单
    public static final String storeOrderCreate = "order/createDinein"; // 店内创建订单
    public static final String orderList = "order/list"; // 订单列表
    public static final String storeOrderList = "order/listDinein"; // 店内点餐订单列表
    public static final String orderDetail = "order/detail"; // 订单详情
    public static final String storeOrderDetail = "order/detailDinein"; // 店内点餐订单详情
    public static final String orderCancel = "order/cancel"; // 订单取消
    public static final String orderDone = "order/done"; // 订单完成
    public static final String orderAddressList = "address/order_address_list"; // 下单地址列表
    public static final String storeFetchTimeList = "store/time_list"; // 店内取餐时段列表
    public static final String getDeliveryTimeList = "order/get_delivery_time_list"; // 获取配送时间列表
    /**
     * Unlike the other paths, this one has no folder segment before its name.
     */
    public static final String fileUpload = "upload"; // 文件上传
    public static final String getOrderDrink = "order/get_order_drink"; // 获取订单饮料
    public static final String userCouponList = "user_coupon/list"; // 优惠券列表
    public static final String orderCouponList = "user_coupon/order_coupon_list"; // 专用优惠券列表
    public static final String groupList = "user_group/group_list"; // 拼团列表
    public static final String groupIndex = "user_group/group_index"; // 拼团首页
    public static final String createGroup = "user_group/create_group"; // 发起拼团
    public static final String joinGroup = "user_group/join_group"; // 参加拼团
    public static final String leaveGroup = "user_group/leave_group"; // 退出拼团
    public static final String createSign = "pay/create_sign"; // 微信支付
    public static final String areaIndex = "goods/area_index"; // 按地区商品列表
    public static final String getAdvertResource = "advert/getAdvertResource"; // 获取广告
    public static final String getAdvertReward = "advert/getAdvertReward"; // 获取广告奖励
    public static final String getAdvertFreeFlag = "advert/getAdvertFreeFlag"; // 免广告
    public static final String getDishDiscount = "order/get_dish_discount"; // 获取打折信息
    public static final String storeList = "address/kitchen_list"; // 门店列表
    public static final String storeOrderPreview = "order/previewDinein"; // 店内点餐订单预览
    public static final String storeGoodsList = "goods/dineinList"; // 商品列表
    public static final String takeMeal = "order/take_meal"; // 确认取餐
    public static final String createMemberOrder = "member/create"; // 创建会员开通订单
    public static final String getMemberInfo = "member/get_member"; // 获取会员信息


    public static final String getUserInfo = "user/get_user_info"; // 获取用户信息
    public static final String editUser = "user/edit_user"; // 更新用户信息


    public static final String addressAdd = "address/add"; // 添加地址
    public static final String addressEdit = "address/edit"; // 编辑地址
    public static final String addressList = "address/list"; // 地址列表
    public static final String addressClear = "address/clear"; // 清空地址
    public static final String addressAreaList = "address/area_list"; // 区域列表
    public static final String getAddressTemplate = "address/get_address_template"; // 地址模板

    public static final String changePassword = "auth/change_password"; // 修改密码
    public static final String deleteAccount = "auth/delete_account"; // 注销账号

    public static final String deleteGroupUser = "user_group/delete_group_user"; // 删除团成员

    public static final String commentDetail = "comment/detail"; // 获取评价详情
    public static final String commentAdd = "comment/add"; // 写评价
    public static final String detailCount = "cart/detail_count"; // 购物车商品数量

    /**
     * Header and form field names; because this is an interface, every field is implicitly public
     * static final.
     */
    public interface Param {

        //验证的key
        String authToken = "Auth-Token"; // 网络请求token
        String loginToken = "loginToken"; // 免登陆TOKEN
        /**
         * OkHttpUtil sends this header with the value end, so the server receives clientType set
         * to USER.
         */
        String clientType = "clientType"; // 客户端标记
        String end = "USER"; // 用户
        /**
         * Holds the same string as end.
         */
        String user = "USER"; // 用户
        String type = "type"; // 种类
        String password = "password"; // 密码
        String phoneNumber = "phoneNumber"; // 手机号码
        String page = "page";//当前页
        String pageSize = "pageSize";//每页大小
        String status = "status";//状态
        String longitude = "longitude";//经度
        String latitude = "latitude";//纬度
        String orderSn = "orderSn";//订单编号
        String riderOrderList="riderOrderList";//骑手订单列表
        String rid = "rid";// 群成员
        String roid = "roid";// 群ID
        String isOrder = "isOrder";// 是否首次订单

    }

}
