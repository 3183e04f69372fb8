/*
 * Checks a Base64 signature over a string against a Base64 X.509 RSA public key using SHA1withRSA.
 * Empty arguments, undecodable signatures and failed checks give false; key bytes that form no
 * valid key spec raise IOException instead.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * 签名认证
 *
 */
public class SignatureVerifier {

    public SignatureVerifier() {
    }

    // 核实签名
    public static boolean verifySignature(String publicKey, String signedData, String signature) throws IOException {
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(publicKey) && !TextUtils.isEmpty(signature)) {
            // 公钥
            PublicKey key = null;
            try {
                // 解码密钥字符串
                byte[] decodedKey = Base64.decode(publicKey, Base64.DEFAULT);
                // RSA标准，使用X509EncodedKeySpec规范来构造公钥
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                // Invalid key bytes surface as IOException, so callers can tell a bad configured
                // key from a bad signature.
                key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            } catch (NoSuchAlgorithmException e) {
                // 仅使用RSA
                throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                String message = "Invalid key specification: " + e;
                throw new IOException(message);
            }

            // 签名字节
            byte[] signatureBytes;
            try {
                // Malformed signature text returns false rather than throwing.
                signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                return false;
            }

            try {
                Signature sig = Signature.getInstance("SHA1withRSA");
                sig.initVerify(key);
                // getBytes() encodes with the platform default charset, which must match the
                // encoding the data was signed in.
                sig.update(signedData.getBytes());
                return !sig.verify(signatureBytes) ? false : true;
            } catch (NoSuchAlgorithmException e) {
                // 和上面的try-catch同理
                throw new RuntimeException(e);
            } catch (InvalidKeyException | SignatureException e) {
                // An unusable key or a signature of the wrong shape counts as a failed check, not
                // an error.
                return false;
            }
        } else {
            return false;
        }
    }
}
