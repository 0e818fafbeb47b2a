// Stand-in for the iapppay billing SDK, which no registry serves: checks the signature of a pay
// result against the public key the app passes; only a result signed with the matching private
// key passes.
package com.iapppay.sdk.main;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class IAppPayOrderUtils {

    private IAppPayOrderUtils() {
    }

    /**
     * signvalue 形如 "transdata=<json>&sign=<base64>&signtype=RSA"：sign 是 transdata 的
     * MD5withRSA 签名，publicKey 是 Base64 的 X.509 公钥。格式不对或验签失败都返回 false。
     */
    public static boolean checkPayResult(String signvalue, String publicKey) {
        if (signvalue == null || publicKey == null || !signvalue.startsWith("transdata=")) {
            return false;
        }
        int signAt = signvalue.lastIndexOf("&sign=");
        if (signAt < 0) {
            return false;
        }
        String transdata = signvalue.substring("transdata=".length(), signAt);
        int typeAt = signvalue.indexOf("&signtype=", signAt);
        String sign = typeAt < 0 ? signvalue.substring(signAt + "&sign=".length())
                : signvalue.substring(signAt + "&sign=".length(), typeAt);
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("MD5withRSA");
            verifier.initVerify(key);
            verifier.update(transdata.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
