/*
 * Builds a PKCS#7/CMS enveloped-data ContentInfo for one recipient using SM2 and SM4. The
 * four-argument getInstance does the work: it SM2-encrypts the symmetric key under the
 * certificate's public key and SM4-encrypts the payload with that same key, using ECB when no IV
 * is given and CBC otherwise. It then wraps both in a KeyTransRecipientInfo, which names the
 * recipient by issuer and serial number, and an EncryptedContentInfo typed as plain data. The
 * shorter overloads only supply a random key or a null IV. main decrypts a stored envelope with
 * EngineEnvelopedDataParse, then re-envelopes the recovered plaintext with the recovered key.
 */
package com.quatetix.engine.pkcs;

import com.owca.asn1.ASN1Sequence;
import com.owca.asn1.BERConstructedOctetString;
import com.owca.asn1.DEREncodable;
import com.owca.asn1.DERInteger;
import com.owca.asn1.DERNull;
import com.owca.asn1.DERObjectIdentifier;
import com.owca.asn1.DEROctetString;
import com.owca.asn1.DERSet;
import com.owca.asn1.cms.ContentInfo;
import com.owca.asn1.cms.EncryptedContentInfo;
import com.owca.asn1.cms.EnvelopedData;
import com.owca.asn1.cms.IssuerAndSerialNumber;
import com.owca.asn1.cms.KeyTransRecipientInfo;
import com.owca.asn1.cms.RecipientIdentifier;
import com.owca.asn1.cms.RecipientInfo;
import com.owca.asn1.pkcs.PKCSObjectIdentifiers;
import com.owca.asn1.x509.AlgorithmIdentifier;
import com.quatetix.engine.sm.EngineSM2Cipher;
import com.quatetix.engine.sm.SM4;
import com.quatetix.engine.sm.SM4_Context;
import com.quatetix.engine.util.DERObjectIdentifierBasis;
import com.quatetix.engine.util.Util;
import com.quatetix.engine.x509.EngineSM2PrivateKey;
import com.quatetix.engine.x509.EngineX509Certificate;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;


/**
 * Extends ContentInfo so the result encodes as the outer ContentInfo, with envelopedData as its
 * type and the EnvelopedData as its content; getEncoded, used by main, is inherited.
 */
public class EngineEnvelopedData extends ContentInfo {

	/**
	 * Content type recorded in the EncryptedContentInfo: the PKCS#7 data type, marking the
	 * encrypted bytes as raw content rather than a nested structure.
	 */
	private static final String ID_PKCS7_DATA = "1.2.840.113549.1.7.1";

	/**
	 * Constructor from an ASN.1 sequence.
	 */
	public EngineEnvelopedData(ASN1Sequence seq) {
		super(seq);
	}

	/**
	 * Constructor from the given details.
	 * 
	 * @param contentType
	 *            The content type.
	 * @param content
	 *            The content.
	 */
	public EngineEnvelopedData(
			DERObjectIdentifier contentType,
			DEREncodable content) {
		super(contentType, content);
	}

	/**
	 * Generates a fresh 16-byte key from SecureRandom, the SM4 key size, and passes a null IV, so
	 * ECB is used. The key is not returned, so only the holder of the recipient's SM2 private key
	 * can recover it.
	 */
	public static EngineEnvelopedData getInstance(EngineX509Certificate x509Certificate,
			byte[] bytes) throws CertificateEncodingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

