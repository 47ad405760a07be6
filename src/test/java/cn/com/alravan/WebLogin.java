package cn.com.alravan;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Logged-in state for the web pages, and reading back the tk-topsales part of their user agent. */
public final class WebLogin {

    private static final Pattern TK = Pattern.compile(" tk-topsales/([^(]*)\\(([^)]*)\\)$");

    private WebLogin() {
    }

    /** Logs user 1 in with a token the server knows; returns the token. */
    public static String logIn() {
        return AppTestRunner.logIn("1");
    }

    /** "version|uid|token|seconds" read from the user agent's tk-topsales part, or null without one. */
    public static String tkPart(String userAgent, String desKey) throws Exception {
        Matcher m = TK.matcher(userAgent);
        if (!m.find()) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(desKey.getBytes(StandardCharsets.UTF_8))));
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(m.group(2)));
        return m.group(1) + "|" + new String(plain, StandardCharsets.UTF_8);
    }
}
