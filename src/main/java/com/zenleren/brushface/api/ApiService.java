/*
 * Retrofit interface listing the backend endpoints, each a POST relative to the base URL set in
 * ApiClient. Every method except uploadFile takes a JSON RequestBody, normally built by
 * JsonBodyBuilder, which adds the token, uid and client fields. Each returns an unstarted Call
 * whose body Gson fills as the named entity type; endpoints typed BaseRes give only that shared
 * response shape. Instances come from ApiClient.createService, and the caller runs each Call with
 * enqueue or execute.
 */
package com.zenleren.brushface.api;

import com.zenleren.brushface.entity.Account;
import com.zenleren.brushface.entity.AddOrder;
import com.zenleren.brushface.entity.AddressItem;
import com.zenleren.brushface.entity.AddressList;
import com.zenleren.brushface.entity.Area;
import com.zenleren.brushface.entity.Banner;
import com.zenleren.brushface.entity.BaseRes;
import com.zenleren.brushface.entity.CommentList;
import com.zenleren.brushface.entity.DailyNew;
import com.zenleren.brushface.entity.DefaultAddress;
import com.zenleren.brushface.entity.ExpressDetail;
import com.zenleren.brushface.entity.OrderDetail;
import com.zenleren.brushface.entity.OrderList;
import com.zenleren.brushface.entity.PreOrder;
import com.zenleren.brushface.entity.Product;
import com.zenleren.brushface.entity.ProductDetail;
import com.zenleren.brushface.entity.RedPacket;
import com.zenleren.brushface.entity.Topic;
import com.zenleren.brushface.entity.TopicDetail;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiService {
    /**
     * Asks for a verification code, which the mobile login below is then given.
     */
    @POST("api/v1/login/verify_code")
    Call<BaseRes> getVerify(@Body RequestBody requestBody);

    @POST("api/v1/login/mobile")
    Call<BaseRes> login(@Body RequestBody requestBody);

    /**
     * Home-screen data: daily new items and the paged product list.
     */
    @POST("api/v1/index/daily_new")
    Call<DailyNew> getDailyNew(@Body RequestBody requestBody);

    @POST("api/v1/index/list")
    Call<Product> getProductList(@Body RequestBody requestBody);

    /**
     * Detail for a single product, picked by the fields in the body.
     */
    @POST("api/v1/product/detail")
    Call<ProductDetail> getProductDetail(@Body RequestBody requestBody);

    /**
     * Address book endpoints; add and update both return the resulting AddressItem, while delete
     * and set-default return only BaseRes.
     */
    @POST("api/v1/address/add")
    Call<AddressItem> addAddress(@Body RequestBody requestBody);

    @POST("api/v1/address/update")
    Call<AddressItem> updateAddress(@Body RequestBody requestBody);

    @POST("api/v1/address/delete")
    Call<BaseRes> deleteAddress(@Body RequestBody requestBody);

    @POST("api/v1/address/set/default")
    Call<BaseRes> setDefaultAddress(@Body RequestBody requestBody);

    @POST("api/v1/address/list")
    Call<AddressList> getAddressList(@Body RequestBody requestBody);

    /**
     * Returns DefaultAddress from the "address/get" path.
     */
    @POST("api/v1/address/get")
    Call<DefaultAddress> getDefaultAddress(@Body RequestBody requestBody);

    /**
     * Region lookup: provinces first, then cities or districts under a chosen region, both
     * returned as Area.
     */
    @POST("api/v1/area/province")
    Call<Area> getProvinces(@Body RequestBody requestBody);

    @POST("api/v1/area/cityOrDistrict")
    Call<Area> getCityOrDistrict(@Body RequestBody requestBody);

    /**
     * Order flow: pre returns a PreOrder before add creates the order and returns AddOrder.
     */
    @POST("api/v1/order/pre")
    Call<PreOrder> preOrder(@Body RequestBody requestBody);

    @POST("api/v1/order/add")
    Call<AddOrder> addOrder(@Body RequestBody requestBody);

    @POST("api/v1/order/details")
    Call<OrderDetail> getOrderDetails(@Body RequestBody requestBody);

    /**
     * Shipping progress for an order, returned as ExpressDetail.
     */
    @POST("api/v1/order/express/details")
    Call<ExpressDetail> getExpressDetails(@Body RequestBody requestBody);

    @POST("api/v1/order/receive")
    Call<BaseRes> receiveOrder(@Body RequestBody requestBody);

    @POST("api/v1/order/cancel")
    Call<BaseRes> cancelOrder(@Body RequestBody requestBody);

    /**
     * Orders filtered by the status sent in the body.
     */
    @POST("api/v1/order/list/status")
    Call<OrderList> listOrdersByStatus(@Body RequestBody requestBody);

    /**
     * Multipart upload, so no JSON body is sent and JsonBodyBuilder adds nothing; every field or
     * file must come as a Part.
     */
    @POST("api/v1/file/upload")
    @Multipart
    Call<BaseRes> uploadFile(@Part List<MultipartBody.Part> parts);

    @POST("api/v1/index/topic")
    Call<Topic> getTopic(@Body RequestBody requestBody);

    /**
     * Used by TopicDetailActivity with topic_id, page and page_size.
     */
    @POST("api/v1/topic/detail")
    Call<TopicDetail> getTopicDetail(@Body RequestBody requestBody);

    @POST("api/v1/banner/list")
    Call<Banner> getBannerList(@Body RequestBody requestBody);

    @POST("api/v1/invitecode/use")
    Call<BaseRes> useInviteCode(@Body RequestBody requestBody);

    @POST("api/v1/sign/in")
    Call<BaseRes> signIn(@Body RequestBody requestBody);

    @POST("api/v1/user/account/get")
    Call<Account> getAccount(@Body RequestBody requestBody);

    @POST("api/v1/my/info")
    Call<BaseRes> getMyInfo(@Body RequestBody requestBody);

    /**
     * Server side of WeChat login, returning only BaseRes.
     */
    @POST("api/v1/login/wechat")
    Call<BaseRes> wechatLogin(@Body RequestBody requestBody);

    @POST("api/v1/red_packet/check")
    Call<BaseRes> checkRedPacket(@Body RequestBody requestBody);

    @POST("api/v1/mini/qr1")
    Call<BaseRes> getMiniQrCode(@Body RequestBody requestBody);

    /**
     * Second order-creation path, returning AddOrder like addOrder.
     */
    @POST("api/v1/order/add_wx")
    Call<AddOrder> addWechatOrder(@Body RequestBody requestBody);

    /**
     * Comments: a paged list returned as CommentList, and add returning only BaseRes.
     */
    @POST("api/v1/comment/list")
    Call<CommentList> listComments(@Body RequestBody requestBody);

    @POST("api/v1/comment/add")
    Call<BaseRes> addComment(@Body RequestBody requestBody);

    /**
     * Red packet endpoints; only the list returns its own type, RedPacket, and the rest return
     * BaseRes.
     */
    @POST("api/v1/red_packet/list")
    Call<RedPacket> listRedPackets(@Body RequestBody requestBody);

    @POST("api/v1/red_packet/receive")
    Call<BaseRes> receiveRedPacket(@Body RequestBody requestBody);

    @POST("api/v1/sign/red_packet")
    Call<BaseRes> signRedPacket(@Body RequestBody requestBody);

    @POST("api/v1/new/red_packet")
    Call<BaseRes> createRedPacket(@Body RequestBody requestBody);

    /**
     * Checks the result of a WeChat payment.
     */
    @POST("api/v1/wechatpay/query/result")
    Call<BaseRes> queryWechatPayResult(@Body RequestBody requestBody);
}
