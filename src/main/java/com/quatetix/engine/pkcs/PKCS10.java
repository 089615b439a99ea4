/*
 * Builds, parses, signs and verifies PKCS#10 certification requests, supporting SM2 keys with SM3
 * and RSA keys with JCA digests. A request is either read from DER bytes, where the key and digest
 * name are recovered from the structure, or assembled from a subject name, a digest name and a
 * public key. The isSM3WithSM2 flag, set by both kinds of factory, chooses the path in sign,
 * verify and the digest methods: SM2Utils with SM3 over Z and the message, or a JCA Signature and
 * the stored MessageDigest. A built request has no signature until sign or setSignature fills both
 * signature fields.
 */
package com.quatetix.engine.pkcs;

import com.owca.asn1.ASN1InputStream;
import com.owca.asn1.ASN1Object;
import com.owca.asn1.ASN1Sequence;
import com.owca.asn1.ASN1Set;
import com.owca.asn1.DERBitString;
import com.owca.asn1.DERNull;
import com.owca.asn1.DERObjectIdentifier;
import com.owca.asn1.DERSet;
import com.owca.asn1.pkcs.CertificationRequest;
import com.owca.asn1.pkcs.CertificationRequestInfo;
import com.owca.asn1.x509.AlgorithmIdentifier;
import com.owca.asn1.x509.DigestInfo;
import com.owca.asn1.x509.RSAPublicKeyStructure;
import com.owca.asn1.x509.SubjectPublicKeyInfo;
import com.owca.asn1.x509.X509Name;
import com.owca.asn1.x9.X9ObjectIdentifiers;
import com.owca.jce.X509Principal;
import com.owca.math.ec.ECPoint;
import com.quatetix.engine.sm.SM2;
import com.quatetix.engine.sm.SM2Utils;
import com.quatetix.engine.sm.SM3Digest;
import com.quatetix.engine.util.DigestUtil;
import com.quatetix.engine.util.KeyUtil;
import com.quatetix.engine.util.SigUtil;
import com.quatetix.engine.x509.EngineSM2PrivateKey;
import com.quatetix.engine.x509.EngineSM2PublicKey;
import com.quatetix.engine.x509.EngineSM2Result;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.security.auth.x500.X500Principal;

/**
 * This class represents a PKCS#10 signing request sent to
 * a certifying authority for it to be signed, forming a X.509 certificate.
 * 
 * 
 *           The ASN.1 syntax for the request is
 * 
 *           <pre>
 *           CertificationRequest ::= SEQUENCE {
 *             certificationRequestInfo  CertificationRequestInfo,
 *             signatureAlgorithm        AlgorithmIdentifier,
 *             signature                 BIT STRING
 *           }
 * 
 *           CertificationRequestInfo ::= SEQUENCE {
 *             version                   INTEGER { v1(0) } (v1,...),
 *             subject                   Name,
 *             subjectPKInfo             SubjectPublicKeyInfo{{ PKInfoAlgorithms }},
 *             attributes                [0] Attributes{{ CRIAttributes }}
 *           }
 * 
 *           Attributes { ATTRIBUTE:IOSet } ::= SET OF Attribute{{ IOSet }}
 * 
 *           Attribute { ATTRIBUTE:IOSet } ::= SEQUENCE {
 *             type      ATTRIBUTE.&amp;id({IOSet})
 *             values    SET SIZE(1..MAX) OF ATTRIBUTE.&amp;Type
 *                       ({IOSet}{ @type })
 *           }
 * 
 *           PKInfoAlgorithms ATTRIBUTE ::= {
 *             ... -- add any locally defined algorithms here -- }
 *           CRIAttributes ATTRIBUTE ::= {
 *             ... -- add any locally defined attributes here -- }
 * 
 *           END
 *                 </pre>
 * 
 */

public class PKCS10 extends CertificationRequest{


	/**
	 * For parsed requests this is an EngineSM2PublicKey or a JCA RSA key; verify and the SM3
	 * digest cast it to EngineSM2PublicKey whenever isSM3WithSM2 is set.
	 */
	public PublicKey publicKey;
	/**
	 * Set only on the non-SM2 paths; getRequestInfoDigest resets and reuses this one instance, and
	 * MessageDigest is not thread-safe, so one request must not be hashed from several threads at
	 * once.
	 */
	public MessageDigest messageDigest;
	/**
	 * Standard digest name, turned back into an OID and then a name when the JCA signature
	 * algorithm string is built.
	 */
	public String digestAlgName;

