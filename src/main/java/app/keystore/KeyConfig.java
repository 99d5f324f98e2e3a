/*
 * Holds the settings of one key, filled through the nested Builder and read through public final
 * fields. build copies each builder field into a new KeyConfig without checking any of them, so
 * unset alias, password or algorithm stay null and an unset key size stays 0.
 */
package app.keystore;

/**
 * The settings of one key: alias, entry password, size, algorithm, and the block modes and paddings
 * the hardware path uses.
 */
public class KeyConfig {
    public final String alias;
    /**
     * The array is stored as given by the builder, not copied, so later changes to the caller's
     * array show here.
     */
    public final char[] password;
    public final int keySize;
    public final String algorithm;
    public final String[] blockModes;
    public final String[] encryptionPaddings;

    private KeyConfig(Builder builder) {
        alias = builder.alias;
        password = builder.password;
        keySize = builder.keySize;
        algorithm = builder.algorithm;
        blockModes = builder.blockModes;
        encryptionPaddings = builder.encryptionPaddings;
    }

    public static class Builder {
        private String alias;
        private char[] password;
        private int keySize;
        private String algorithm;
        /**
         * Defaults to empty arrays, so a config built without block modes or paddings has empty
         * arrays rather than null.
         */
        private String[] blockModes = new String[0];
        private String[] encryptionPaddings = new String[0];

        public Builder setAlias(String alias) {
            this.alias = alias;
            return this;
        }

        public Builder setPassword(char[] password) {
            this.password = password;
            return this;
        }

        public Builder setKeySize(int keySize) {
            this.keySize = keySize;
            return this;
        }

        public Builder setAlgorithm(String algorithm) {
            this.algorithm = algorithm;
            return this;
        }

        /**
         * Varargs: setBlockMode() with no arguments stores an empty array, and several arguments
         * are kept in the order given.
         */
        public Builder setBlockMode(String... blockModes) {
            this.blockModes = blockModes;
            return this;
        }

        public Builder setPadding(String... encryptionPaddings) {
            this.encryptionPaddings = encryptionPaddings;
            return this;
        }

        /**
         * Each call makes a new KeyConfig from the builder's current values. The builder can be
         * changed and built again.
         */
        public KeyConfig build() {
            return new KeyConfig(this);
        }
    }
}
