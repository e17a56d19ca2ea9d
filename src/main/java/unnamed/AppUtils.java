/*
 * Static helpers for an Android remote-desktop client. They cover a String read through
 * reflection, integer preferences stored as text, certificate hashing, file copying and writing,
 * host:port formatting, mapping validation codes to exceptions, and launching the parameter and
 * settings activities. The reflective names in getPackageMetadata are rebuilt at run time by
 * decodeString from the static byte table and key, so all three share that state. Failures from
 * reflection are unwrapped to their cause and rethrown unchecked through sneakyThrow. The activity
 * launchers hand objects over as Serializable extras under fixed keys, which the receiving
 * activities have to look up.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fenreto.android.rdpclient.ApplicationSettingsActivity;
import com.fenreto.android.rdpclient.Gateway;
import com.fenreto.android.rdpclient.GatewayParametersActivity;
import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.Server;
import com.fenreto.android.rdpclient.ServerParametersActivity;
import com.fenreto.rdplib.RdplibException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.json.JSONException;

public final class AppUtils
{
    /**
     * Delta table read by decodeString; some entries are also used as seeds for it, so changing
     * any byte changes the names decoded from it.
     */
    private static final byte[] obfuscatedStrings = { 18, 78, -108, 20, -15, 15, 3, -8, 8, 1, -30, 21, 14, -6, 15, -8, 16, -1, -4, -3,
            -52, 55, 14, 1, 8, -13, 11, 8, -68, 68, -1, -61, 36, 19, 4, 10, -8, 8, 0, -26, 39, -6, 11, 0, 17, -34, 19,
            4, 10, -8, 8, 0, -26, 39, -6, 11, 0, 17, -34, 19, 4, 10, -8, 8, 0, -22, 22, 15, -11, 8, 0, 15, 15, -8, 16,
            -1, -4, -3, -52, 55, 14, 1, 8, -13, 11, 8, -68, 23, 46, 1, 8, -13, 21, -2, 15, -8, 16, -1, -4, -3, -52, 55,
            14, 1, 8, -13, 11, 8, -68, 68, -1, -61, 36, 19, 4, 10, -8, 8, 0, -22, 22, 15, -11, 8, 0, 15 };
    /**
     * Mixed into decodeString seeds through masks and sums (key & 7, key & 5, key & 9, key + 4);
     * it is not final, so reassigning it changes every later decoded name.
     */
    private static int key = 63;
    /**
     * Takes three reflective steps. A no-argument method invoked on contextWrapper yields a
     * service object, a (String, int) method on that object is called with the package name and 0,
     * and a String field is read from the result. It returns "?" when either call fails with
     * PackageManager.NameNotFoundException as the cause.
     */
    public static String getPackageMetadata(ContextWrapper contextWrapper) {
        try {
            String appVersion = "?";
            Object service;
            try {
                Class<?> serviceSource = Class.forName(decodeString(obfuscatedStrings[35], key + 4, key & 7));
                byte seed = obfuscatedStrings[16];
                service = serviceSource.getMethod(decodeString(seed, seed | 0x23, key & 5), (Class<?>[]) null)
                        .invoke(contextWrapper, (Object[]) null);
            } catch (Throwable t) {
                try {
                    // Method.invoke wraps the target's exception in InvocationTargetException, so
                    // the cause is rethrown to be matched; any cause other than
                    // NameNotFoundException escapes to the outer catch.
                    throw t.getCause();
                } catch (PackageManager.NameNotFoundException x) {
                    return appVersion;
                }
            }
            try {
                String packageName = contextWrapper.getPackageName();
                Object metadata;
                try {
                    byte seed = obfuscatedStrings[38];
                    Class<?> serviceClass = Class.forName(decodeString(seed, seed | 0x59, key & 7));
                    byte nameSeed = obfuscatedStrings[33];
                    metadata = serviceClass.getMethod(decodeString(nameSeed, nameSeed << 1, key & 5), String.class, int.class)
                            .invoke(service, packageName, 0);
                } catch (Throwable t) {
                    // A NameNotFoundException cause lands in the catch below and leaves appVersion
                    // at "?"; other causes reach sneakyThrow.
                    throw t.getCause();
                }
                byte seed = obfuscatedStrings[6];
                int mask = key & 9;
                // Both the class name and the field name come from decodeString, seeded with
                // entries of the byte table.
                appVersion = (String) Class.forName(decodeString(seed, mask, mask - 2))
                        .getField(decodeString(obfuscatedStrings[66], obfuscatedStrings[17], obfuscatedStrings[38]))
                        .get(metadata);
            } catch (PackageManager.NameNotFoundException x) {
                // ignore
            }
            return appVersion;
        } catch (Throwable t) {
            // Rethrows the original Throwable unchanged, checked or not, without declaring it; the
            // return form only lets the method end in a statement the type checker accepts.
            throw sneakyThrow(t);
        }
    }

    /**
     * Stored as a string, so the default is passed in as its decimal text and a missing key parses
     * back to def. A stored "3389" returns 3389, while text such as "abc" or "" makes parseInt
     * fail and returns def.
     */
    public static int getIntPref(SharedPreferences prefs, String name, int def) {
        String fbs = prefs.getString(name, Integer.toString(def));
        int port = def;
        try {
            port = Integer.parseInt(fbs);
        } catch (java.lang.NumberFormatException x) {}
        return port;
    }

    /**
     * Hashes the certificate's DER encoding with SHA-1 (20 bytes) and returns the digest as text
     * through HexUtil.encode.
     */
    public static String getCertificateSha1(X509Certificate cert) throws NoSuchAlgorithmException, CertificateEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(cert.getEncoded());
        byte[] hash = md.digest();
        return new String(HexUtil.encode(hash));
    }

    /**
     * Opens src first. If dst cannot be opened, src is closed before the exception is rethrown, so
     * no stream is left open. The copy is a single transferTo from position 0 for inChannel.size()
     * bytes, and closing each channel also closes its stream.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream;
        try {
            outStream = new FileOutputStream(dst);
        } catch (IOException e) {
            inStream.close();
            throw e;
        }
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null) 
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Captures the full printed stack trace, including causes, as one string.
     */
    public static String stackTraceToString(JSONException e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Copies in 4 KiB chunks until read returns 0 or -1. The output file is created only when the
     * first non-empty chunk arrives, so an empty stream leaves any existing file untouched.
     */
    public static void writeStreamToFile(InputStream is, File resultFile) throws IOException {
        byte[] buff = new byte[4 * 1024];
        FileOutputStream fos = null;
        try {
            int readLen = 0;
            while ((readLen = is.read(buff)) > 0) {
                if (fos == null)
                {
                    // Any existing file is deleted and recreated before writing, so the new
                    // content replaces it rather than being appended.
                    if (resultFile.exists())
                        resultFile.delete();
                    resultFile.createNewFile();

                    fos = new FileOutputStream(resultFile);
                }
                fos.write(buff, 0, readLen);
            }
        } finally {
            if (fos != null)
                fos.close();
        }
    }

    /**
     * Omits the port when it equals the default: ("host", 3389, 3389) gives "host", while ("host",
     * 4000, 3389) gives "host:4000".
     */
    public static String formatHostPort(String address, int port, int defaultPort) {
        return address + (port != defaultPort 
            ? ":" + Integer.toString(port)
            : "");
    }

    /**
     * Code 0 passes. Codes 1, 2 and 3 become an RdplibException with the localized message for an
     * empty address, an invalid address or an invalid port. Any other code throws a
     * RuntimeException with no message.
     */
    public static void validateErrorCode(Context activity, int errorCode) throws RdplibException
    {
        switch(errorCode)
        {
        case 0:
            return;
        case 1:
            throw new RdplibException(activity.getString(R.string.server_parameter_validation_error_address_empty));
        case 2:
            throw new RdplibException(activity.getString(R.string.server_parameter_validation_error_address_invalid));
        case 3:
            throw new RdplibException(activity.getString(R.string.server_parameter_validation_error_port_invalid));
        default:
            throw new RuntimeException();
        }
    }

    public static void startServerParameters(Activity activity, Server server)
    {   
        Intent serverParametersIntent = new Intent(activity, ServerParametersActivity.class);
        Bundle bundle = new Bundle();

        // The key must match the one ServerParametersActivity reads, and the Server must be
        // Serializable for the Bundle.
        bundle.putSerializable("com.fenreto.android.rdpclient.server", server);
        serverParametersIntent.putExtras(bundle);
        activity.startActivity(serverParametersIntent);
    }

    public static void startGatewayParameters(Activity activity, Gateway gateway)
    {   
        Intent serverParametersIntent = new Intent(activity, GatewayParametersActivity.class);
        Bundle bundle = new Bundle();

        // Same pattern as startServerParameters, with the Gateway under its own key for
        // GatewayParametersActivity.
        bundle.putSerializable("com.fenreto.android.rdpclient.gateway", gateway);
        serverParametersIntent.putExtras(bundle);
        activity.startActivity(serverParametersIntent);
    }

    /**
     * Package-private; it starts ApplicationSettingsActivity with no extras.
     */
    static void openApplicationSettings(Activity activity)
    {
        Intent serverParametersIntent = new Intent();
        serverParametersIntent.setClass(activity, ApplicationSettingsActivity.class);        
        activity.startActivity(serverParametersIntent);
    }

    // Rebuilds a string from the table: each character is derived from the previous one.
    private static String decodeString(int lengthSeed, int indexSeed, int charSeed)
    {
        // The result has 33 - lengthSeed bytes, so lengthSeed must be below 33: 33 gives an empty
        // array and chars[0] fails, and more than 33 gives a negative size. The first byte is 118
        // - 3 * charSeed; charSeed 2, for example, gives 112.
        int length = 33 - lengthSeed;
        byte[] table = obfuscatedStrings;
        int code = 118 - charSeed * 3;
        int index = indexSeed + 4;
        int count = 0;
        byte[] chars = new byte[length];
        while (true)
        {
            // The index is advanced before each use, so the first delta comes from table[indexSeed
            // + 5], and indexSeed + 4 + length - 1 must stay inside the table.
            index++;
            chars[count] = (byte) code;
            if (++count == length) break;
            // Each later byte is the previous byte plus the table delta minus 2, truncated to a
            // byte when stored.
            code = table[index] + code - 2;
        }
        // String(byte[], int hibyte) with hibyte 0 maps each byte to char (b & 0xFF); intern
        // returns the canonical instance for repeated lookups.
        return new String(chars, 0).intern();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