	/**
	 * Raw signature bytes kept alongside the inherited sigBits; getSignatureValue prefers this
	 * copy.
	 */
	public byte[] signature;

	/**
	 * Chooses the SM2/SM3 path in sign, verify and the digest methods.
	 */
	public boolean isSM3WithSM2;

	/**
	 * Parses a DER request; a top-level object that is not a sequence fails with
	 * ClassCastException.
	 */
	public static PKCS10 getInstance(byte[] bytes) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {

		PKCS10 p10cr = new PKCS10();
		ASN1Sequence seq = (ASN1Sequence) new ASN1InputStream(bytes).readObject();
		CertificationRequest cr10 = new CertificationRequest(seq);

		p10cr.reqInfo = cr10.getCertificationRequestInfo();
		p10cr.sigAlgId = cr10.getSignatureAlgorithm();
		p10cr.sigBits = cr10.getSignature();
		p10cr.signature = cr10.getSignature().getBytes();
		// The digest name is derived from the signature algorithm OID; it is not read separately.
		String sigAlg = SigUtil.getAlgorithmName(cr10.getSignatureAlgorithm().getObjectId());
		p10cr.digestAlgName = SigUtil.getDigAlgFromSigAlg(sigAlg);
		byte[] publicKeyData = cr10.getCertificationRequestInfo().getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
		DERObjectIdentifier algOID = cr10.getCertificationRequestInfo().getSubjectPublicKeyInfo().getAlgorithmId().getObjectId();

		KeyFactory keyFactory = null;
		String pkAlgName;
		if(algOID.equals(X9ObjectIdentifiers.id_ecPublicKey))
		{
			// EC key: the curve OID in the parameters names the algorithm
			DERObjectIdentifier curve_oid = (DERObjectIdentifier)cr10.getCertificationRequestInfo().getSubjectPublicKeyInfo().getAlgorithmId().getParameters().getDERObject();
			pkAlgName = KeyUtil.getAlgorithmName(curve_oid);
		}
		else
		{
			// Keys other than EC, such as RSA, are named directly by their algorithm OID.
			pkAlgName = KeyUtil.getAlgorithmName(algOID);
		}

		// For parsed requests the flag depends only on the key algorithm; the digest name is not
		// checked.
		p10cr.isSM3WithSM2 = pkAlgName.equals("SM2");
		if(pkAlgName.equals("SM2")){

			// The SM2 path leaves messageDigest null because SM3 digests are computed directly in
			// getRequestInfoDigest.
			p10cr.publicKey = EngineSM2PublicKey.parseEncode(publicKeyData);

		}
		else if (pkAlgName.equals("RSA")) {

			// RSA key data is the DER RSAPublicKey sequence of modulus and exponent, rebuilt here
			// into a JCA key.
			RSAPublicKeyStructure b = new RSAPublicKeyStructure(
					(ASN1Sequence) new ASN1InputStream(publicKeyData).readObject());
			keyFactory = KeyFactory.getInstance("RSA");
			p10cr.publicKey = keyFactory.generatePublic(new RSAPublicKeySpec(b.getModulus(), b.getPublicExponent()));
			p10cr.messageDigest = MessageDigest.getInstance(DigestUtil.getStandardDigestName(p10cr.digestAlgName));

		}
		else {
			// Any other key algorithm rejects the whole request.
			throw new InvalidParameterException("Unsupport Algorithm ObjectIdentifiers:" + pkAlgName);
		}


		return p10cr;
	}


	/**
	 * algName is parsed as an X.500 distinguished name string.
	 */
	public static PKCS10 getInstance(String algName, String digestAlgName, PublicKey publicKey) throws IOException {

		return getInstance(new X500Principal(algName), digestAlgName, publicKey);
	}

	public static PKCS10 getInstance(X500Principal name, String digestAlgName, PublicKey publicKey) throws IOException {
		// Converts through the DER encoding into the X509Name form the ASN.1 structures require.
		return getInstance(new X509Principal(name.getEncoded()), digestAlgName, publicKey);
	}


