/*
 * Stands in for the device's "AndroidKeyStore" JCA provider, which the Android OS installs and
 * Robolectric 4.18.1 does not. Offers KeyStore "AndroidKeyStore" (secret keys kept in memory for
 * the life of the process) and KeyGenerator "AES" initialised with a KeyGenParameterSpec (the key
 * itself is a real AES key from the default providers, stored under the spec's alias).
 */
package app.keystore.standin;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";
    private static final long serialVersionUID = 1L;

    private static final Map<String, SecretKey> KEYS =
            Collections.synchronizedMap(new LinkedHashMap<String, SecretKey>());

    private AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the Android key store");
        putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object param) {
                return new Store();
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", AesGenerator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object param) {
                return new AesGenerator();
            }
        });
    }

    /**
     * Adds the provider, as the device OS would. A copy left by another Robolectric sandbox is
     * replaced.
     */
    public static synchronized void install() {
        if (!(Security.getProvider(NAME) instanceof AndroidKeyStoreProvider)) {
            Security.removeProvider(NAME);
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    static final class Store extends KeyStoreSpi {
        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) {
                throw new IllegalArgumentException("InputStream not supported");
            }
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("Can not serialize AndroidKeyStore");
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (KEYS) {
                return Collections.enumeration(new ArrayList<String>(KEYS.keySet()));
            }
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            if (!(key instanceof SecretKey)) {
                throw new KeyStoreException("Only secret keys are kept here");
            }
            KEYS.put(alias, (SecretKey) key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
                throws KeyStoreException {
            throw new KeyStoreException("Encoded keys are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            // Certificate entries are refused in this stub, whereas the device key store accepts
            // trusted certificate entries.
            throw new KeyStoreException("Certificates are not supported");
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Always null in this stub, whereas the device key store reports when the entry was
            // created.
            return null;
        }
    }

    static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int keySize;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is required");
            }
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            int size = spec.getKeySize() < 0 ? 128 : spec.getKeySize();
            if (size != 128 && size != 192 && size != 256) {
                throw new InvalidAlgorithmParameterException("Unsupported AES key size: " + size);
            }
            // Only the alias and key size are read; the spec's purposes, block modes, paddings and
            // other limits are ignored here, while the device key store binds them to the key and
            // enforces them on use.
            alias = spec.getKeystoreAlias();
            keySize = size;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new InvalidParameterException("A KeyGenParameterSpec is required");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new InvalidParameterException("A KeyGenParameterSpec is required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (alias == null) {
                throw new IllegalStateException("Not initialized");
            }
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(keySize);
                SecretKey key = generator.generateKey();
                // The stored key is a plain software AES key, so getEncoded() gives its bytes;
                // keys from the device's AndroidKeyStore keep their material inside the key store
                // and give null there.
                KEYS.put(alias, key);
                return key;
            } catch (NoSuchAlgorithmException e) {
                throw new ProviderException(e);
            }
        }
    }
}