		SecureRandom r = new SecureRandom();
		byte[] key = new byte[16];
		r.nextBytes(key);
		return getInstance(x509Certificate, bytes, key, null);
	}

	/**
	 * Uses the caller's key with a null IV, so ECB is used; main relies on this to re-envelope
	 * with a key recovered from a parsed envelope.
	 */
	public static EngineEnvelopedData getInstance(EngineX509Certificate x509Certificate,
			byte[] bytes, byte[] key) throws CertificateEncodingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

		return getInstance(x509Certificate, bytes, key, null);
	}

	/*
	 * RecipientInfo ::= CHOICE { ktri KeyTransRecipientInfo, kari
	 * [1] KeyAgreeRecipientInfo, kekri [2] KEKRecipientInfo }
	 */
	public static EngineEnvelopedData getInstance(EngineX509Certificate x509Certificate,
			byte[] encKey, byte[] key, byte[] IV) throws CertificateEncodingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

		// the symmetric key is encrypted with the recipient's SM2 public key
		EngineSM2Cipher cipher = EngineSM2Cipher.getInstance();
		// The key is SM2-encrypted before any content work, so an unusable public key fails here,
		// before the SM4 step runs.
		cipher.init(1, x509Certificate.getPublicKey());
		cipher.update(key);
		byte[] c = cipher.doFinal();

		SM4 sm4 = new SM4();
		SM4_Context ctx = new SM4_Context();
		// Padding is enabled so encKey need not be a multiple of the 16-byte SM4 block.
		ctx.isPadding = true;
		ctx.mode = 1;

		byte[] output;
		try {
			// encKey holds the payload being encrypted, not a key; key is the SM4 key that was
			// just SM2-encrypted above.
			sm4.sm4_setkey_enc(ctx, key);

			// A null IV selects ECB; any other IV selects CBC with that IV.
			if (IV == null)
				output = sm4.sm4_crypt_ecb(ctx, encKey);
			else
				output = sm4.sm4_crypt_cbc(ctx, IV, encKey);
		} catch (Exception e) {
			// Any exception from the SM4 calls is rethrown as InvalidKeyException that carries
			// only its message, so the original cause and stack trace are dropped.
			throw new InvalidKeyException(e.getMessage());
		}


		// The recipient is identified by the certificate's issuer name and serial number, which a
		// decrypter matches against its own certificate.
		IssuerAndSerialNumber iss = new IssuerAndSerialNumber(
				x509Certificate.mX509CertificateStructure.getIssuer(),
				new DERInteger(x509Certificate.getSerialNumber()));
		// Key transport entry: the SM2 algorithm identifier with NULL parameters, and the SM2
		// ciphertext of the key as an octet string.
		KeyTransRecipientInfo infos = new KeyTransRecipientInfo(
				new RecipientIdentifier(iss),
				new AlgorithmIdentifier(DERObjectIdentifierBasis.SM2, DERNull.INSTANCE),
				new DEROctetString(c));

		RecipientInfo rec = new RecipientInfo(infos);

		// The SM4 ciphertext goes in a BER constructed octet string, which permits
		// indefinite-length encoding of large content.
		EncryptedContentInfo encinfo = new EncryptedContentInfo(
				new DERObjectIdentifier(ID_PKCS7_DATA),
				new AlgorithmIdentifier(
						DERObjectIdentifierBasis.SM4,
						DERNull.INSTANCE),
						new BERConstructedOctetString(output));

		// The recipient set holds just this one entry, and originator info and unprotected
		// attributes are passed as null.
		EnvelopedData enveloped = new EnvelopedData(null, new DERSet(rec), encinfo, null);

		// Wraps the EnvelopedData in the outer ContentInfo tagged with the envelopedData type.
		return new EngineEnvelopedData(PKCSObjectIdentifiers.envelopedData, enveloped);
	}

	/**
	 * Round trip over embedded encoded data: decrypts a stored envelope with a stored private key,
	 * prints the recovered key and text, then builds a new envelope for the embedded certificate
	 * with the same key and prints it Base64-encoded.
	 */
	public static void main(String[] args) throws IOException, BadPaddingException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeySpecException, CertificateEncodingException {
		String certStr = "MIIDrjCCA1mgAwIBAgIUc3aQKIc1ZcX7xKZRe6cXn4kuTSkwDAYIKoEcz1UBg3UFADBFMQswCQYDVQQGEwJDTjENMAsGA1UECgwEU0NDQTEQMA4GA1UECwwHU00yVEVTVDEVMBMGA1UEAwwMU0NFR0IgQ0EgU00yMB4XDTE3MDkxNDA1NDA0NloXDTE3MDkxNTA1NDA0NlowggEQMQswCQYDVQQGEwJDTjFAMD4GA1UECgw3U2ljaHVhbiBEaWdpdGFsIENlcnRpZmljYXRlIEF1dGhvcml0eSBNYW5hZ2VtZW50IENlbnRlcjEVMBMGA1UECwwMU0NFR0JTTTJURVNUMRgwFgYDVQQLDA9QTjrmtYvor5Xpobnnm64xGzAZBgNVBAsMEklEMzpPcmdhbml6YXRpb25hbDEPMA0GA1UECwwGTk8uMzowMRIwEAYDVQQLDAlOTy4yOlNDQ0ExIDAeBgNVBAsMF05PLjE6MTIzNDU2Nzg5MDEyMzQ1Njc4MRswGQYDVQQEDBIxMjM0NTY3ODkwMTIzNDU2NzgxDTALBgNVBAMMBFNDQ0EwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAAS+YOgy2B5GhuQ5htYMpS4NozsYxTyivddVkjc7SBRa1rykft6+O7hpiwwgx+1d6rom+RaCdvTwfR8AbZO/quGAo4IBVjCCAVIwCQYDVR0TBAIwADALBgNVHQ8EBAMCBsAwSQYIKwYBBQUHAQEEPTA7MDkGCCsGAQUFBzAChi1odHRwOi8vdG9wY2Euc2NjYS5jb20uY24vY2FjZXJ0L3NjZWdiX3NtMi5jcnQwbgYDVR0fBGcwZTBjoGGgX4ZdaHR0cDovLzE4Mi4xMzguMTAxLjE4Mjo1MDgxL1RvcENBL3B1YmxpYy9pdHJ1c2NybD9DQT0wNEZFRUQwMzBEQkVFRENFNTdBNEVBMzFCRjY2QTkwRTAxQUZGMEM5MB8GA1UdIwQYMBaAFEjJYOAumTpwk+ACQkaVYcol/9TqMB0GA1UdDgQWBBToHFmgzorfMBurFCJZUIdmBYKGoTA9BgNVHSAENjA0MDIGBiqBHIbwBjAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LnNjY2EuY29tLmNuL2NwczAMBggqgRzPVQGDdQUAA0EA6qIp0PWnC3VpQfwyXspw8Z0SWzohfeE/bxMzZevVAlCLQH9vayp7PsCU45408hMVkm6DvQhTEYw4L/Khvi46yQ==";
		String keyStr = "MIGIAgEAMBMGByqGSM49AgEGCCqBHM9VAYItBG4wbAIBAQIhALnA7rq6r3wDvvyg4JAf2fNUX2B463DW5mR5eEMdErvToUQDQgAEvmDoMtgeRobkOYbWDKUuDaM7GMU8or3XVZI3O0gUWta8pH7evju4aYsMIMftXeq6JvkWgnb08H0fAG2Tv6rhgA==";
		
		byte[] ei = Base64.decodeBase64("MIIBSwYJKoZIhvcNAQcDoIIBPDCCATgCAQAxgfYwgfMCAQAwXTBFMQswCQYDVQQGEwJDTjENMAsGA1UECgwEU0NDQTEQMA4GA1UECwwHU00yVEVTVDEVMBMGA1UEAwwMU0NFR0IgQ0EgU00yAhRzdpAohzVlxfvEplF7pxefiS5NKTATBgcqhkjOPQIBBggqgRzPVQGCLQR6MHgCINmp/b9eyrONeXLLK3plIyA6fjn0DzUyPpQ4N5FvYvUZAiAZi4iBU0SnxQ+TbBGtASzYM8pbbr2PSKl0wrLqoSG0gQQgtCeNlya2GUxohLzZXLasehSFGKbmr7ntOcWG21oYFwQEEEH77O96ts/SeNph+foiXq0wOgYJKoZIhvcNAQcBMAsGByqBHM9VAWgFAIAgyzVsh66ocj3Ts6cQHPblx3/h6LJE9VvM5LnAkAW6rYo=");
		byte[] keyb = Base64.decodeBase64(keyStr);
		byte[] certb = Base64.decodeBase64(certStr);
		byte[] envelopedb = Base64.decodeBase64("MIAGCSqGSIb3DQEHA6CAMIACAQAxgfAwge0CAQAwXTBFMQswCQYDVQQGEwJDTjENMAsGA1UECgwEU0NDQTEQMA4GA1UECwwHU00yVEVTVDEVMBMGA1UEAwwMU0NFR0IgQ0EgU00yAhRzdpAohzVlxfvEplF7pxefiS5NKTAMBggqgRzPVQGCLQUABHsweQIhAPLMbDKlkQKYVxM7yU8lF2nVneQYJnLZ/Mp7a4Mp2HIEAiAEE0+syg37iVbye/OkqDNcp+Ql0Uamd4IVRvucuRf2RQQgX06n+bGxlBdgMyvCKs50KDpTti8tc+zJKL09WxnyLHgEENrXaB6mkKpGGRnFJUjmAXkwgAYJKoZIhvcNAQcBMAsGByqBHM9VAWgFAKCABCDLNWyHrqhyPdOzpxAc9uXHf+HoskT1W8zkucCQBbqtigAAAAAAAAAAAAA=");
		EngineEnvelopedDataParse p = new EngineEnvelopedDataParse(envelopedb);
		// dofinal also leaves the recovered symmetric key in p.key, which is reused below.
		byte[] plain = p.dofinal(EngineSM2PrivateKey.getInstance(keyb));

		System.out.println("key");
		System.out.println(Util.byteToHex(p.key));
		System.out.println("m");
		System.out.println(new String(plain, "UTF-8"));
		System.out.println("ok");
		
		// The same key is SM2-encrypted afresh, and SM2 encryption is randomized, so the printed
		// envelope differs from the input even though its content decrypts to the same text.
		EngineEnvelopedData enveloped = EngineEnvelopedData.getInstance(EngineX509Certificate.getInstance(certb), plain, p.key);
		System.out.println(Base64.encodeBase64String(enveloped.getEncoded()));
	}

}
