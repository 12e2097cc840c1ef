/*
 * Loads cryptographic and key-repository settings from a resource bundle, keeping algorithm
 * parameters separately for each integer user id and everything else in plain fields. The
 * constructor reads the bundle, or uses built-in defaults when none is found, and builds one
 * parameter map per user id. It then installs each user's provider class, tracked in a static set
 * shared by all instances, and builds an SSLContext from classpath key and trust stores when the
 * SSL flag is "true". Per-user getters and setters go through paramsByUserId; the other accessors
 * only read or replace fields, and symmetric key data is cached in a map created on first use.
 */
package de.talnedex.sis.crypt;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class CryptProperties {
    /**
     * Base name handed to ResourceBundle.getBundle by the no-argument constructor, so a bundle
     * such as sis_crypt.properties on the class path is picked up, with locale variants searched
     * first.
     */
    private static final String DEFAULT_RESOURCE = "sis_crypt";

    /**
     * Only stored and returned by this class; it stays null until setSecureRandom is called.
     */
    private SecureRandom secureRandom = null;

    /**
     * Bundle keys. From providerName through asymmetricPadding they are also the keys inside each
     * per-user parameter map, and in the bundle they may carry a ".<userId>" suffix.
     */
    private static final String PROP_USER_IDS = "userIds";

    private static final String PROP_ENCRYPT_PACKAGING_USER_ID = "encryptPackagingUserId";

    private static final String PROP_PROVIDER_NAME = "providerName";

    private static final String PROP_PROVIDER_CLASS = "providerClass";

    private static final String PROP_SYMMETRIC_ALGORITHM = "symmetricAlgorithm";

    private static final String PROP_SYMMETRIC_OP_MODE = "symmetricOpMode";

    private static final String PROP_SYMMETRIC_PADDING = "symmetricPadding";

    private static final String PROP_SYMMETRIC_KEY_SIZE = "symmetricKeySize";

    private static final String PROP_PBE_ALGORITHM = "pbeAlgorithm";

    private static final String PROP_PBE_ITERATIONS = "pbeIterations";

    private static final String PROP_PBE_SALT_SIZE = "pbeSaltSize";

    private static final String PROP_ASYMMETRIC_ALGORITHM = "asymmetricAlgorithm";

    private static final String PROP_ASYMMETRIC_OP_MODE = "asymmetricOpMode";

    private static final String PROP_ASYMMETRIC_PADDING = "asymmetricPadding";

    /**
     * Fallbacks used by initDefaults and whenever the bundle lacks the matching key.
     */
    private static final String DEFAULT_PROVIDER_NAME = "IAIK";

    private static final String DEFAULT_PROVIDER_CLASS = "iaik.security.provider.IAIK";

    private static final String DEFAULT_SYMMETRIC_ALGORITHM = "DESede";

    private static final String DEFAULT_SYMMETRIC_OP_MODE = "CBC";

    private static final String DEFAULT_SYMMETRIC_PADDING = "PKCS5Padding";

    /**
     * With no symmetricKeySize entry, getSymmetricKeySize returns this null.
     */
    private static final Integer DEFAULT_SYMMETRIC_KEY_SIZE = null;

    private static final String DEFAULT_PBE_ALGORITHM = "PBEWITHSHA256AND128BITAES-CBC-BC";

    private static final Integer DEFAULT_PBE_SALT_SIZE = new Integer(32);

    private static final Integer DEFAULT_PBE_ITERATIONS = new Integer(1000);

    private static final String DEFAULT_ASYMMETRIC_ALGORITHM = "RSA";

    private static final String DEFAULT_ASYMMETRIC_OP_MODE = "2";

    private static final String DEFAULT_ASYMMETRIC_PADDING = "PKCS1Padding";

    /**
     * Provider class names already passed to Security.addProvider. The set is static, so a class
     * is installed at most once however many instances are built, and it is wrapped to be
     * synchronized because instances may be built on several threads.
     */
    private static Set registeredProviderClasses = Collections.synchronizedSet(new HashSet());

    /**
     * Set by every constructor path, either from the bundle or from
     * CipherPacker.DEFAULT_CIPHER_PACKER_USER_ID, and always a member of userIds.
     */
    private Integer encryptPackagingUserId;

    /**
     * Integer user ids. After construction each one has an entry in paramsByUserId, and
     * setUserIdParam keeps that true for ids added later.
     */
    private Set userIds;

    /**
     * Maps an Integer user id to a Map from the PROP_* keys to a String or Integer value (the key
     * size may be null).
     */
    private Map paramsByUserId;

    /**
     * Global string settings. The constructor overrides each one from a bundle key of the same
     * name, and these keys never take a user-id suffix.
     */
    private String keyStart = "w";

    private String keyEndPrivate = ".prk";

    private String keyEndPublic = ".puk";

    private String keyRepositoryUrl = "http://localhost:6080/";

    /**
     * The flags are kept as strings; the constructor compares isSSLRepository with "true" ignoring
     * case, so "TRUE" also enables SSL.
     */
    private String isRandomKeyRepository = "false";

    private String isSSLRepository = "false";

    private String sslKeyStoreFile = "/internalClientKeys";

    private String sslKeyStorePass = "<keystore-password>";

    private String sslTrustStoreFile = "/internalClientTrust";

    private String sslTrustStorePass = "<truststore-password>";

    private String sslProtocol = "SSL";

    private String dbDriver = "org.gjt.mm.mysql.Driver";

    private String dbUser = "dbadmin";

    private String dbPasswort = "<db-password>";

    private String dbTableName = "melder";

    private String dbColumnRef = "MELDER_ID";

    private String dbColumnPrivate = "KEY_PRIVATE";

    private String dbColumnPublic = "KEY_PUBLIC";

    private CryptKeyData keyData = null;

    /**
     * Created by setSymetricKeyData on first use, so it stays null until something is stored.
     */
    private HashMap symmetricKeyData = null;

    /**
     * Filled by the constructor only when isSSLRepository is "true"; otherwise it is null unless
     * setSslContext supplies one.
     */
    private SSLContext sslContext = null;

    /**
     * Creates a new instance of CryptProperties
     * @throws java.lang.RuntimeException
     */
    public CryptProperties() {
        // Uses the class loader that loaded CryptProperties to find the default bundle.
        this(DEFAULT_RESOURCE, CryptProperties.class.getClassLoader());
    }

    /**
     * Runs three stages in order: collect user ids and per-user parameters, register every
     * provider class those parameters name, then build the SSL context if enabled. Any failure in
     * the last two stages surfaces as a RuntimeException.
     */
    public CryptProperties(String resourceName, ClassLoader classLoader) {
        ResourceBundle resource = null;

        try {
            // A missing bundle is not an error: resource stays null and the defaults branch below
            // is taken.
            resource = ResourceBundle.getBundle(resourceName, Locale.getDefault(), classLoader);
        }
        catch (MissingResourceException e) {
            //Ok
        }

        userIds = new HashSet();
        paramsByUserId = new HashMap();

        if (resource != null) {
            // once user ids are configured, per-user properties are suffixed with ".<userId>"
            boolean customUserIdsDefined = false;

            // userIds is a comma-separated list such as "3, 7". Each element is trimmed, so spaces
            // around the commas are allowed; a value that is only whitespace leaves the set empty.
            if (resource.containsKey(PROP_USER_IDS)) {
                String userIdsStr = resource.getString(PROP_USER_IDS);

                userIdsStr = userIdsStr.trim();

                if (userIdsStr.length() > 0) {
                    // This local array shadows the field, which is why the loop adds to
                    // this.userIds.
                    String[] userIds = userIdsStr.split(",");

                    if (userIds.length > 0) {
                        customUserIdsDefined = true;

                        for (int i = 0, len = userIds.length; i < len; i++) {
                            String userId = userIds[i];

                            userId = userId.trim();

                            // An element that is not an int, such as the empty piece in "3,,7",
                            // makes parseInt throw NumberFormatException, and the constructor does
                            // not catch it.
                            int userIdInt = Integer.parseInt(userId);

                            this.userIds.add(new Integer(userIdInt));
                        }
                    }
                }
            }

            if (resource.containsKey(PROP_ENCRYPT_PACKAGING_USER_ID)) {
                String encryptPackagingUserIdStr = resource.getString(PROP_ENCRYPT_PACKAGING_USER_ID);

                encryptPackagingUserIdStr = encryptPackagingUserIdStr.trim();

                if (encryptPackagingUserIdStr.length() > 0) {
                    // Configuring a packaging user id switches on suffixed property names even
                    // when no userIds list is given.
                    customUserIdsDefined = true;

                    encryptPackagingUserId = new Integer(Integer.parseInt(encryptPackagingUserIdStr));
                }
            }

            // Without a configured id the default packaging id is used, and suffixing stays off
            // unless a userIds list was given.
            if (encryptPackagingUserId == null) {
                encryptPackagingUserId = new Integer(CipherPacker.DEFAULT_CIPHER_PACKER_USER_ID);
            }

            // Adding the packaging id guarantees that the loop below builds a parameter map for
            // it.
            if (!this.userIds.contains(encryptPackagingUserId)) {
                this.userIds.add(encryptPackagingUserId);
            }

            // Builds each user's map. With customUserIdsDefined set and userIds "3", the algorithm
            // for id 3 comes from "symmetricAlgorithm.3" and falls back to "DESede" if that key is
            // absent. An unsuffixed "symmetricAlgorithm" is then ignored. Without custom ids, only
            // the plain keys are read.
            for (Iterator userIdsIt = this.userIds.iterator(); userIdsIt.hasNext();) {
                Integer userId = (Integer) userIdsIt.next();
                Map userIdParams = new HashMap();

                String providerName = getStringProperty(resource, customUserIdsDefined
                        ? getUserIdPropertyName(PROP_PROVIDER_NAME, userId)
                        : PROP_PROVIDER_NAME, DEFAULT_PROVIDER_NAME);
                userIdParams.put(PROP_PROVIDER_NAME, providerName);

                String providerClass = getStringProperty(resource, customUserIdsDefined
                        ? getUserIdPropertyName(PROP_PROVIDER_CLASS, userId)
                        : PROP_PROVIDER_CLASS, DEFAULT_PROVIDER_CLASS);
                userIdParams.put(PROP_PROVIDER_CLASS, providerClass);

                String symmetricAlgorithm = getStringProperty(resource, customUserIdsDefined
                        ? getUserIdPropertyName(PROP_SYMMETRIC_ALGORITHM, userId)
                        : PROP_SYMMETRIC_ALGORITHM, DEFAULT_SYMMETRIC_ALGORITHM);
                userIdParams.put(PROP_SYMMETRIC_ALGORITHM, symmetricAlgorithm);

                String symmetricOpMode = getStringProperty(resource, customUserIdsDefined
                        ? getUserIdPropertyName(PROP_SYMMETRIC_OP_MODE, userId)
                        : PROP_SYMMETRIC_OP_MODE, DEFAULT_SYMMETRIC_OP_MODE);
                userIdParams.put(PROP_SYMMETRIC_OP_MODE, symmetricOpMode);

                String symmetricPadding =
                    getStringProperty(resource, customUserIdsDefined
                            ? getUserIdPropertyName(PROP_SYMMETRIC_PADDING, userId)
                            : PROP_SYMMETRIC_PADDING, DEFAULT_SYMMETRIC_PADDING);
                userIdParams.put(PROP_SYMMETRIC_PADDING, symmetricPadding);

                // Integer entries are trimmed and parsed, and a missing key yields the default:
                // null for key size, 1000 for iterations, 32 for salt size.
                Integer symmetricKeySize =
                    getIntegerProperty(resource, customUserIdsDefined
                            ? getUserIdPropertyName(PROP_SYMMETRIC_KEY_SIZE, userId)
                            : PROP_SYMMETRIC_KEY_SIZE, DEFAULT_SYMMETRIC_KEY_SIZE);
                userIdParams.put(PROP_SYMMETRIC_KEY_SIZE, symmetricKeySize);

                String pbeAlgorithm = getStringProperty(resource, customUserIdsDefined
                        ? getUserIdPropertyName(PROP_PBE_ALGORITHM, userId)
                        : PROP_PBE_ALGORITHM, DEFAULT_PBE_ALGORITHM);
                userIdParams.put(PROP_PBE_ALGORITHM, pbeAlgorithm);

                Integer pbeIterations =
                    getIntegerProperty(resource, customUserIdsDefined
                            ? getUserIdPropertyName(PROP_PBE_ITERATIONS, userId)
                            : PROP_PBE_ITERATIONS, DEFAULT_PBE_ITERATIONS);
                userIdParams.put(PROP_PBE_ITERATIONS, pbeIterations);

                Integer pbeSaltSize =
                    getIntegerProperty(resource, customUserIdsDefined
                            ? getUserIdPropertyName(PROP_PBE_SALT_SIZE, userId)
                            : PROP_PBE_SALT_SIZE, DEFAULT_PBE_SALT_SIZE);
                userIdParams.put(PROP_PBE_SALT_SIZE, pbeSaltSize);

                String asymmetricAlgorithm = getStringProperty(resource, customUserIdsDefined
                        ? getUserIdPropertyName(PROP_ASYMMETRIC_ALGORITHM, userId)
                        : PROP_ASYMMETRIC_ALGORITHM, DEFAULT_ASYMMETRIC_ALGORITHM);
                userIdParams.put(PROP_ASYMMETRIC_ALGORITHM, asymmetricAlgorithm);

                String asymmetricOpMode = getStringProperty(resource, customUserIdsDefined
                        ? getUserIdPropertyName(PROP_ASYMMETRIC_OP_MODE, userId)
                        : PROP_ASYMMETRIC_OP_MODE, DEFAULT_ASYMMETRIC_OP_MODE);
                userIdParams.put(PROP_ASYMMETRIC_OP_MODE, asymmetricOpMode);

                String asymmetricPadding =
                    getStringProperty(resource, customUserIdsDefined
                            ? getUserIdPropertyName(PROP_ASYMMETRIC_PADDING, userId)
                            : PROP_ASYMMETRIC_PADDING, DEFAULT_ASYMMETRIC_PADDING);
                userIdParams.put(PROP_ASYMMETRIC_PADDING, asymmetricPadding);

                paramsByUserId.put(userId, userIdParams);
            }

            // Global settings are read after the per-user maps. A key that is present but empty
            // yields an empty string, not the default.
            keyStart = getStringProperty(resource, "keyStart", keyStart);
            keyEndPrivate = getStringProperty(resource, "keyEndPrivate", keyEndPrivate);
            keyEndPublic = getStringProperty(resource, "keyEndPublic", keyEndPublic);
            keyRepositoryUrl = getStringProperty(resource, "keyRepositoryUrl", keyRepositoryUrl);
            isRandomKeyRepository =
                getStringProperty(resource, "isRandomKeyRepository", isRandomKeyRepository);
            isSSLRepository = getStringProperty(resource, "isSSLRepository", isSSLRepository);
            sslKeyStoreFile = getStringProperty(resource, "sslKeyStoreFile", sslKeyStoreFile);
            sslKeyStorePass = getStringProperty(resource, "sslKeyStorePass", sslKeyStorePass);
            sslTrustStoreFile = getStringProperty(resource, "sslTrustStoreFile", sslTrustStoreFile);
            sslTrustStorePass = getStringProperty(resource, "sslTrustStorePass", sslTrustStorePass);
            sslProtocol = getStringProperty(resource, "sslProtocol", sslProtocol);
            dbDriver = getStringProperty(resource, "dbDriver", dbDriver);
            dbUser = getStringProperty(resource, "dbUser", dbUser);
            dbPasswort = getStringProperty(resource, "dbPasswort", dbPasswort);
            dbTableName = getStringProperty(resource, "dbTableName", dbTableName);
            dbColumnRef = getStringProperty(resource, "dbColumnRef", dbColumnRef);
            dbColumnPrivate = getStringProperty(resource, "dbColumnPrivate", dbColumnPrivate);
            dbColumnPublic = getStringProperty(resource, "dbColumnPublic", dbColumnPublic);
        }
        else {
            // With no bundle there is exactly one user, the default packaging id, and every
            // parameter is a default.
            encryptPackagingUserId = new Integer(CipherPacker.DEFAULT_CIPHER_PACKER_USER_ID);
            userIds.add(encryptPackagingUserId);

            Map userIdParams = new HashMap();

            initDefaults(userIdParams);

            paramsByUserId.put(encryptPackagingUserId, userIdParams);
        }

        // Every configured provider class is installed before any cipher lookup can need it. Ids
        // that share a class are skipped after the first by addProvider.
        for (Iterator userIdsIt = this.userIds.iterator(); userIdsIt.hasNext();) {
            Integer userId = (Integer) userIdsIt.next();
            Map userIdParams = (Map) paramsByUserId.get(userId);

            String providerClass = (String) userIdParams.get(PROP_PROVIDER_CLASS);

            addProvider(providerClass);
        }

        // Runs only when the flag equals "true" ignoring case; otherwise sslContext is left null.
        if (isSSLRepository.equalsIgnoreCase("true")) {
            InputStream in = null;

            try {
                SSLContext sslContext = SSLContext.getInstance(sslProtocol);
                // Key managers use the SunX509 algorithm, and both stores are read in JKS format.
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
                KeyStore ks = KeyStore.getInstance("JKS");
                in = CryptProperties.class.getResourceAsStream(sslKeyStoreFile);

                // getResourceAsStream returns null for a missing resource, which is turned into a
                // RuntimeException naming the path. A leading "/" makes the path absolute on the
                // class path.
                if (in == null) {
                    throw new RuntimeException("key Store '" + sslKeyStoreFile + "' nicht gefunden!");
                }

                // The same password opens the key store and unlocks the private keys inside it.
                ks.load(in, sslKeyStorePass.toCharArray());
                kmf.init(ks, sslKeyStorePass.toCharArray());

                try {
                    // The stream is closed and cleared after each load so that the finally block
                    // does not close it a second time. A failed close is ignored.
                    in.close();
                    in = null;
                }
                catch (Exception e) {
                    //Ok
                }

                // The trust store decides which server certificates are accepted, and it is read
                // in the same way as the key store.
                KeyStore trustedKeyStore = KeyStore.getInstance("JKS");
                in = CryptProperties.class.getResourceAsStream(sslTrustStoreFile);

                if (in == null) {
                    throw new RuntimeException("trusted Store File '" + sslTrustStoreFile
                            + "' nicht gefunden!");
                }

                trustedKeyStore.load(in, sslTrustStorePass.toCharArray());

                TrustManagerFactory trustedTmf = TrustManagerFactory.getInstance("SunX509");

                trustedTmf.init(trustedKeyStore);

                try {
                    in.close();
                    in = null;
                }
                catch (Exception e) {
                    //Ok
                }

                // A null SecureRandom lets the SSLContext choose its default random source. The
                // field is assigned only after init succeeds.
                sslContext.init(kmf.getKeyManagers(), trustedTmf.getTrustManagers(), null);
                this.sslContext = sslContext;
            }
            catch (IOException e) {
                // Checked I/O and security failures are wrapped in RuntimeException, so a bad
                // store path, password or protocol makes construction fail.
                throw new RuntimeException(e);
            }
            catch (GeneralSecurityException e) {
                throw new RuntimeException(e);
            }
            finally {
                // Closes a stream still open when an exception cut the normal path short.
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (Exception e) {
                        //Ok
                    }
                }
            }
        }
    }

    /**
     * @throws java.lang.RuntimeException
     */
    public CryptProperties(String resourceName) {
        this(resourceName, CryptProperties.class.getClassLoader());
    }

    /**
     * Installs the provider class only if this JVM-wide set has not recorded it yet.
     */
    private void addProvider(String providerClass) {
        if (registeredProviderClasses.contains(providerClass)) {
            return;
        }

        try {
            // Class.forName with one argument resolves through the class loader of
            // CryptProperties, not through the loader passed to the constructor.
            Class provider = Class.forName(providerClass);

            // The class must have a public no-argument constructor and extend Provider.
            // Security.addProvider places it after the providers already installed.
            Security.addProvider((Provider) provider.getConstructor(new Class[0]).newInstance(
                    new Object[0]));

            // The name is recorded only after a successful add, so a failed attempt is tried again
            // by the next instance.
            registeredProviderClasses.add(providerClass);
        }
        catch (ClassNotFoundException e) {
            // Each reflective failure is rethrown unchecked and aborts the constructor.
            throw new RuntimeException(e);
        }
        catch (InstantiationException e) {
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    public Integer getEncryptPackagingUserId() {
        return encryptPackagingUserId;
    }

    public boolean containsUserId(Integer userId) {
        return userIds.contains(userId);
    }

    public void setSecureRandom(SecureRandom secureRandom) {
        this.secureRandom = secureRandom;
    }

    public SecureRandom getSecureRandom() {
        return secureRandom;
    }

    /**
     * The per-user setters all delegate to setUserIdParam. Setting a value for an unknown id adds
     * that id with a full default map, then overrides the one property.
     */
    public void setProviderName(String providerName, Integer userId) {
        setUserIdParam(PROP_PROVIDER_NAME, userId, providerName);
    }

    public void setProviderClass(String providerClass, Integer userId) {
        setUserIdParam(PROP_PROVIDER_CLASS, userId, providerClass);
    }

    public void setSymetricAlgorithm(String symetricAlgorithm, Integer userId) {
        setUserIdParam(PROP_SYMMETRIC_ALGORITHM, userId, symetricAlgorithm);
    }

    public void setSymetricOpMode(String symetricOpMode, Integer userId) {
        setUserIdParam(PROP_SYMMETRIC_OP_MODE, userId, symetricOpMode);
    }

    public void setSymetricPadding(String symetricPadding, Integer userId) {
        setUserIdParam(PROP_SYMMETRIC_PADDING, userId, symetricPadding);
    }

    public void setAsymetricAlgorithm(String asymetricAlgorithm, Integer userId) {
        setUserIdParam(PROP_ASYMMETRIC_ALGORITHM, userId, asymetricAlgorithm);
    }

    public void setAsymetricOpMode(String asymetricOpMode, Integer userId) {
        setUserIdParam(PROP_ASYMMETRIC_OP_MODE, userId, asymetricOpMode);
    }

    public void setAsymetricPadding(String asymetricPadding, Integer userId) {
        setUserIdParam(PROP_ASYMMETRIC_PADDING, userId, asymetricPadding);
    }

    /**
     * The global setters only replace a field; nothing built in the constructor, such as the SSL
     * context, is rebuilt.
     */
    public void setKeyStart(String keyStart) {
        this.keyStart = keyStart;
    }

    public void setKeyEndPrivate(String keyEndPrivate) {
        this.keyEndPrivate = keyEndPrivate;
    }

    public void setKeyEndPublic(String keyEndPublic) {
        this.keyEndPublic = keyEndPublic;
    }

    public void setKeyRepositoryUrl(String keyRepositoryUrl) {
        this.keyRepositoryUrl = keyRepositoryUrl;
    }

    public void setDbDriver(String dbDriver) {
        this.dbDriver = dbDriver;
    }

    public void setDbUser(String dbUser) {
        this.dbUser = dbUser;
    }

    public void setDbPasswort(String dbPasswort) {
        this.dbPasswort = dbPasswort;
    }

    public void setDbTableName(String dbTableName) {
        this.dbTableName = dbTableName;
    }

    public void setDbColumnRef(String dbColumnRef) {
        this.dbColumnRef = dbColumnRef;
    }

    public void setDbColumnPrivate(String dbColumnPrivate) {
        this.dbColumnPrivate = dbColumnPrivate;
    }

    public void setDbColumnPublic(String dbColumnPublic) {
        this.dbColumnPublic = dbColumnPublic;
    }

    public void setKeyData(CryptKeyData keyData) {
        this.keyData = keyData;
    }

    /**
     * The per-user getters rely on getUserIdParam, so the id must be known, as checked by
     * containsUserId.
     */
    public String getSymetricPadding(Integer userId) {
        return (String) getUserIdParam(PROP_SYMMETRIC_PADDING, userId);
    }

    public String getSymetricOpMode(Integer userId) {
        return (String) getUserIdParam(PROP_SYMMETRIC_OP_MODE, userId);
    }

    public String getSymetricAlgorithm(Integer userId) {
        return (String) getUserIdParam(PROP_SYMMETRIC_ALGORITHM, userId);
    }

    public String getProviderName(Integer userId) {
        return (String) getUserIdParam(PROP_PROVIDER_NAME, userId);
    }

    public String getKeyStart() {
        return keyStart;
    }

    public String getProviderClass(Integer userId) {
        return (String) getUserIdParam(PROP_PROVIDER_CLASS, userId);
    }

    public String getKeyEndPrivate() {
        return keyEndPrivate;
    }

    public String getAsymetricPadding(Integer userId) {
        return (String) getUserIdParam(PROP_ASYMMETRIC_PADDING, userId);
    }

    public String getAsymetricOpMode(Integer userId) {
        return (String) getUserIdParam(PROP_ASYMMETRIC_OP_MODE, userId);
    }

    public String getAsymetricAlgorithm(Integer userId) {
        return (String) getUserIdParam(PROP_ASYMMETRIC_ALGORITHM, userId);
    }

    public String getKeyRepositoryUrl() {
        return keyRepositoryUrl;
    }

    public String getKeyEndPublic() {
        return keyEndPublic;
    }

    public String getDbUser() {
        return dbUser;
    }

    public String getDbTableName() {
        return dbTableName;
    }

    public String getDbPasswort() {
        return dbPasswort;
    }

    public String getDbDriver() {
        return dbDriver;
    }

    public String getDbColumnRef() {
        return dbColumnRef;
    }

    public String getDbColumnPublic() {
        return dbColumnPublic;
    }

    public String getDbColumnPrivate() {
        return dbColumnPrivate;
    }

    public CryptKeyData getKeyData() {
        return keyData;
    }

    public String getIsRandomKeyRepository() {
        return isRandomKeyRepository;
    }

    public void setIsRandomKeyRepository(String value) {
        isRandomKeyRepository = value;
    }

    /**
     * Joins the transformation string; with the defaults this gives "DESede/CBC/PKCS5Padding".
     */
    public String getSymetricAlgorithmComplete(Integer userId) {
        return getSymetricAlgorithm(userId) + '/' + getSymetricOpMode(userId) + '/'
                + getSymetricPadding(userId);
    }

    /**
     * Returns null both when nothing was ever stored and when the key is absent.
     */
    public SymKeyData getSymetricKeyData(Object key) {
        return symmetricKeyData != null ? (SymKeyData) symmetricKeyData.get(key) : null;
    }

    /**
     * Creates the map on first store, so later lookups can find entries by key.
     */
    public void setSymetricKeyData(Object key, SymKeyData keyData) {
        if (symmetricKeyData == null) {
            symmetricKeyData = new HashMap();
        }

        symmetricKeyData.put(key, keyData);
    }

    public String getIsSSLRepository() {
        return isSSLRepository;
    }

    public String getSslKeyStoreFile() {
        return sslKeyStoreFile;
    }

    public String getSslKeyStorePass() {
        return sslKeyStorePass;
    }

    public String getSslTrustStoreFile() {
        return sslTrustStoreFile;
    }

    public String getSslTrustStorePass() {
        return sslTrustStorePass;
    }

    /**
     * Returns the live map, or null if nothing was stored; changes made through it are seen by
     * getSymetricKeyData.
     */
    public HashMap getSymmetricKeyData() {
        return symmetricKeyData;
    }

    public void setIsSSLRepository(String value) {
        isSSLRepository = value;
    }

    public void setSslKeyStoreFile(String value) {
        sslKeyStoreFile = value;
    }

    public void setSslKeyStorePass(String value) {
        sslKeyStorePass = value;
    }

    public void setSslTrustStoreFile(String value) {
        sslTrustStoreFile = value;
    }

    public void setSslTrustStorePass(String value) {
        sslTrustStorePass = value;
    }

    /**
     * Replaces the whole cache. Passing null makes getSymetricKeyData return null until the next
     * set.
     */
    public void setSymmetricKeyData(HashMap map) {
        symmetricKeyData = map;
    }

    public SSLContext getSslContext() {
        return sslContext;
    }

    public void setSslContext(SSLContext context) {
        sslContext = context;
    }

    public String getPbeAlgorithm(Integer userId) {
        return (String) getUserIdParam(PROP_PBE_ALGORITHM, userId);
    }

    /**
     * Unboxes the stored Integer. For known ids a value is always present, because the constructor
     * and initDefaults both fill it, and 32 is the default.
     */
    public int getPbeSaltSize(Integer userId) {
        return ((Integer) getUserIdParam(PROP_PBE_SALT_SIZE, userId)).intValue();
    }

    public int getPbeIterations(Integer userId) {
        return ((Integer) getUserIdParam(PROP_PBE_ITERATIONS, userId)).intValue();
    }

    /**
     * Kept as Integer so that null can pass through when no size is configured.
     */
    public Integer getSymmetricKeySize(Integer userId) {
        return (Integer) getUserIdParam(PROP_SYMMETRIC_KEY_SIZE, userId);
    }

    /**
     * ResourceBundle.getString throws MissingResourceException for an absent key, and that is
     * turned into the default. The value is not trimmed.
     */
    private String getStringProperty(ResourceBundle bundle, String property, String defaultValue) {
        String value;

        try {
            value = bundle.getString(property);
        }
        catch (MissingResourceException e) {
            value = defaultValue;
        }

        return value;
    }

    /**
     * Unlike string values, the value is trimmed before parsing, so " 500 " yields 500. Only an
     * absent key falls back to the default.
     */
    private Integer getIntegerProperty(ResourceBundle bundle, String property,
            Integer defaultValue) {
        Integer value;

        try {
            value = new Integer(Integer.parseInt(bundle.getString(property).trim()));
        }
        catch (MissingResourceException e) {
            value = defaultValue;
        }

        return value;
    }

    /**
     * For symmetricPadding and user id 7 this gives "symmetricPadding.7".
     */
    private String getUserIdPropertyName(String property, Integer userId) {
        return property + '.' + String.valueOf(userId);
    }

    /**
     * Precondition: userId must be in paramsByUserId. For an unknown id the map lookup yields null
     * and the following get throws NullPointerException.
     */
    private Object getUserIdParam(String property, Integer userId) {
        Map userIdParams = (Map) paramsByUserId.get(userId);

        return userIdParams.get(property);
    }

    /**
     * Keeps the rule that every id in userIds has a parameter map, creating one filled with
     * defaults before the single property is written.
     */
    private void setUserIdParam(String property, Integer userId, Object value) {
        if (!userIds.contains(userId)) {
            userIds.add(userId);
        }

        Map userIdParams = (Map) paramsByUserId.get(userId);

        if (userIdParams == null) {
            userIdParams = new HashMap();
            initDefaults(userIdParams);

            paramsByUserId.put(userId, userIdParams);
        }

        userIdParams.put(property, value);
    }

    /**
     * Fills the same twelve keys the constructor loop writes, so maps from either path answer
     * every per-user getter.
     */
    private void initDefaults(Map userIdParams) {
        userIdParams.put(PROP_PROVIDER_NAME, DEFAULT_PROVIDER_NAME);
        userIdParams.put(PROP_PROVIDER_CLASS, DEFAULT_PROVIDER_CLASS);
        userIdParams.put(PROP_SYMMETRIC_ALGORITHM, DEFAULT_SYMMETRIC_ALGORITHM);
        userIdParams.put(PROP_SYMMETRIC_OP_MODE, DEFAULT_SYMMETRIC_OP_MODE);
        userIdParams.put(PROP_SYMMETRIC_PADDING, DEFAULT_SYMMETRIC_PADDING);
        userIdParams.put(PROP_SYMMETRIC_KEY_SIZE, DEFAULT_SYMMETRIC_KEY_SIZE);
        userIdParams.put(PROP_PBE_ALGORITHM, DEFAULT_PBE_ALGORITHM);
        userIdParams.put(PROP_PBE_ITERATIONS, DEFAULT_PBE_ITERATIONS);
        userIdParams.put(PROP_PBE_SALT_SIZE, DEFAULT_PBE_SALT_SIZE);
        userIdParams.put(PROP_ASYMMETRIC_ALGORITHM, DEFAULT_ASYMMETRIC_ALGORITHM);
        userIdParams.put(PROP_ASYMMETRIC_OP_MODE, DEFAULT_ASYMMETRIC_OP_MODE);
        userIdParams.put(PROP_ASYMMETRIC_PADDING, DEFAULT_ASYMMETRIC_PADDING);
    }
}
