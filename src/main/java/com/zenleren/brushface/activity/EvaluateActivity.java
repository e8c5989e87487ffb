/*
 * Lets the user rate one product of an order, write a comment and attach up to three images, then
 * sends the review to the server. Picked image paths are held in lists that match the adapter item
 * for item. On submit the input is checked, then each image is compressed into a local directory
 * and uploaded in turn. Shared counters are compared with pendingCount so that the comment is sent
 * only after every compress and upload step has succeeded. A loading dialog is shown for the whole
 * round, and each failure path dismisses it.
 */
package com.zenleren.brushface.activity;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zenleren.brushface.R;
import com.zenleren.brushface.adapter.ImageAdapter;
import com.zenleren.brushface.api.ApiClient;
import com.zenleren.brushface.api.ApiService;
import com.zenleren.brushface.api.JsonBodyBuilder;
import com.zenleren.brushface.util.Constants;
import com.zenleren.brushface.util.LoadingDialog;
import com.zenleren.brushface.util.SpUtils;
import com.zenleren.brushface.util.ToastUtil;
import com.zenleren.brushface.entity.BaseRes;
import com.zenleren.brushface.entity.OrderProduct;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.ScaleRatingBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class EvaluateActivity extends BaseActivity implements ImageAdapter.OnImageActionListener, BaseRatingBar.OnRatingChangeListener, RadioGroup.OnCheckedChangeListener {

    private ImageView productImage;
    private TextView productNameView;
    private ScaleRatingBar ratingBar;
    private RadioGroup impressGroup;
    private RecyclerView recyclerView;
    private AppCompatEditText commentEdit;
    private PictureSelectionModel pictureSelector;
    private ImageAdapter imageAdapter;
    private int orderId;
    private OrderProduct product;
    /**
     * Both scores start at 0, which submit treats as not yet chosen.
     */
    private int impressGrade = 0,ratingScore = 0;
    /**
     * Set on each add click but not read anywhere in this class.
     */
    private int imagePosition;
    /**
     * Kept index-aligned with selectedMedia: both are appended together in onActivityResult and
     * removed together in onDeleteClick, so position i names the same image in each.
     */
    private List<String> imagePaths = new ArrayList<>();
    private List<LocalMedia> selectedMedia = new ArrayList<>();

    /**
     * Number of images at submit time; the compress and upload counters are compared against it to
     * detect that a stage has finished.
     */
    private int pendingCount;
    private int compressedCount,uploadedCount;
    private List<String> compressedPaths = new ArrayList<>();
    private List<String> uploadedFileNames = new ArrayList<>();
    private String token,commentText;
    private int userId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_evaluate;
    }

    @Override
    public void initView() {
        titleView.setText("提交评价");
        orderId = getIntent().getIntExtra("orderId",0);
        product = (OrderProduct) getIntent().getSerializableExtra("product");
        commentEdit = findViewById(R.id.edit_comment);
        productImage = findViewById(R.id.product_img);
        productNameView = findViewById(R.id.product_name);

        impressGroup = findViewById(R.id.radio_group);
        ratingBar = findViewById(R.id.ratingBar);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        impressGroup.setOnCheckedChangeListener(this);
        ratingBar.setOnRatingChangeListener(this);
        showProductInfo();
        initPictureSelector();
    }

    /**
     * Builds the selector once; onAddClick later sets the pick limit and crop option on this same
     * model before each launch.
     */
    private void initPictureSelector() {
        // picture selector used for adding images to the comment
        pictureSelector = PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageSpanCount(3)
                .selectionMode(2)
                .imageFormat(".png")
                .previewImage(false)
                .isZoomAnim(false)
                .compress(false)
                .isCamera(true)
                .sizeMultiplier(1.0F);
    }

    private void showProductInfo() {
        Glide.with(this).load(product.getImage_main()).into(productImage);
        productNameView.setText(product.getProduct_name());
    }

    @Override
    public void initData() {
        imageAdapter = new ImageAdapter<>(this);
        imageAdapter.setListener(this);
        recyclerView.setAdapter(imageAdapter);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.radio_btn1:
                impressGrade = 4;
                break;
            case R.id.radio_btn2:
                impressGrade = 3;
                break;
            case R.id.radio_btn3:
                impressGrade = 2;
                break;
            case R.id.radio_btn4:
                impressGrade = 1;
                break;
            default:
                break;
        }
    }

    @Override
    public void onRatingChange(BaseRatingBar ratingBar, float rating) {
        // The cast truncates, so 3.5 stars becomes 3 and a half-star rating of 0.5 becomes 0,
        // which submit rejects as no rating.
        ratingScore = (int) rating;
    }

    @Override
    public void onAddClick(int position) {
        imagePosition = position;
        if (imagePaths.size()==0){
            pictureSelector
                    .maxSelectNum(3)
                    .enableCrop(false)
                    .forResult(188);
        }else{
            pictureSelector
                    .maxSelectNum(3 - imagePaths.size())
                    .enableCrop(false)
                    .forResult(188);
        }

    }

    @Override
    public void onDeleteClick(int position) {
        // Removing the same position from both lists and the adapter keeps preview, upload and
        // display in step.
        imagePaths.remove(position);
        selectedMedia.remove(position);
        imageAdapter.removeItem(position);
    }

    @Override
    public void onPreviewClick(int position) {
        pictureSelector.openExternalPreview(position, selectedMedia);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves both lists unchanged.
        if (resultCode == RESULT_OK){
            if (requestCode == 188){
                /*选择图片*/
                List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);
                for (int i = 0; i<localMedia.size(); i++) {
                    LocalMedia media = localMedia.get(i);
                    imagePaths.add(media.getPath());
                    selectedMedia.add(media);
                }
                // Clears and reloads the adapter from the full path list, because new picks were
                // appended after the existing ones.
                imageAdapter.clear();
                imageAdapter.addImages(imagePaths);
            }
        }
    }

    /**
     * Checks run in a fixed order (impression, rating, text), and each failed check shows a hint
     * and stops.
     */
    public void submit(View view) {
        commentText = commentEdit.getText().toString().trim();
        if(impressGrade == 0) {
            ToastUtil.show(this,"请选择平台印象分");
            return;
        }
        if(ratingScore == 0) {
            ToastUtil.show(this,"请对商品进行评分");
            return;
        }
        if(TextUtils.isEmpty(commentText)){
            ToastUtil.show(this,"请填写评价内容");
            return;
        }

        // A snapshot of the image count, so the completion checks in the callbacks compare against
        // the count at submit time.
        pendingCount = imagePaths.size();
        // start a fresh compress/upload round
        compressedCount = 0;
        uploadedCount = 0;
        compressedPaths.clear();
        uploadedFileNames.clear();

        LoadingDialog.create(this);
        LoadingDialog.show();

        // With no images the compress and upload stages are skipped and the comment goes out
        // directly.
        if(pendingCount >0) {
            compressImages(imagePaths);
        }else{
            submitComments();
        }
    }

    private void compressImages(List<String> imagePaths) {
        // Luban compresses every path into getImageDir(), skipping files under the ignoreBy
        // threshold of 100, and reports each result through onSuccess.
        Luban.with(this)
                .load(imagePaths)
                .ignoreBy(100)
                .setTargetDir(getImageDir())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onSuccess(File file) {
                        compressedCount++;
                        // Paths are stored in callback order, which may differ from the order in
                        // imagePaths.
                        compressedPaths.add(file.getAbsolutePath());

                        // Uploading starts only when every image has been compressed; for three
                        // images, the third onSuccess triggers it.
                        if (pendingCount == compressedCount){
                            uploadImages();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After an error compressedCount can no longer reach pendingCount, so no
                        // upload starts for this round.
                        LoadingDialog.dismiss();
                        ToastUtil.show(getBaseContext(),"图片损坏，请换一张图");
                    }

                    @Override
                    public void onStart() {

                    }
                }).launch();
    }

    /**
     * Reads the token and uid into fields before any upload is queued; uploadImage reads those
     * fields when building each request.
     */
    private void uploadImages() {
        token = SpUtils.getString(this,Constants.KEY_TOKEN,"");
        userId = SpUtils.getInt(this,Constants.KEY_UID,0);
        for (int i = 0; i < compressedPaths.size(); i++) {
            uploadImage(compressedPaths.get(i));
        }
    }

    /**
     * Sends one file as a multipart form with uid, token, client and the file part. The parts are
     * taken from the built body because the API method takes a list of parts.
     */
    private void uploadImage(String path) {
        File file = new File(path);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        builder.addFormDataPart("uid",String.valueOf(userId));
        builder.addFormDataPart("token",token);
        builder.addFormDataPart("client","android");
        builder.addFormDataPart("file", file.getName(),fileBody);

        List<MultipartBody.Part> parts = builder.build().parts();
        ApiService apiService = ApiClient.getInstance(this).createService(ApiService.class);
        Call<BaseRes> call = apiService.uploadFile(parts);
        call.enqueue(new Callback<BaseRes>() {
            @Override
            public void onResponse(Call<BaseRes> call, Response<BaseRes> response) {
                BaseRes uploadRes = response.body();
                // A null body, as Retrofit gives for a non-2xx reply, ends the round like a network
                // failure, without touching the counters.
                if(uploadRes == null){
                    LoadingDialog.dismiss();
                    ToastUtil.show(getBaseContext(),"网络异常~");
                    return;
                }
                // Each successful upload adds the server's file name. The last one to arrive
                // (uploadedCount equal to pendingCount) deletes the compressed copies and sends
                // the comment.
                if(uploadRes.success){
                    uploadedCount++;
                    uploadedFileNames.add(uploadRes.file_name);
                    Log.e("upload",uploadRes.file_name);

                    if(pendingCount == uploadedCount){
                        clearCacheDir();
                        submitComments();
                    }
                }else {
                    // A rejected upload stops the count short of pendingCount, so the comment is
                    // never sent in this round.
                    Log.e("upload",uploadRes.message);
                    LoadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<BaseRes> call, Throwable t) {
                LoadingDialog.dismiss();
                ToastUtil.show(getBaseContext(),"网络异常~");
            }
        });
    }

    private void clearCacheDir() {
        File fileDir = new File(getImageDir());
        deleteRecursively(fileDir);
    }

    /**
     * Walks the tree and deletes plain files only; directories, including the image directory,
     * remain in place.
     */
    private void deleteRecursively(File file) {
        if (file.exists()){
            if (file.isDirectory()){
                File[] files = file.listFiles();
                for (File child : files)
                    deleteRecursively(child);
            }else
                file.delete();
        }
    }

    // target directory for compressed images
    private String getImageDir() {
        // The same path is returned on every call.
        String dir = Environment.getExternalStorageDirectory()+"/Sltm/image/";
        File fileDir = new File(dir);
        // Called before each use so that the directory exists before Luban writes into it.
        fileDir.mkdirs();
        return dir;
    }

    /**
     * Builds a one-element comments array for this product. The image field is set only when
     * uploads returned names, joined with commas, so ["a.png","b.png"] becomes "a.png,b.png".
     */
    private void submitComments() {
        JSONArray comments = null;
        try {
            comments = new JSONArray();
            JSONObject commentProduct = new JSONObject();
            commentProduct.put("product_id",product.getProduct_id());
            commentProduct.put("grade",ratingScore);
            commentProduct.put("impress_grade",impressGrade);
            commentProduct.put("content",commentText);
            if(uploadedFileNames.size()>0){
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < uploadedFileNames.size(); i++) {
                    if( i == uploadedFileNames.size()-1)
                        builder.append(uploadedFileNames.get(i));
                    else
                        builder.append(uploadedFileNames.get(i)+",");
                }
                commentProduct.put("image",builder.toString());
            }
            comments.put( commentProduct);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = JsonBodyBuilder.getInstance(this)
                .put("order_id",orderId)
                .put("comments",comments)
                .build();
        ApiService apiService = ApiClient.getInstance(this).createService(ApiService.class);
        Call<BaseRes> call = apiService.addComment(requestBody);
        call.enqueue(new Callback<BaseRes>() {
            @Override
            public void onResponse(Call<BaseRes> call, Response<BaseRes> response) {
                BaseRes baseRes = response.body();
                // The dialog is dismissed before the body is checked, so a null body ends the
                // round silently.
                LoadingDialog.dismiss();
                if(baseRes==null) return;
                if(baseRes.success){
                    ToastUtil.show(getBaseContext(),"提交评价成功");
                    // The activity closes only on success; otherwise the server's message is shown
                    // and the user can submit again.
                    finish();
                }else {
                    ToastUtil.show(getBaseContext(),baseRes.message);
                }
            }

            @Override
            public void onFailure(Call<BaseRes> call, Throwable t) {
                LoadingDialog.dismiss();
                ToastUtil.show(getBaseContext(),"网络异常~");
            }
        });
    }
}