	public static PKCS10 getInstance(X509Name name, String digestName, PublicKey publicKey) throws IOException {

		// An empty set is still encoded as the [0] attributes field, just with no attributes.
		return getInstance(name, digestName, publicKey, new DERSet());

	}
	/*
	 * The attributes after the request information
	 *  [0] Attributes
	 */
	public static PKCS10 getInstance(X509Name name, String digestName, PublicKey publicKey, ASN1Set attribute) throws IOException {

		PKCS10 p10cr = new PKCS10();

		// The digest name is normalized first; every later lookup uses this normalized form.
		p10cr.digestAlgName = DigestUtil.getStandardDigestName(digestName);
		p10cr.publicKey = publicKey;



		/*
		 * SigAlgId
		 */
		p10cr.sigAlgId = new AlgorithmIdentifier(
				SigUtil.getCombineAlgorithmName(
						DigestUtil.getAlgorithmOID(p10cr.digestAlgName),
						KeyUtil.getAlgorithmOID(publicKey.getAlgorithm())),
				DERNull.INSTANCE);


		/*
		 * request information
		 */
		ASN1Sequence pubKeySeq = (ASN1Sequence) ASN1Object.fromByteArray(publicKey.getEncoded());
		// publicKey.getEncoded() must be a DER SubjectPublicKeyInfo, which is reused as is.
		p10cr.reqInfo = new CertificationRequestInfo(name,
				new SubjectPublicKeyInfo(pubKeySeq), attribute);



		// An SM3 digest with an SM2 key sets the flag and creates no MessageDigest; any other
		// digest needs a JCA MessageDigest, and an unknown name becomes IOException.
		if (DigestUtil.getAlgorithmName(DigestUtil.getAlgorithmOID(p10cr.digestAlgName)).equals("SM3")) {

			p10cr.isSM3WithSM2 = KeyUtil.getAlgorithmName(
					KeyUtil.getAlgorithmOID(publicKey.getAlgorithm()))
					.equals("SM2");

		} else {
			try {
				p10cr.messageDigest = MessageDigest.getInstance(p10cr.digestAlgName);
			} catch (NoSuchAlgorithmException e) {
				throw new IOException("digestAlgName Illegal Argument:" + p10cr.digestAlgName);
			}
		}


		return p10cr;
	}


	/**
	 * Signs a caller-supplied digest with SM2 alone, using the private scalar d; the result is
	 * re-encoded through EngineSM2Result before it is stored.
	 */
	public void sign(byte[] digest, PrivateKey privateKey) throws IOException
	{

		// privateKey must be an EngineSM2PrivateKey, or the cast throws ClassCastException.
		byte[] signature = SM2Utils.sign(((EngineSM2PrivateKey)privateKey).getD().toByteArray(),digest);
		EngineSM2Result result = EngineSM2Result.parse(signature);

		setSignature(result.getEncoded());
	}

	public void sign(PrivateKey privateKey) throws IOException{
		// The SM2 path hands the encoded request info itself, not a digest, to SM2Utils.sign; the
		// other path builds a JCA name from the digest name, WITH and the key algorithm.
		if (isSM3WithSM2) {
			byte[] signature = SM2Utils.sign(((EngineSM2PrivateKey)privateKey).getD().toByteArray(), getRequestInfoEncoded());
			EngineSM2Result result = EngineSM2Result.parse(signature);

			setSignature(result.getEncoded());

		} else {
			try {
				String sigAlgName = DigestUtil.getAlgorithmName(DigestUtil.getAlgorithmOID(digestAlgName)) + 
						"WITH" + publicKey.getAlgorithm();

				Signature dsa = Signature.getInstance(sigAlgName);
				dsa.initSign(privateKey);
				dsa.update(getRequestInfoEncoded());
				setSignature(dsa.sign());
			} catch (Exception e) {
				// Any JCA failure, including an unknown algorithm name or a mismatched key type,
				// becomes IOException.
				throw new IOException(e.getMessage() + " digestAlgName Illegal Argument:" + digestAlgName);
			}
		}
	}


