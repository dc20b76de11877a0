/*
 * Robolectric tests for the certification screen AuthActivity and its area-data parsing. The
 * helpers open the screen against the shared BackendServer and wait for its area JSON, drive the
 * area and school picker dialogs, and feed a generated JPEG through the image-pick flow. The tests
 * cover picking and closing, the photo preview and clearing, and a full register-then-certify run
 * checked against the record the server stores. They also cover the order of the submit checks,
 * area JSON parsing, and the refusals for missing area data and denied permissions.
 */
package com.sylevo.client.jsl.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylevo.client.jsl.R;
import com.sylevo.client.jsl.TestSupport;
import com.sylevo.client.jsl.widget.pickerview.bean.ProvinceCityJsonBean;
import com.sylevo.client.jsl.widget.pickerview.utils.PickerViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
    /**
     * Granted before the photo button is clicked in attachPhoto; areaAndPhotoRefusals instead
     * denies the same pair.
     */
    private static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static AuthActivity open(Intent intent) {
        // Started first so that server.url already points at the test server when the screen
        // requests its area data.
        TestSupport.backend();
        AuthActivity a = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        // jsonData is filled asynchronously; waiting until it is non-empty means the area picker
        // has data before any click.
        TestSupport.await(() -> !a.jsonData.isEmpty());
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Ticks an item of the shown picker dialog and confirms it. */
    private static void choose(int item) {
        // Takes the newest dialog, so callers must have just caused a picker to open.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // clickOnItem ticks the row, and the positive button then confirms it.
        shadowOf(d).clickOnItem(item);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work posted by the confirm, such as opening the next picker level, run before the
        // caller goes on.
        ShadowLooper.idleMainLooper();
    }

    /** 江苏省 南京市, then the first school once that city's schools have come. */
    private static void pickAreaAndSchool(AuthActivity a) {
        a.findViewById(R.id.tv_address).performClick();
        // Per the helper's comment, item 1 of the provinces is 江苏省 and item 0 of its cities is 南京市
        // in the server's data.
        choose(1);
        choose(0);
        // Remembered so the loop below can tell when a newer dialog, the school picker, replaces
        // it.
        AlertDialog city = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The city's schools arrive from the server after the pick, so the school arrow is clicked
        // again on each poll until it opens a new dialog.
        TestSupport.await(() -> {
            a.findViewById(R.id.iv_school_arrow).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != city;
        });
        choose(0);
    }

    /** Picks a 2000x1500 JPEG made for the run through the image picker and waits for its compression. */
    private static File attachPhoto(AuthActivity a) throws Exception {
        // Granted up front so the click goes straight to the image picker instead of a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        a.findViewById(R.id.upload_pic).performClick();
        // The photo button must ask for any image through ACTION_GET_CONTENT.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A real 2000x1500 JPEG at quality 100, large enough that the app's compression makes it
        // smaller; registeredMemberSubmitsCertification checks the upload is smaller than this
        // file.
        File jpeg = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Hands the file URI back as if it had been chosen in a gallery.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // The cencel button becomes visible once the photo has been handled, which serves as the
        // done signal.
        TestSupport.await(() -> a.findViewById(R.id.cencel).getVisibility() == View.VISIBLE);
        return jpeg;
    }

    @Test
    public void pickersSetAreaThenSchoolAndCloseButtonCloses() {
        AuthActivity a = open(null);
        pickAreaAndSchool(a);
        // The address text ends with a space after the city name.
        assertEquals("江苏省 南京市 ", text(a, R.id.tv_address));
        assertEquals("南京第一中学", text(a, R.id.tv_school));
        // The close button finishes the screen without submitting.
        a.findViewById(R.id.finish_auth).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void photoIsCompressedShownLargeAndCleared() throws Exception {
        AuthActivity a = open(null);
        File jpeg = attachPhoto(a);
        ImageView pic = a.findViewById(R.id.upload_pic);
        assertTrue(pic.getDrawable() != null);

        // Tapping an attached photo opens the full-screen viewer, and extra b carries the path of
        // the picked file itself.
        pic.performClick();
        Intent large = shadowOf(a).getNextStartedActivity();
        assertEquals(LargerImageActivity.class.getName(), large.getComponent().getClassName());
        assertEquals(jpeg.getPath(), large.getStringExtra("b"));
        LargerImageActivity big = Robolectric.buildActivity(LargerImageActivity.class, large).setup().get();
        ((ViewGroup) big.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(big.isFinishing());

        // Clearing hides the clear button and leaves a drawable whose bitmap is null.
        a.findViewById(R.id.cencel).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.cencel).getVisibility());
        assertNull(((BitmapDrawable) pic.getDrawable()).getBitmap());
        // With no photo, the same tap starts the picker again instead of the viewer; the
        // permissions granted in attachPhoto let it skip the request.
        pic.performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void registeredMemberSubmitsCertification() throws Exception {
        BackendServer backend = TestSupport.backend();
        // Registers through RegisterActivity so the server knows the member and the certification
        // screen receives the username extra.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String[][] fields = {{"et_username", "认证用户"}, {"et_password", "pw123456"}, {"et_password2", "pw123456"},
                {"et_email", "auth@example.com"}, {"et_phone", "13966660006"}};
        // Field ids are looked up by name through reflection on R.id.
        for (String[] f : fields) {
            ((TextView) reg.findViewById(R.id.class.getField(f[0]).getInt(null))).setText(f[1]);
        }
        reg.findViewById(R.id.et_sendphonecode).performClick();
        // Waits until the server has recorded the SMS code it issued for the phone, then types
        // that code into the form.
        TestSupport.await(() -> backend.smsCode("13966660006") != null);
        ((TextView) reg.findViewById(R.id.et_phonecode)).setText(backend.smsCode("13966660006"));
        reg.findViewById(R.id.btn_submit).performClick();
        // A successful registration finishes the screen and starts the next one with the username,
        // and that intent then opens AuthActivity.
        TestSupport.await(reg::isFinishing);
        Intent next = shadowOf(reg).getNextStartedActivity();
        assertEquals("认证用户", next.getStringExtra("username"));

        AuthActivity a = open(next);
        ((TextView) a.findViewById(R.id.et_name)).setText("张三");
        ((TextView) a.findViewById(R.id.et_address_detail)).setText("中山路1号");
        pickAreaAndSchool(a);
        File jpeg = attachPhoto(a);
        a.findViewById(R.id.btn_submit).performClick();
        TestSupport.await(a::isFinishing);
        assertEquals("认证信息已提交", ShadowToast.getTextOfLatestToast());
        // The server stores the record as comma-separated fields: the name, the ids sent for the
        // picked area and school, the detailed address, and as the sixth field a file path.
        String[] record = backend.authRecord("认证用户").split(",");
        assertArrayEquals(new String[]{"张三", "32", "3201", "S320101", "中山路1号"}, Arrays.copyOf(record, 5));
        byte[] photo = Files.readAllBytes(new File(record[5]).toPath());
        // The stored photo must start with the JPEG marker bytes FF D8 and be smaller than the
        // picked file, showing it was compressed before upload.
        assertEquals((byte) 0xFF, photo[0]);
        assertEquals((byte) 0xD8, photo[1]);
        assertTrue(photo.length < jpeg.length());
    }

    @Test
    public void submitChecksFieldsInOrder() {
        AuthActivity a = open(null);
        // Each click must report only the first empty field; typing "x" into that field moves the
        // error on to the next one. 0 marks the last step, the photo, which text cannot fill.
        int[] fill = {R.id.et_name, R.id.tv_address, R.id.tv_school, R.id.et_address_detail, 0};
        String[] errors = {"姓名不能为空！", "所在地区不能为空！", "学校不能为空！", "详细地址不能为空！", "请上传图片后在提交！"};
        for (int i = 0; i < errors.length; i++) {
            a.findViewById(R.id.btn_submit).performClick();
            assertEquals(errors[i], ShadowToast.getTextOfLatestToast());
            // Setting text directly on tv_address and tv_school is enough to pass those checks
            // without using the pickers.
            if (fill[i] != 0) ((TextView) a.findViewById(fill[i])).setText("x");
        }
    }

    @Test
    public void areaDataParsesInOrderAndBadDataFails() {
        List<Object> out = new ArrayList<>();
        PickerViewUtils.PickerViewParseProvinceDataResult result = new PickerViewUtils.PickerViewParseProvinceDataResult() {
            @Override
            public void onParseSuccess(ArrayList<ProvinceCityJsonBean> provinceList, ArrayList<ArrayList<String>> cityList) {
                out.add(provinceList);
                out.add(cityList);
            }

            @Override
            public void onParseError(Exception e) {
                out.add(e);
            }
        };
        // Two provinces: the first has two cities, the second an empty childrenList.
        PickerViewUtils.parseProvinceData(null, "[{\"id\":\"1\",\"label\":\"甲省\",\"childrenList\":[{\"id\":\"11\",\"label\":\"乙市\"},"
                + "{\"id\":\"12\",\"label\":\"丙市\"}]},{\"id\":\"2\",\"label\":\"丁省\",\"childrenList\":[]}]", result);
        ProvinceCityJsonBean first = ((List<ProvinceCityJsonBean>) out.get(0)).get(0);
        assertEquals("甲省", first.getPickerViewText());
        // One city-label list per province, in order; the empty province gives an empty list.
        assertEquals(Arrays.asList(Arrays.asList("乙市", "丙市"), Arrays.asList()), out.get(1));

        out.clear();
        // Not a JSON array, so the JSONArray constructor throws and only onParseError is called.
        PickerViewUtils.parseProvinceData(null, "{不是数组", result);
        assertTrue(out.get(0) instanceof Exception);
    }

    @Test
    public void areaAndPhotoRefusals() {
        AuthActivity a = open(null);
        // jsonData is overwritten after loading. Empty data gives its message without parsing,
        // while data that fails to parse gives 请求失败, and the arrow behaves like the address field.
        a.jsonData = "";
        a.findViewById(R.id.tv_address).performClick();
        assertEquals("地区数据为空，请稍后再试！", ShadowToast.getTextOfLatestToast());
        a.jsonData = "坏数据";
        a.findViewById(R.id.iv_address_arrow).performClick();
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());

        // Permissions are not granted in this test, so the click requests them with code 100, and
        // denying both shows the permission toast.
        a.findViewById(R.id.upload_pic).performClick();
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(100, PERMS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("请授权使用您的相机和存储权限", ShadowToast.getTextOfLatestToast());
    }
}
