/*
 * Provides symmetric secret keys by alias, choosing by platform level between the Android keystore
 * provider and a password-protected keystore file in the app's files directory. getOrCreateKey
 * first asks hasKey and then either reads the existing entry through getKey or creates a new one.
 * Before Marshmallow a software-generated key is written into the file keystore; from Marshmallow
 * on the key is generated inside the Android keystore from a KeyGenParameterSpec. Both KeyStore
 * objects are created lazily and cached in fields, and the file is read from disk only on first
 * use and rewritten after each new entry. Checked exceptions go to handleError and reach callers
 * as null or false.
 */
package app.keystore;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class KeyStoreHelper extends BaseKeyStore {
    /**
     * The file keystore's own password, used both to load and to store the file; it is separate
     * from the per-entry password carried in each KeyConfig.
     */
    private static final char[] PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray();

    private final Context context;
    private final File keystoreFile;
    /**
     * Cached after the first getFileKeyStore call, so entries added in memory stay visible to
     * later calls on the same instance.
     */
    private KeyStore fileKeyStore;
    private KeyStore androidKeyStore;
    private String keystoreFileName = "keystore";
    private char[] password = PASSWORD;

    public KeyStoreHelper(@NonNull Context context) {
        this.context = context;
        // The path is fixed here from the default name, so changing keystoreFileName afterwards
        // would not move the file.
        this.keystoreFile = new File(this.context.getFilesDir(), keystoreFileName);
    }

    private KeyStore getAndroidKeyStore() throws
            IOException,
            KeyStoreException,
            NoSuchAlgorithmException,
            CertificateException {
        if (androidKeyStore == null) {
            androidKeyStore = KeyStore.getInstance("AndroidKeyStore");
        }

        // load(null) runs on every access, not only when the instance is first created; the
        // Android provider takes no input stream.
        androidKeyStore.load(null);

        return androidKeyStore;
    }

    private boolean containsAlias(@NonNull String alias,
                                  @Nullable KeyStore keyStore) throws KeyStoreException {
        // isKeyEntry is false both for a missing alias and for a certificate-only entry, so only
        // key entries count as present.
        return (keyStore != null) && keyStore.isKeyEntry(alias);
    }

    private KeyStore getFileKeyStore() throws
            IOException,
            KeyStoreException,
            NoSuchAlgorithmException,
            CertificateException {

        if (fileKeyStore == null) {
            fileKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());

            // A missing file yields an empty in-memory keystore; the file itself is created only
            // when createAndSaveKey stores it.
            if (!keystoreFile.exists()) {
                fileKeyStore.load(null);
            } else {
                fileKeyStore.load(new FileInputStream(keystoreFile), password);
            }
        }

        return fileKeyStore;
    }

    private SecretKey generateSoftwareKey(@NonNull KeyConfig config) throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(config.algorithm);
        // Only the size is set, so randomness comes from the provider default; for example a
        // keySize of 256 with AES gives a 32-byte key.
        keyGenerator.init(config.keySize);

        return keyGenerator.generateKey();
    }

    private SecretKey getAndroidKey(@NonNull String alias) {
        SecretKey key = null;

        try {
            // Android keystore entries take no password, so null is passed; the cast assumes the
            // alias holds a secret key.
            key = (SecretKey) getAndroidKeyStore().getKey(alias, null);
        } catch (KeyStoreException |
                CertificateException |
                IOException |
                NoSuchAlgorithmException |
                UnrecoverableEntryException ex) {
            handleError(ex);
        }

        return key;
    }

    /**
     * The provider generates and keeps the key under config.alias itself, so no save step follows;
     * any listed failure returns null.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private SecretKey generateHardwareKey(@NonNull KeyConfig config) {

        try {
            KeyGenerator keyGen =
                    KeyGenerator.getInstance(config.algorithm, "AndroidKeyStore");
            keyGen.init(buildKeySpec(config));
            return keyGen.generateKey();
        } catch (NoSuchAlgorithmException |
                NoSuchProviderException |
                InvalidAlgorithmParameterException ex) {
            handleError(ex);
        }

        return null;
    }

    private SecretKey getFileKey(@NonNull String alias,
                                 @NonNull char[] password) {
        SecretKey key = null;

        try {
            // The caller's entry password unlocks this entry, while the class password only opened
            // the file.
            key = (SecretKey) getFileKeyStore().getKey(alias, password);
        } catch (KeyStoreException |
                CertificateException |
                IOException |
                NoSuchAlgorithmException |
                UnrecoverableEntryException ex) {
            handleError(ex);
        }

        return key;
    }

    private SecretKey createAndSaveKey(@NonNull KeyConfig config) {
        try {
            SecretKey key = generateSoftwareKey(config);
            final KeyStore.SecretKeyEntry secret =
                    new KeyStore.SecretKeyEntry(key);

            KeyStore keyStore = getFileKeyStore();
            // Reading this entry back later needs config.password for the entry and the class
            // password used below for the file.
            keyStore.setEntry(config.alias, secret,
                    new KeyStore.PasswordProtection(config.password));

            // The whole keystore, earlier entries included, is written over the previous file
            // contents.
            keyStore.store(new FileOutputStream(keystoreFile), password);

            return key;
        } catch (NoSuchAlgorithmException |
                CertificateException |
                KeyStoreException |
                IOException e) {
            handleError(e);
        }

        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private KeyGenParameterSpec buildKeySpec(@NonNull KeyConfig config) {
        // The key may only encrypt and decrypt, with block modes and paddings taken from config.
        return new KeyGenParameterSpec.Builder(
                config.alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setKeySize(config.keySize)
                .setBlockModes(config.blockModes)
                .setEncryptionPaddings(config.encryptionPaddings)
                .build();
    }

    @Nullable
    public SecretKey getOrCreateKey(@NonNull KeyConfig keyConfig) {
        // A key already stored under the alias is returned, so data it encrypted stays readable
        if (hasKey(keyConfig.alias)) {
            return getKey(keyConfig.alias, keyConfig.password);
        }
        // Without KeyGenParameterSpec the key is generated in software and kept in the file keystore
        return SdkVersions.isBeforeMarshmallow() ?
                createAndSaveKey(keyConfig) :
                generateHardwareKey(keyConfig);
    }


    @Nullable
    public SecretKey generateKey(@NonNull String alias, @NonNull char[] password) {
        // Only alias and password vary here; AES with 256 bits, CBC and PKCS7 are fixed. If the
        // alias already exists, these settings are ignored and the stored key is returned.
        KeyConfig.Builder builder = new KeyConfig.Builder();
        builder.setAlias(alias);
        builder.setPassword(password);
        builder.setKeySize(256);
        builder.setAlgorithm(KeyProperties.KEY_ALGORITHM_AES);
        builder.setBlockMode(KeyProperties.BLOCK_MODE_CBC);
        builder.setPadding(KeyProperties.ENCRYPTION_PADDING_PKCS7);
        KeyConfig keyConfig = builder.build();
        return getOrCreateKey(keyConfig);
    }


    public boolean hasKey(@NonNull String alias)  {
        boolean hasKey = false;

        try {
            KeyStore keyStore;

            // There are three bands: the file keystore alone, then the Android keystore with the
            // file as a fallback, and from Marshmallow on the Android keystore alone.
            if (SdkVersions.isBeforeAndroidKeyStore()) {
                keyStore = getFileKeyStore();
            } else if (SdkVersions.isBeforeMarshmallow()) {
                hasKey = containsAlias(alias, getAndroidKeyStore());

                if (hasKey) {
                    return hasKey;
                }

                keyStore = getFileKeyStore();
            } else {
                keyStore = getAndroidKeyStore();
            }

            // If an exception is thrown before this assignment, the result stays false.
            hasKey = containsAlias(alias, keyStore);
        } catch (
                KeyStoreException |
                        CertificateException |
                        IOException |
                        NoSuchAlgorithmException e) {
            handleError(e);
        }

        return hasKey;
    }


    public SecretKey getKey(@NonNull String alias,
                            @NonNull char[] password) {
        // This uses the same version split as creation in getOrCreateKey, so a key is read from
        // the store it was made in; from Marshmallow on the password is not used.
        return SdkVersions.isBeforeMarshmallow() ?
                getFileKey(alias, password) :
                getAndroidKey(alias);
    }
}
