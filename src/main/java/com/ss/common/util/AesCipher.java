/*
 * Encrypts and decrypts strings with an AES key derived from a passphrase. CipherBuilder collects
 * algorithm names and parameters; build() adds a SecureRandom and an IV spec and hands the builder
 * itself to AesCipher as its configuration. On every encrypt or decrypt the passphrase is
 * digested, the digest is turned into text through Codec, and those characters plus the salt go
 * through the key-derivation function to make the key. Cipher bytes and text are converted through
 * Codec with encodingType. Static helpers build a default instance on each call and handle
 * failures in different ways.
 */
package com.ss.common.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密解密的帮助类，使用{@link CipherBuilder#createDefault(String, String, byte[])} 进行创建
 */
public class AesCipher
{
    public static class CipherBuilder
    {
        private String passphrase;
        private String salt;
        private byte[] iv;		// must be 16-byte
        private String keyAlgorithm;
        private String keyDerivationAlgorithm;
        private String charset;
        private int iterationCount;
        private int keySize;
        private String digestAlgorithm;
        private String cipherTransformation;
        private String randomAlgorithm;
        private int encodingType;

        /**
         * Both are overwritten by build(), so values set through their setters beforehand do not
         * survive.
         */
        private SecureRandom random;
        private IvParameterSpec ivSpec;

        /**
         * Example: with these defaults the derived key is 128 bits (16 bytes), made with a single
         * iteration, and ciphertext is turned into text with Codec type 0.
         */
        public static CipherBuilder createDefault(String passphrase, String salt, byte[] iv)
        {
            return new CipherBuilder()
                    .setIv(iv)
                    .setPassphrase(passphrase)
                    .setSalt(salt)
                    .setKeySize(128)
                    .setKeyAlgorithm("AES")
                    .setCharset("UTF8")
                    .setIterationCount(1)
                    .setDigestAlgorithm("SHA1")
                    .setEncodingType(0)
                    .setCipherTransformation("AES/CBC/PKCS5Padding")
                    .setRandomAlgorithm("SHA1PRNG")
                    .setKeyDerivationAlgorithm("PBKDF2WithHmacSHA1");
        }

        private String getCharset() {
            return charset;
        }

        private String getCipherTransformation() {
            return cipherTransformation;
        }

        private String getKeyAlgorithm() {
            return keyAlgorithm;
        }

        private int getEncodingType() {
            return encodingType;
        }

        private String getKeyDerivationAlgorithm() {
            return keyDerivationAlgorithm;
        }

        private String getSalt() {
            return salt;
        }

        private String getPassphrase() {
            return passphrase;
        }

        private int getKeySize() {
            return keySize;
        }

        private int getIterationCount() {
            return iterationCount;
        }

        private String getRandomAlgorithm() {
            return randomAlgorithm;
        }

        private byte[] getIv() {
            return iv;
        }

        private SecureRandom getRandom() {
            return random;
        }

        private IvParameterSpec getIvSpec() {
            return ivSpec;
        }

        private String getDigestAlgorithm() {
            return digestAlgorithm;
        }

        public CipherBuilder setEncodingType(int encodingType) {
            this.encodingType = encodingType;
            return this;
        }

        public CipherBuilder setCharset(String charset) {
            this.charset = charset;
            return this;
        }

        public CipherBuilder setRandom(SecureRandom random) {
            this.random = random;
            return this;
        }

        public CipherBuilder setIvSpec(IvParameterSpec ivSpec) {
            this.ivSpec = ivSpec;
            return this;
        }

        public CipherBuilder setIv(byte[] variableIv) {
            this.iv = variableIv;
            return this;
        }

        public AesCipher build() throws NoSuchAlgorithmException {
            // Throws NoSuchAlgorithmException if the random algorithm is not available; the IV
            // length is only checked when a cipher is initialised with it.
            this.setRandom(SecureRandom.getInstance(getRandomAlgorithm()));
            this.setIvSpec(new IvParameterSpec(getIv()));
            return new AesCipher(this);
        }

        public CipherBuilder setKeySize(int keySize) {
            this.keySize = keySize;
            return this;
        }

        public CipherBuilder setCipherTransformation(String cipherTransformation) {
            this.cipherTransformation = cipherTransformation;
            return this;
        }

        public CipherBuilder setIterationCount(int iterationCount) {
            this.iterationCount = iterationCount;
            return this;
        }

        public CipherBuilder setKeyAlgorithm(String keyAlgorithm) {
            this.keyAlgorithm = keyAlgorithm;
            return this;
        }

        public CipherBuilder setKeyDerivationAlgorithm(String keyDerivationAlgorithm) {
            this.keyDerivationAlgorithm = keyDerivationAlgorithm;
            return this;
        }

        public CipherBuilder setSalt(String salt) {
            this.salt = salt;
            return this;
        }

        public CipherBuilder setPassphrase(String passPhrase) {
            this.passphrase = passPhrase;
            return this;
        }

        public CipherBuilder setRandomAlgorithm(String randomAlgorithm) {
            this.randomAlgorithm = randomAlgorithm;
            return this;
        }

        public CipherBuilder setDigestAlgorithm(String digestAlgorithm)
        {
            this.digestAlgorithm = digestAlgorithm;
            return this;
        }
    }

    /**
     * The builder object itself, so setters called on it after build() change how this instance
     * encrypts and decrypts.
     */
    private final CipherBuilder config ;

	private AesCipher(CipherBuilder builder)
	{
		this.config = builder;
	}

	/**
	 * Returns null when an algorithm is missing; decryptQuietlyOrKeep and decryptWithDefaults
	 * catch the exception that calling on that null result raises.
	 */
	public static AesCipher create(String pass, String salt, byte[] iv)
    {
		try {
            return CipherBuilder.createDefault(pass, salt, iv).build();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
		return null;
	}

	/**
	 * The salt string is turned into bytes with the configured charset, and the derived bytes are
	 * wrapped again as a SecretKeySpec with keyAlgorithm so that Cipher accepts them as an AES key
	 * rather than a key of the derivation algorithm.
	 */
	private SecretKey deriveKey(char[] passphrase) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeySpecException
    {
        SecretKeyFactory factory = SecretKeyFactory.getInstance(config.getKeyDerivationAlgorithm());
		KeySpec spec = new PBEKeySpec(passphrase,
				config.getSalt().getBytes(config.getCharset()),
                config.getIterationCount(),
                config.getKeySize());
		SecretKey tmp = factory.generateSecret(spec);
		SecretKey secret = new SecretKeySpec(tmp.getEncoded(), config.getKeyAlgorithm());
		return secret;
	}

	/**
	 * Returns the input unchanged when decryptSegmented gives null or anything throws, so callers
	 * cannot tell a decrypted result from untouched input.
	 */
	public static String decryptQuietlyOrKeep(String data)
    {
        try {
            String result = AesCipher.create("PASSPHRASE_PLACEHOLDER", "SALT_PLACEHOLDER", new byte[16]).decryptSegmented(data);
            return result != null ? result : data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
	}

    /**
     * Returns an empty string on any failure, whereas decryptQuietlyOrKeep returns its input.
     */
    public static String decryptWithDefaults(String data) {
        try {
            return AesCipher.create("PASSPHRASE_PLACEHOLDER", "SALT_PLACEHOLDER", new byte[16]).decrypt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null when encryption fails, because encryptQuietly swallows the exception.
     */
    public static String encryptWithDefaults(String data) {
        return AesCipher.create("PASSPHRASE_PLACEHOLDER", "SALT_PLACEHOLDER", new byte[16]).encryptQuietly(data);
    }

	/**
	 * The key material is not the raw passphrase but the Codec type-1 text of its digest; changing
	 * the digest algorithm, the charset or that type changes every derived key and breaks
	 * decryption of existing ciphertext.
	 */
	private char[] hashPassphrase(String pass) throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
		MessageDigest digest = MessageDigest.getInstance(config.getDigestAlgorithm());
		digest.update(pass.getBytes(config.getCharset()));
		byte[] hashed = digest.digest();
		return Codec.encode(hashed, 1).toCharArray();
	}

	/**
	 * Null cleartext gives null; otherwise the key is derived again on every call, then used with
	 * the configured IV and random.
	 */
	public String encrypt(String cleartext) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException
    {
		if (cleartext == null) return null;
		SecretKey priKey = deriveKey(hashPassphrase(config.getPassphrase()));
		byte[] cleartextBytes = cleartext.getBytes(config.getCharset());
		Cipher cipher = Cipher.getInstance(config.getCipherTransformation());
		cipher.init(Cipher.ENCRYPT_MODE, priKey, config.getIvSpec(), config.getRandom());;
		byte[] encrypedBytes = cipher.doFinal(cleartextBytes);
		// decrypt must use the same encodingType to get these bytes back.
		return Codec.encode(encrypedBytes, config.getEncodingType());
	}

    public String encryptQuietly(String plain) {
        try {
            return encrypt(plain);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

	public String decrypt(String encrypted)	throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException
    {
		if (encrypted == null) return null;
		// Reverses the Codec encoding that encrypt applied, so both sides must use the same
		// encodingType.
		byte[] encryptedBytes = Codec.decode(encrypted, config.getEncodingType());

        SecretKey priKey = deriveKey(hashPassphrase(config.getPassphrase()));
        Cipher cipher = Cipher.getInstance(config.getCipherTransformation());

        cipher.init(Cipher.DECRYPT_MODE, priKey, config.getIvSpec(), config.getRandom());;
        byte[] decrypedBytes = cipher.doFinal(encryptedBytes);
        return new String(decrypedBytes);
	}

    /**
     * Splits on '%': with three or more pieces, the second is decrypted and the third is appended
     * unchanged, dropping the first piece and any after the third. For example, "a%X%b" gives
     * decrypt("X") + "b". With fewer pieces the whole string is decrypted, and any exception,
     * including one from a null s, yields null.
     */
    public String decryptSegmented(String s)
	{
		try
		{
			String[] segments = s.split("%");
			if (segments.length >= 3) {
				return decrypt(segments[1]) + segments[2];
			}
			return decrypt(s);
		}
		catch (Exception ex)
		{
			return null;
		}

	}

    public interface CipherCallback
    {
        void onSuccess(String cipher);
        void onError(Exception ex);
	}
}