	/**
	 * Checks the stored signature over the DER request info; only SM2 and RSA keys are handled,
	 * and any other key raises IOException.
	 */
	public boolean verify() throws IOException{

		if (isSM3WithSM2) {
			EngineSM2PublicKey key = ((EngineSM2PublicKey) publicKey);
			// The stored signature is parsed as an encoded SM2 result whose value is passed to
			// SM2Utils.
			EngineSM2Result r = EngineSM2Result.getInstance(signature);

			return SM2Utils.verifySign(key.getPublicKeyData(), getRequestInfoEncoded(),  r.getResultValue());
		}
		else if (publicKey.getAlgorithm().equals("RSA")) {

			try {
				String sigAlgName = DigestUtil.getAlgorithmName(DigestUtil.getAlgorithmOID(digestAlgName)) + 
						"WITH" + publicKey.getAlgorithm();

				Signature dsa = Signature.getInstance(sigAlgName);
				dsa.initVerify(publicKey);
				dsa.update(getRequestInfoEncoded());
				return dsa.verify(signature);
			} catch (Exception e) {
				throw new IOException(e.getMessage() + " digestAlgName Illegal Argument:" + digestAlgName);
			}
		}

		throw new IOException("sigAlgName Illegal Argument:" + publicKey.getAlgorithm());
	}



	/**
	 * For non-SM2 keys, wraps the digest in a DigestInfo with its algorithm OID, the form RSA
	 * PKCS#1 signing expects; for SM2, returns the bare SM3 digest.
	 */
	public byte[] getRequestInfoDigestEncoded() throws IOException {

		if(!isSM3WithSM2){

			AlgorithmIdentifier des = new AlgorithmIdentifier(
					DigestUtil.getAlgorithmOID(digestAlgName), 
					DERNull.INSTANCE);
			DigestInfo digestEnc = new DigestInfo(des, getRequestInfoDigest());

			return digestEnc.getEncoded();
		}
		else {

			return getRequestInfoDigest();
		}
	}

	public byte[] getRequestInfoDigest(){

		// default SM2 user id
		return getRequestInfoDigest("1234567812345678".getBytes());
	}

	public byte[] getRequestInfoDigest(byte[] userId){

		return getRequestInfoDigest(userId, getRequestInfoEncoded());
	}
	/**
	 * b is the data to hash; the overloads above pass the DER request info.
	 */
	public byte[] getRequestInfoDigest(byte[] userId, byte[] b){

		if(isSM3WithSM2) {


			EngineSM2PublicKey key = ((EngineSM2PublicKey) publicKey);
			SM2 sm2 = SM2.Instance ();
			// Decodes the stored public key bytes to a curve point, which sm2GetZ needs together
			// with the user id.
			ECPoint pubPoint = sm2.ecc_curve.decodePoint(key.getPublicKeyData());

			// SM3(Z || message), Z derived from the user id and public key
			SM3Digest sm3 = new SM3Digest();
			byte[] z = sm2.sm2GetZ(userId, pubPoint);
			sm3.update(z, 0, z.length);
			sm3.update(b, 0, b.length);
			// SM3 output is always 32 bytes.
			byte[] digest = new byte[32];
			sm3.doFinal(digest, 0);

			return digest;
		}
		else {

			// reset clears any state left from an earlier use of the shared digest.
			messageDigest.reset();
			messageDigest.update(b);
			return messageDigest.digest();
		}
	}

	public byte[] getRequestInfoEncoded(){

		// Re-encodes reqInfo in DER on every call, so a change made through setReqInfo shows up in
		// later digests and signatures.
		return reqInfo.toASN1Object().getDEREncoded();
	}


	/**
	 * @return Returns the reqInfo.
	 */
	public CertificationRequestInfo getReqInfo() {
		return reqInfo;
	}

	/**
	 * @param reqInfo
	 *             The reqInfo to set.
	 */
	public void setReqInfo(CertificationRequestInfo reqInfo) {
		this.reqInfo = reqInfo;
	}


	/**
	 * @return Returns the signature.
	 */
	public byte[] getSignatureValue() {

		// Falls back to the bit string contents when no raw copy is stored.
		if(signature != null)
			return signature;
		else             
			return sigBits.getBytes();
	}
	public void setSignature(byte[] signature){
		this.signature = signature;
		// Keeps sigBits in step with the raw bytes so the inherited encoding carries the new
		// signature.
		sigBits = new DERBitString(signature);

	}
	/**
	 * @return publicKey .
	 */
	public PublicKey getPublicKey() {
		return publicKey;
	}
	public void setPublicKey(PublicKey publicKey) {
		// Only the field changes: reqInfo, isSM3WithSM2 and messageDigest are left as they were,
		// so the encoded request still holds the old key.
		this.publicKey = publicKey;
	}
	public AlgorithmIdentifier getSigAlgId() {
		return sigAlgId;
	}
}
