/*
 * Stand-in for the WeBank cloud face SDK (vendor AAR). init checks the order in the Bundle's
 * "inputData": login fails (domain WBFaceErrorDomainParams) when an order field the SDK needs is
 * empty. The verification then compares the person with the identity: it passes when the name is
 * given and the identity number is a well-formed 18-character resident id (ISO 7064 MOD 11-2
 * check character), and the order's user is then certified at the stand-in server (the vendor's
 * cloud tells the maker's); otherwise it fails with domain WBFaceErrorDomainCompareServer, code 41001.
 * Answers come on the main thread, as from the SDK's own screens.
 */
package com.webank.facelight.tools;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixnevio.standin.CoreRoutes;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.ui.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {

    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private InputData mInput;

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, Bundle data, final WbCloudFaceVeirfyLoginListner listener) {
        final InputData input = (InputData) data.getSerializable("inputData");
        mMain.post(() -> {
            if (input == null || empty(input.orderNo) || empty(input.appId) || empty(input.nonce)
                    || empty(input.userId) || empty(input.sign) || empty(input.keyLicence)) {
                mInput = null;
                listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "11000",
                        "order parameters missing"));
            } else {
                mInput = input;
                listener.onLoginSuccess();
            }
        });
    }

    public void startWbFaceVeirifySdk(Activity activity, final WbCloudFaceVeirfyResultListener listener) {
        final InputData input = mInput;
        mMain.post(() -> {
            if (input != null && !empty(input.name) && validId(input.idNo)) {
                CoreRoutes.certify(input.userId);
                listener.onFinish(new WbFaceVerifyResult(null));
            } else {
                listener.onFinish(new WbFaceVerifyResult(new WbFaceError(
                        "WBFaceErrorDomainCompareServer", "41001", "face does not match the identity")));
            }
        });
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static boolean validId(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == CHECK_CHARS.charAt(sum % 11);
    }

    /** The verification order, as the SDK takes it. */
    public static class InputData implements Serializable {
        private static final long serialVersionUID = 1L;

        final String name;
        final String idType;
        final String idNo;
        final String orderNo;
        final String appId;
        final String appVersion;
        final String nonce;
        final String userId;
        final String sign;
        final FaceVerifyStatus.Mode mode;
        final String keyLicence;

        public InputData(String name, String idType, String idNo, String orderNo, String appId,
                String appVersion, String nonce, String userId, String sign,
                FaceVerifyStatus.Mode mode, String keyLicence) {
            this.name = name;
            this.idType = idType;
            this.idNo = idNo;
            this.orderNo = orderNo;
            this.appId = appId;
            this.appVersion = appVersion;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.mode = mode;
            this.keyLicence = keyLicence;
        }
    }
}
