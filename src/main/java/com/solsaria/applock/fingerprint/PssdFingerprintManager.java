/*
 * Implements the fingerprint operations on the platform FingerprintManagerCompat for devices not
 * sent down the Samsung path, with one instance shared through getInstance. Each authenticate call
 * creates an AES/CBC/PKCS7 key in the Android Keystore that requires user authentication. It then
 * initializes an encrypting Cipher with that key and passes the Cipher as the CryptoObject. Scan
 * results arrive on the caller's callback and Handler. registerFingerprint and setWorkingActivity
 * do nothing here.
 */
package com.solsaria.applock.fingerprint;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.solsaria.applock.AppLog;
import com.solsaria.applock.common.MyApplication;
import com.solsaria.applock.common.SsdkVendorCheck;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public final class PssdFingerprintManager implements IPssdFingerprintManager {
    private static final String TAG = PssdFingerprintManager.class.getName();

    /**
     * The keystore alias. createKey and initCipher must use the same one, and each createKey call
     * generates a new key under it.
     */
    private static final String KEY_NAME = "my_key";
    private static final String KEY_STORE_KEY = "AndroidKeyStore";


    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile PssdFingerprintManager  instance;

    private PssdFingerprintManager() {
        // Nothing
    }

    /**
     * Package-private, so code outside the package reaches this instance through PssdManager.
     */
    static PssdFingerprintManager getInstance() {
        if (instance == null) {
            synchronized (PssdFingerprintManager.class) {
                if (instance == null) {
                    instance = new PssdFingerprintManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void setWorkingActivity(Activity workingActivity) {
        // Empty.
    }

    @Override
    public boolean isSamsungDevice() {
        return SsdkVendorCheck.isSamsungDevice();
    }

    @Override
    public boolean isFingerprintHardwareDetected() {
        FingerprintManagerCompat fmCompat;

        // Any exception from the hardware query is logged and reported as no hardware.
        fmCompat = FingerprintManagerCompat.from(MyApplication.getContext());
        if (fmCompat != null) {
            try {
                return fmCompat.isHardwareDetected();
            } catch (Exception e) {
                AppLog.e(e.toString());
            }
        }
        return false;
    }

    @Override
    public boolean hasEnrolledFingerprints() {
        FingerprintManagerCompat fmCompat;

        fmCompat = FingerprintManagerCompat.from(MyApplication.getContext());
        // Unlike isFingerprintHardwareDetected, this call catches no exception, so one here
        // reaches the caller.
        if (fmCompat != null) {
            return fmCompat.hasEnrolledFingerprints();
        }
        return false;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean authenticate(CancellationSignal cancellationSignal,
            final FingerprintManagerCompat.AuthenticationCallback authenticationCallback,
            Handler handler) {

        FingerprintManagerCompat fingerprintManagerCompat;
        Cipher cipher;
        KeyStore keyStore;
        KeyGenerator keyGenerator;
        FingerprintManagerCompat.CryptoObject cryptoObject;

        // Returns false without touching the keystore when either argument is null.
        if (cancellationSignal == null || authenticationCallback == null) {
            return false;
        }

        fingerprintManagerCompat = FingerprintManagerCompat.from(MyApplication.getContext());



        // Order matters: the key must exist in the keystore before initCipher reads it back. A
        // failure in any step is logged and reported as false, and no scan starts.
        try {
            keyStore = getKeystore();
            keyGenerator = getKeyGenerator();
            cipher = getCipher(keyStore);
            createKey(keyStore, keyGenerator);
            if (initCipher(keyStore, cipher)) {
                cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
                // Flags are 0. The scan result goes to authenticationCallback on handler; true
                // from this method only means the request was made without an exception.
                fingerprintManagerCompat
                        .authenticate(cryptoObject, 0, cancellationSignal, authenticationCallback, handler);
            }
        } catch (Exception e) {
            AppLog.e("Could not call FingerprintManager authenticate");
            return false;
        }
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void createKey(KeyStore keystore, KeyGenerator keyGenerator)
            throws CertificateException, NoSuchAlgorithmException, IOException,
                InvalidAlgorithmParameterException {
        KeyGenParameterSpec keyParams;

        // AndroidKeyStore must be loaded, with no input stream, before it can be used.
        keystore.load(null);

        // With setUserAuthenticationRequired(true) the key is usable only after the user
        // authenticates, which the fingerprint scan on the CryptoObject provides.
        keyParams = new KeyGenParameterSpec.Builder(KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build();

        keyGenerator.init(keyParams);
        keyGenerator.generateKey();
    }

    private KeyStore getKeystore() throws KeyStoreException {
        return KeyStore.getInstance(KEY_STORE_KEY);
    }

    public KeyGenerator getKeyGenerator() throws NoSuchProviderException, NoSuchAlgorithmException {
        return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE_KEY);
    }

    /**
     * This transformation must match the algorithm, block mode and padding given to the key in
     * createKey, or cipher.init fails.
     */
    public Cipher getCipher(KeyStore keystore) throws NoSuchPaddingException, NoSuchAlgorithmException {
        return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7);
    }

    @Override
    public boolean registerFingerprint() {
        // Platform enrollment is not started from here, so this always returns false.
        return false;
    }

    @Override
    public void cancelAuthentication(CancellationSignal cancellationSignal) {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    /**
     * Loads the keystore again and reads back the key just created. ENCRYPT_MODE with CBC and no
     * IV given lets the keystore generate the IV. Returns true whenever no exception is thrown.
     */
    private boolean initCipher(KeyStore keystore, Cipher cipher) throws
                CertificateException, NoSuchAlgorithmException, IOException,
                InvalidKeyException, UnrecoverableKeyException, KeyStoreException{
        SecretKey key;

        keystore.load(null);
        key = (SecretKey) keystore.getKey(KEY_NAME, null);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return true;
    }
}
