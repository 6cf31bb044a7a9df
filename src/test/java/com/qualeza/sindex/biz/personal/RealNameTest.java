/*
 * Robolectric tests for real-name verification, reached from the wallet's withdraw screen. setUp
 * signs BUYER in, opens the wallet and the withdraw screen, waits for its not-yet-set label, then
 * opens the verification screen. Capture results are fed straight into the verification screen
 * with receiveResult: a recognised front card object and a back photo path. The tests then drive
 * the commit checks, a failed upload and the final verified state. The withdraw controller is kept
 * so the last steps can resume that screen and see its label change.
 */
package com.qualeza.sindex.biz.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.qualeza.sindex.R;
import com.qualeza.sindex.Screens;
import com.qualeza.sindex.biz.personal.withdraw.AccountActivity;
import com.qualeza.sindex.biz.personal.withdraw.CaptureActivity;
import com.qualeza.sindex.biz.personal.withdraw.RealNameActivity;
import com.qualeza.sindex.biz.personal.withdraw.WithdrawActivity;
import com.qualeza.sindex.model.personal.withdraw.IdCardOcrRsp;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest extends PersonalCase {

    /**
     * Kept as a controller so comeBack can resume it after verification finishes.
     */
    private ActivityController<WithdrawActivity> withdraw;
    private RealNameActivity realName;

    @Before
    public void setUp() {
        AccountActivity wallet = MeTab.tap(MeTab.signedIn(Screens.BUYER, Screens.BUYER_PASSWORD), R.id.mLayoutAccount, AccountActivity.class).get();
        withdraw = MeTab.tap(wallet, R.id.mBtnWithdraw, WithdrawActivity.class);
        Screens.waitForText(withdraw.get(), "去设置");
        realName = MeTab.tap(withdraw.get(), R.id.mLayoutVerified, RealNameActivity.class).get();
    }

    /** A photo of a card as the camera would save it. */
    private static String photo(String name) throws Exception {
        // The name is the temp-file prefix; File.createTempFile throws when the prefix is shorter
        // than three characters, which "front" and "back" are not.
        File file = File.createTempFile(name, ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 64 by 40 blank image, JPEG at quality 90, stands for a camera shot and gives
            // recognition nothing it can read.
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    private CaptureActivity capture(int side, boolean allowCamera) {
        // side is the view id of the card face to photograph; tapping it opens the capture screen.
        CaptureActivity capture = MeTab.tap(realName, side, CaptureActivity.class).get();
        // getLastRequestedPermission returns null if nothing was requested, and the next line
        // would then throw.
        ShadowActivity.PermissionsRequest asked = shadowOf(capture).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Granting on the shadow makes later permission checks agree with the result passed below.
        if (allowCamera) shadowOf(capture).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer permission requests itself, so the result is passed in by
        // hand, with one grant value matching the single permission checked above.
        capture.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{allowCamera ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return capture;
    }

    @Test
    public void cardTheRecognitionCannotReadKeepsTheCameraOpenAndSaysSo() throws Exception {
        CaptureActivity capture = capture(R.id.mImagePortrait, true);
        assertEquals("请将人像面放到框内，保持画面清晰", Screens.text(capture, R.id.mTextHint));

        // No camera under Robolectric: hand the saved photo on as the capture callback does once it is compressed.
        Method recognise = CaptureActivity.class.getDeclaredMethod("fetchAccessToken", String.class);
        // The method is private, so it has to be made accessible before the call.
        recognise.setAccessible(true);
        recognise.invoke(capture, photo("front"));
        // A blank photo cannot be read, so the screen shows this snackbar and stays open.
        MeTab.waitSnackbar(capture, "未知状态");
        assertFalse(capture.isFinishing());
    }

    @Test
    public void deniedCameraIsToldOnTakingAPicture() {
        CaptureActivity capture = capture(R.id.mImageNational, false);
        assertEquals("请将国徽面放到框内，保持画面清晰", Screens.text(capture, R.id.mTextHint));
        // A denied camera is reported in a snackbar as soon as the result arrives.
        MeTab.waitSnackbar(capture, "相机权限被拒绝，请启用权限后重试");
        // Tapping take with no camera permission must leave the screen open.
        capture.findViewById(R.id.mImageTake).performClick();
        assertFalse(capture.isFinishing());
    }

    @Test
    public void readCardBothSidesAndPhoneMakeTheUserVerified() throws Exception {
        // Committing with nothing set stops at the first missing item: the front.
        realName.findViewById(R.id.mBtnCommit).performClick();
        MeTab.waitSnackbar(realName, "请上传人像面");

        // What the capture screen returns for a card it could read: the photo, name and number; for the back, the photo.
        realName.findViewById(R.id.mImagePortrait).performClick();
        // The request the tap started; its intent is what receiveResult must echo back.
        Intent front = shadowOf(realName).getNextStartedActivityForResult().intent;
        IdCardOcrRsp card = new IdCardOcrRsp();
        card.setImage_path(photo("front"));
        card.setName("李小鞋");
        card.setNumber("11010519900307123X");
        // The front comes back as a recognised-card object under "data".
        shadowOf(realName).receiveResult(front, Activity.RESULT_OK, new Intent().putExtra("data", card));
        realName.findViewById(R.id.mBtnCommit).performClick();
        MeTab.waitSnackbar(realName, "请上传国徽面");

        realName.findViewById(R.id.mImageNational).performClick();
        Intent back = shadowOf(realName).getNextStartedActivityForResult().intent;
        // The back comes back only as a photo path string under the same "data" key.
        shadowOf(realName).receiveResult(back, Activity.RESULT_OK, new Intent().putExtra("data", photo("back")));
        EditText phone = realName.findViewById(R.id.mEditPhone);
        // Seven digits, so the phone check refuses it.
        phone.setText("1390000");
        realName.findViewById(R.id.mBtnCommit).performClick();
        MeTab.waitSnackbar(realName, "请输入正确的手机号码");

        phone.setText(Screens.BUYER);
        realName.findViewById(R.id.mBtnCommit).performClick();
        Screens.waitToast("恭喜您，通过实名验证");
        // The screen closes on success, and the withdraw screen shows the verified state once
        // resumed.
        assertTrue(realName.isFinishing());
        MeTab.comeBack(withdraw);
        Screens.waitForText(withdraw.get(), "已认证");
    }

    @Test
    public void uploadThatFailedIsSentAgainWithTheSamePhotos() throws Exception {
        // The photos as the capture screen saves them, in the app's media folder on the phone's storage.
        ShadowEnvironment.addExternalDir(Files.createTempDirectory("storage").toString());
        // The folder is named after the app's name resource, as the photos would be saved there.
        File shots = new File(realName.getExternalMediaDirs()[0], realName.getString(R.string.app_name));
        shots.mkdirs();
        File front = new File(shots, "front.jpg");
        File back = new File(shots, "back.jpg");
        // Files.copy without options throws if the target exists; the storage directory is new for
        // each run.
        Files.copy(new File(photo("front")).toPath(), front.toPath());
        Files.copy(new File(photo("back")).toPath(), back.toPath());
        realName.findViewById(R.id.mImagePortrait).performClick();
        IdCardOcrRsp card = new IdCardOcrRsp();
        card.setImage_path(front.getPath());
        card.setName("李小鞋");
        card.setNumber("11010519900307123X");
        shadowOf(realName).receiveResult(shadowOf(realName).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", card));
        realName.findViewById(R.id.mImageNational).performClick();
        shadowOf(realName).receiveResult(shadowOf(realName).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", back.getPath()));
        ((EditText) realName.findViewById(R.id.mEditPhone)).setText(Screens.BUYER);
        // NetClient.getClient() gives an OkHttp client; its dispatcher's executor counts finished
        // calls, which shows when the first request of the commit is done.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) NetClient.getClient().dispatcher().executorService();
        // The count before the commit is the baseline the loop below waits to pass.
        long sent = pool.getCompletedTaskCount();
        realName.findViewById(R.id.mBtnCommit).performClick();

        // The connection drops once the details are taken, before the photos go.
        while (pool.getCompletedTaskCount() == sent) {
            Thread.sleep(10);
        }
        // Stopping the backend here means the photo upload after the details request fails.
        Backend.stop();
        Screens.settle();
        // A failed upload leaves the screen open so the user can retry.
        assertFalse(realName.isFinishing());

        Backend.start();
        // The restarted backend has lost every session, so the buyer signs in again before
        // retrying.
        Screens.signIn(Screens.BUYER, Screens.BUYER_PASSWORD);
        realName.findViewById(R.id.mBtnCommit).performClick();
        Screens.waitToast("恭喜您，通过实名验证");
        // After the verified upload the saved front photo no longer exists on storage.
        assertFalse(front.exists());
    }
}
