/*
 * Collects a user's real name, region, school, street address and one photo, then posts them as a
 * multipart verification request. Creation fetches the region JSON. Picking a province and city
 * stores their ids and fetches that city's schools, which rebuild the school picker. The photo
 * goes through a permission request, the Matisse picker and onActivityResult, then Luban
 * compression, which sets compressedFile and the imageUploaded flag that checkInputs needs before
 * submitting. All three requests treat a JSON "code" of "1" as success.
 */
package com.sylevo.client.jsl.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.sylevo.client.jsl.R;
import com.sylevo.client.jsl.api.AppServer;
import com.sylevo.client.jsl.base.BaseFinishActivityManager;
import com.sylevo.client.jsl.utils.MyBitmapUtils;
import com.sylevo.client.jsl.web.BaseWebActivity;
import com.sylevo.client.jsl.widget.pickerview.bean.CodeBean;
import com.sylevo.client.jsl.widget.pickerview.bean.ProvinceCityJsonBean;
import com.sylevo.client.jsl.widget.pickerview.utils.PickerViewUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.shuai.android.common_lib.library_common.exception.AppExceptionHandler;
import com.shuai.android.common_lib.library_common.utils.ALog;
import com.shuai.android.common_lib.library_common.utils.LangUtils;
import com.shuai.android.common_lib.library_common.utils.StatusBarUtils;
import com.shuai.android.common_lib.library_common.utils.ThemeUtils;
import com.shuai.android.common_lib.library_common.widget.XButton;
import com.shuai.android.common_lib.library_common.widget.XTip;
import com.shuai.android.common_lib.library_common.widget.XTipDialog;
import com.shuai.android.common_lib.library_common.widget.XToast;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONArray;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class AuthActivity extends BaseFinishActivityManager implements View.OnClickListener {
    TextView titleView;


    /**
     * Set only from the school picker's selection. It stays null until a school is chosen and is
     * sent as "schoolid".
     */
    private String schoolId;
    /**
     * Set true when compression succeeds and false by the cancel button. checkInputs refuses to
     * submit while it is false.
     */
    private boolean imageUploaded=false;//标识照片是否已经上传
    private XButton submitButton;//提交审核按钮
    private EditText nameEdit;//真实姓名输入框
    private EditText addressDetailEdit;//详细地址
    private ImageView addressArrow;//地址箭头
    private TextView addressView;//地址区域 - 二级
    private ImageView schoolArrow;//学校箭头
    private TextView schoolView;//学校
    ImageView finishButton;//完成
    /**
     * Holds the raw "data" string from the area-list response. showAreaPickerView only shows a
     * warning while it is empty.
     */
    public String jsonData="";//地址json字符串
    RelativeLayout rootLayout;
    /**
     * Filled from the school-list response and handed to schoolPicker. It is emptied when a newly
     * picked region label differs from previousAddress.
     */
    private ArrayList<CodeBean> schoolList=new ArrayList<>();        //学校选项列表
    private ArrayList<CodeBean> codeList=new ArrayList<>();

    private OptionsPickerView schoolPicker;//学校列表弹窗
    private String username;
    /**
     * Each region label picked in showAreaPickerView is compared with this value to decide whether
     * to clear the chosen school.
     */
    String previousAddress="";//上次的地址
    private Bitmap bitmap;//用于显示的图片
    /**
     * Luban's output file. It is posted as the "file" part and shown as the preview.
     */
    private File compressedFile;//压缩的图片
    /**
     * Path of the picked image before compression. It is also sent as extra "b" to the large-image
     * screen.
     */
    private String picPath="";
    /**
     * cityId is the selected province's id and areaId is the selected child entry's id. They are
     * sent as "cityid" and "areaid".
     */
    private String cityId="";
    private String areaId="";
    private ImageView uploadPicView;
    /**
     * Its visibility doubles as the photo state. GONE means no photo yet, so tapping the image
     * area asks for permissions. VISIBLE means a photo exists, so tapping opens the preview.
     */
    ImageView cancelButton;//取消图片获取按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        // The username comes from the launching intent and is sent unchanged with the verification
        // request.
        username=getIntent().getStringExtra("username");
        this.addActivity(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishActivity(AuthActivity.class);

    }




    /**
     * Binds every control and routes all of their clicks to onClick. It then starts the area-list
     * request, so jsonData is usually filled by the time the user opens the region picker.
     */
    private void initViews(){
        StatusBarUtils.setStatusBarLightMode(this);
        rootLayout= findViewById(R.id.re);
        titleView=findViewById(R.id.toolbar_title);
        titleView.setText("认证");
        finishButton= findViewById(R.id.finish_auth);
        TextView jumpTextView= findViewById(R.id.auth_jump);
        jumpTextView.setOnClickListener(this);
        nameEdit= findViewById(R.id.et_name);
        addressDetailEdit= findViewById(R.id.et_address_detail);
        addressArrow= findViewById(R.id.iv_address_arrow);
        addressView= findViewById(R.id.tv_address);
        schoolArrow= findViewById(R.id.iv_school_arrow);
        schoolView= findViewById(R.id.tv_school);
        submitButton= findViewById(R.id.btn_submit);
        addressView.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        addressArrow.setOnClickListener(this);
        schoolView.setOnClickListener(this);
        schoolArrow.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        uploadPicView= findViewById(R.id.upload_pic);
        uploadPicView.setOnClickListener(this);
        cancelButton= findViewById(R.id.cencel);
        cancelButton.setOnClickListener(this);
        requestGetAreaList();

    }
    /**
     * Builds a new single-column picker over schoolList each time a school list arrives. options1
     * indexes schoolList. The size check keeps an empty list from throwing IndexOutOfBounds.
     * Choosing a school sets both the visible text and schoolId.
     */
    private void initSchoolPicker(){
        schoolPicker=new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                if(schoolList!=null&&schoolList.size()>0){
                    String tx = schoolList.get(options1).getPickerViewText();
                    schoolView.setText(tx);
                    schoolId=schoolList.get(options1).getCode();
                }
            }
        })
                .setTitleText("请选择学校")
                .setContentTextSize(16)
                .setCancelText("取消")
                .setSubmitText("确定")
                .setDividerColor(ThemeUtils.getColorPrimary(this))
                .setSelectOptions(0)
                .setBgColor(Color.WHITE)
                .setTitleBgColor(ThemeUtils.getColorPrimary(this))
                .setTitleColor(getResources().getColor(R.color.white))
                .setCancelColor(getResources().getColor(R.color.white))
                .setSubmitColor(getResources().getColor(R.color.white))
                .setTextColorCenter(getResources().getColor(R.color.black))
                .build();
        schoolPicker.setPicker(schoolList);
    }

    /**
     * Shows a full-width bottom popup whose two buttons send their clicks to this activity's
     * onClick. Being focusable and outside-touchable, with a background drawable, lets a tap
     * outside the popup dismiss it.
     */
    public void showPopupwindow(){
        View view=LayoutInflater.from(this).inflate(R.layout.popup_item,null);
        PopupWindow pw=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        Button ji=view.findViewById(R.id.pop_ji);
        Button tu=view.findViewById(R.id.pop_tu);
        ji.setOnClickListener(AuthActivity.this);
        tu.setOnClickListener(AuthActivity.this);
        pw.setContentView(view);
        pw.setTouchable(true);
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        View rootView=LayoutInflater.from(this).inflate(R.layout.activity_auth,null);
        pw.showAtLocation(rootView, Gravity.BOTTOM,0,0);




    }

    @Override
    public void onClick(View v) {
        Intent intent=null;
        switch (v.getId()) {
            // Closes this screen and the two registration screens through the inherited
            // finishActivity.
            case R.id.auth_jump:
                intent=new Intent(this, BaseWebActivity.class);
                finishActivity(AuthActivity.class);
                finishActivity(RegisterActivity.class);
                finishActivity(RegisterProtocalActivity.class);
                break;
            // The arrow and the text share one case, so tapping either one opens the same picker.
            case R.id.iv_address_arrow://地区箭头
            case R.id.tv_address://地区
                showAreaPickerView();
                break;
            case R.id.iv_school_arrow://选择学校图标
            case R.id.tv_school://选择学校文字
                // schoolPicker stays null until the first school list arrives. Tapping before that
                // throws, and the catch reports it through AppExceptionHandler instead of
                // crashing.
                try {
                    schoolPicker.show();
                } catch (Exception e) {
                    AppExceptionHandler.doHandle(e,"选择学校出错");
                }


                break;
            case R.id.finish_auth://关闭
                finish();
                break;
            case R.id.btn_submit://提交
                // The request is sent only when every field passes.
                if(checkInputs()){
                    requestCommitAuth();
                }
                break;
            case R.id.cencel:
               // Clears the preview and the flag. compressedFile keeps the old file, but
               // checkInputs blocks submitting until a new photo is compressed.
               uploadPicView.setImageBitmap(null);
                cancelButton.setVisibility(View.GONE);
                imageUploaded=false;
                break;
            case R.id.upload_pic:
                // GONE means no photo is held yet, so the permission and picker flow starts.
                // Otherwise the current photo is opened in LargerImageActivity.
                if(cancelButton.getVisibility()==View.GONE){
                    requestPermission();
                }else{
                    Intent intent1=new Intent(this,LargerImageActivity.class);
                    bitmap=MyBitmapUtils.loadBitmap(compressedFile.getAbsolutePath());
                    ByteArrayOutputStream baos=new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG,100,baos);
                    byte[] b=baos.toByteArray();
                    intent1.putExtra("b",picPath);
                    startActivity(intent1);


                }
                break;
        }
    }



    /**
     * Checks the fields in a fixed order: name, region, school, detail address, then photo. The
     * first failure shows its own toast and returns false, so the user sees only one message per
     * tap.
     */
    private boolean checkInputs(){
        if(LangUtils.isStrNullOrEmpty(nameEdit.getText().toString())){
            XToast.showInfoShort(this,"姓名不能为空！");
            return false;
        }
        if(LangUtils.isStrNullOrEmpty(addressView.getText().toString())){
            XToast.showInfoShort(this,"所在地区不能为空！");
            return false;
        }
        if(LangUtils.isStrNullOrEmpty(schoolView.getText().toString())){
            XToast.showInfoShort(this,"学校不能为空！");
            return false;
        }

        if(LangUtils.isStrNullOrEmpty(addressDetailEdit.getText().toString())){
            XToast.showInfoShort(this,"详细地址不能为空！");
            return false;
        }
        if(!imageUploaded){
            XToast.showInfoShort(this,"请上传图片后在提交！");
            return false;
        }
        return true;
    }

    /**
     * Parses jsonData through PickerViewUtils into a province list and a list of city names for
     * each province. On success it shows a two-level picker. For example, options1 = 2 and
     * options2 = 0 give the label "<province 2> <its first city> ", with a trailing space, and the
     * city name alone is sent to requestGetSchoolList.
     */
    public void showAreaPickerView(){
        if(LangUtils.isStrNullOrEmpty(jsonData)){
            XToast.showInfoShort(this,"地区数据为空，请稍后再试！");
            return;
        }

            PickerViewUtils.parseProvinceData(this, jsonData, new PickerViewUtils.PickerViewParseProvinceDataResult() {
                @Override
                public void onParseSuccess(final ArrayList<ProvinceCityJsonBean> provinceList, final ArrayList<ArrayList<String>> cityList) {
                    OptionsPickerView pvOptions = new OptionsPickerView.Builder(AuthActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            String address = provinceList.get(options1).getPickerViewText() + " " + cityList.get(options1).get(options2) + " ";
                            addressView.setText(address);
                            // A different region clears the school text and list, so checkInputs
                            // then asks for a school again.
                            if (!address.equals(previousAddress)) {
                                addressView.setText(address);
                                schoolView.setText("");
                                schoolList.clear();
                            }
                            cityId=provinceList.get(options1).getId();
                            // areaId comes from the province's children list at options2, which
                            // must line up with cityList.get(options1).
                            areaId=provinceList.get(options1).getChildrenList().get(options2).getId();
                            // Only the city name is sent, as the "label" parameter. The province
                            // is not included.
                            requestGetSchoolList(cityList.get(options1).get(options2));
                        }
                    })
                            .setTitleText("请选择地区")
                            .setContentTextSize(16)
                            .setCancelText("取消")
                            .setSubmitText("确定")
                            .setDividerColor(ThemeUtils.getColorPrimary(AuthActivity.this))
                            .setSelectOptions(0)
                            .setBgColor(Color.WHITE)
                            .setTitleBgColor(ThemeUtils.getColorPrimary(AuthActivity.this))
                            .setTitleColor(getResources().getColor(R.color.white))
                            .setCancelColor(getResources().getColor(R.color.white))
                            .setSubmitColor(getResources().getColor(R.color.white))
                            .setTextColorCenter(getResources().getColor(R.color.black))
                            .build();
                    pvOptions.setPicker(provinceList, cityList);
                    pvOptions.show();
                }
                @Override
                public void onParseError(Exception e) {
                    // Parse failures leave the region unchanged and only show a toast.
                    e.printStackTrace();
                    XToast.showInfoShort(AuthActivity.this,"请求失败");
                    ALog.e("LJR", AppExceptionHandler.getExceptionMessage(e));
                }
            });

    }


    /**
     * 选择图片
     */
    public static final int REQUEST_CODE_CHOOSE = 100;
    private Uri imageUri;
    /**
     * Only the first path is read, because maxSelectable(1) allows a single image.
     */
    private List<String> resultPaths;
    private List<Uri> resultUris;
    /**
     * Opens Matisse for one image, with camera capture stored through the given file-provider
     * authority. The result returns to onActivityResult under REQUEST_CODE_CHOOSE.
     */
    public void showChoosePic(){
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .theme(R.style.MyMatisse)
                .countable(true)
                .capture(true)
                .captureStrategy(
                        new CaptureStrategy(true, "com.sylevo.client.jsl.fileProvider"))
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new PicassoEngine())
                .forResult(REQUEST_CODE_CHOOSE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled pickers are ignored without a message.
        if ((requestCode == REQUEST_CODE_CHOOSE) && (resultCode == RESULT_OK) ) {
            resultUris =  Matisse.obtainResult(data);
            resultPaths =  Matisse.obtainPathResult(data);
            if(resultPaths!=null&&resultPaths.size()>0){
                picPath=resultPaths.get(0);
                // The path must name an existing regular file before compression is started.
                // Otherwise the user gets a failure toast.
                if(!LangUtils.isStrNullOrEmpty(picPath)&&new File(picPath).isFile()){
                    //开始压缩图片

                    compressFile(new File(picPath));
                }else {
                    XToast.showFailShort(this,"选择照片失败！");
                }
            }else {
                XToast.showFailShort(this,"选择照片失败！");
            }


        }
    }
    //请求相机和存储权限
    public void requestPermission(){
        // Code 100 must match the @PermissionSuccess and @PermissionFail annotations below, which
        // PermissionGen uses to dispatch. It shares the value of REQUEST_CODE_CHOOSE, but
        // permission results and activity results come back through separate callbacks, so they do
        // not clash.
        PermissionGen.with(this)
                .addRequestCode(100)
                .permissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding is required. Without it, neither annotated method would ever run.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 100)
    public void doSuccess(){
        ALog.d("6.0读取手机状态权限开启成功");
        // Runs only after both camera and storage permissions are granted.
        showChoosePic();
    }
    @PermissionFail(requestCode = 100)
    public void doFail() {
        ALog.e("6.0读取手机状态权限开启失败");
        XToast.showFailShort(this,"请授权使用您的相机和存储权限");
    }

    /**
     * Posts with no parameters. Only a "1" code with a "data" key updates jsonData. Every other
     * outcome leaves it as it was, so the region picker keeps warning until a later request
     * succeeds.
     */
    public void requestGetAreaList(){
        PostRequest request= OkGo.post(AppServer.getServerUrl("/mobile/api/getAreaList")).tag("获取地区列表");
        request.execute(new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
            }
            @Override
            public void onSuccess(Response<String> response) {
                String result=response.body();
                ALog.d("获取地区列表"+result);
                try {
                    JSONObject resultJson=new JSONObject(result);
                    if(resultJson.has("code")){
                        // Only code "1" counts as success; any other code shows the server's
                        // message or the generic failure.
                        if("1".equals(resultJson.getString("code"))){
                            if(resultJson.has("data")){
                                jsonData=resultJson.getString("data");
                            }
                        }else {
                            XToast.showFailShort(AuthActivity.this,resultJson.optString("msg","网络请求失败"));
                        }
                    }else {
                        XToast.showFailShort(AuthActivity.this,"网络请求失败");
                    }
                } catch (Exception e) {
                    AppExceptionHandler.doHandle(e);
                    XToast.showFailShort(AuthActivity.this,"网络请求失败");
                }

            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                XToast.showFailShort(AuthActivity.this,"网络请求失败");
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * label is the selected city name. Each entry must carry "name", "code" and "area" strings. A
     * missing key throws a JSONException, which the catch turns into the generic failure toast and
     * which also skips initSchoolPicker.
     */
    public void requestGetSchoolList(String label){
        PostRequest request=OkGo.post(AppServer.getServerUrl("/mobile/api/findSchoolByArea")).tag("获取学校列表");
        request.params("label",label);
        request.execute(new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
            }
            @Override
            public void onSuccess(Response<String> response) {
                String result=response.body();

                ALog.d("获取学校列表"+result);
                try {
                    JSONObject resultJson=new JSONObject(result);
                    if(resultJson.has("code")){
                        if("1".equals(resultJson.getString("code"))){
                            if(resultJson.has("data")){

                                JSONArray schoolJsonArray = resultJson.getJSONArray("data");
                                // A changed area has already emptied the list, so a failed
                                // request leaves no school of the previous area to pick.
                                schoolList.clear();
                                for(int i = 0; i<schoolJsonArray.length(); i++){
                                    JSONObject schoolJson=schoolJsonArray.getJSONObject(i);
                                    Log.e("O",schoolJson.toString());
                                    String name=schoolJson.getString("name");
                                    String code=schoolJson.getString("code");
                                    String area=schoolJson.getString("area");
                                    CodeBean codeBean=new CodeBean(0,name,code,area);
                                    schoolList.add(codeBean);
                                }
                                // The picker is rebuilt after the list is refilled, so it always
                                // shows the latest schools.
                                initSchoolPicker();
                            }
                        }else {
                            XToast.showFailShort(AuthActivity.this,resultJson.optString("msg","网络请求失败"));
                        }
                    }else {
                        XToast.showFailShort(AuthActivity.this,"网络请求失败");
                    }
                } catch (Exception e) {
                    AppExceptionHandler.doHandle(e);
                    XToast.showFailShort(AuthActivity.this,"网络请求失败");
                }

            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                XToast.showFailShort(AuthActivity.this,"网络请求失败");
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * Sends a multipart post with compressedFile as "file" together with the region ids, detail
     * address, username, name and school id. It is called only after checkInputs passes. The
     * loading dialog opens in onStart and is closed in onFinish, which OkGo runs after either
     * onSuccess or onError.
     */
    public void requestCommitAuth(){
        PostRequest request= OkGo.post(AppServer.getServerUrl("/mobile/api/authenticationMember")).isMultipart(true).tag("认证接口").params("file",compressedFile)
                .params("cityid",cityId).params("areaid",areaId).params("detailaddress",addressDetailEdit.getText().toString()).params("username",username).params("name",nameEdit.getText().toString()).params("schoolid",schoolId);
        request.execute(new StringCallback() {
            // Kept as a field of the callback so that onFinish dismisses the same dialog that
            // onStart created.
            XTipDialog loadingDialog;
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                loadingDialog=XTip.loading(AuthActivity.this);
            }
            @Override
            public void onSuccess(Response<String> response) {
                String result=response.body();
                ALog.d("认证请求数据返回"+result);
                try {
                    JSONObject resultJson=new JSONObject(result);
                    if(resultJson.has("code")){
                        if("1".equals(resultJson.getString("code"))){
                            // Screens are closed only when a success response also has a "msg".
                            // Without one, nothing visible happens.
                            if(resultJson.has("msg")){
                                XToast.showSuccessShort(AuthActivity.this,resultJson.getString("msg"));
                                finishActivity(AuthActivity.class);
                                finishActivity(RegisterActivity.class);
                                Intent intent=new Intent(AuthActivity.this,BaseWebActivity.class);
                            }
                        }else {
                            if(resultJson.has("msg")){
                                XToast.showSuccessShort(AuthActivity.this,resultJson.getString("msg"));
                            }
                        }
                    }else {
                        // A response without "code" reaches getString("msg"). If "msg" is also
                        // missing, that throws and the catch shows the failure toast.
                        XToast.showSuccessShort(AuthActivity.this,resultJson.getString("msg"));
                        XToast.showSuccessShort(AuthActivity.this,"网络请求失败");
                    }
                } catch (Exception e) {
                    AppExceptionHandler.doHandle(e);
                    e.printStackTrace();
                    XToast.showSuccessShort(AuthActivity.this,"网络请求失败");
                }

            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                XToast.showSuccessShort(AuthActivity.this,"网络请求失败3");
            }
            @Override
            public void onFinish() {
                super.onFinish();
                XTip.dismiss(loadingDialog);
            }
        });
    }

    /**
     * 压缩图片文件
     */
    public void compressFile(File file){
        // Luban compresses in the background and reports through the listener. The outer catch
        // only covers errors thrown while setting up or launching it.
        try {
            Luban.with(this).load(file).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {

                }
                @Override
                public void onSuccess(File file) {
                    if(file!=null){
                        compressedFile =file;
                        // The size is shown in whole kilobytes by integer division. For example,
                        // 250,000 bytes / 1024 = 244, logged as "244K".
                        ALog.d("图片压缩完毕,大小:"+compressedFile.length()/1024+"K");
                        bitmap= MyBitmapUtils.loadBitmap(compressedFile.getAbsolutePath());
                        uploadPicView.setImageBitmap(bitmap);//显示在上传图片控件上
                        // Setting the flag here, only after a non-null result, means checkInputs
                        // never passes while compression is still running.
                        imageUploaded=true;//标识图片已经选好
                        cancelButton.setVisibility(View.VISIBLE);//显示取消按钮
                        bitmap= MyBitmapUtils.loadBitmap(compressedFile.getAbsolutePath());//重新读取
                    }else {
                        XToast.showFailShort(AuthActivity.this,"图片压缩失败，请稍后再试");
                    }
                }
                @Override
                public void onError(Throwable e) {
                    XToast.showFailShort(AuthActivity.this,"图片压缩失败，请稍后再试");
                }
            }).launch();
        } catch (Exception e) {
            XToast.showFailShort(this,"图片压缩失败，请稍后再试");
        }
    }
}
