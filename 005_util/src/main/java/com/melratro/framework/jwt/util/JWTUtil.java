/*
 * Builds signed tokens from a JWTPayload and reads claims back out of incoming tokens. Signing and
 * the fallback check both use one key pair that is loaded from the keystore file in the settings
 * folder the first time it is needed and kept in a static field. To read a token, getClaims first
 * takes the iss claim from the payload without checking it and uses it to choose a key. For the
 * ISSUER_MINGLE issuer the key is an RSA key fetched over HTTP and kept in a cache. For any other
 * issuer the key is a certificate in the JVM trust store, or the keystore key if no alias is set.
 * getSubject and getXTotvsApp work from the claims that come back.
 */
package com.melratro.framework.jwt.util;

import com.melratro.framework.dcl.util.PropertyUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.SignatureException;
import io.jsonwebtoken.impl.Base64Codec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * Issues RS256 tokens signed with the key pair in the keystore that the settings name and reads
 * them back. The verifying key is chosen by the issuer the token names.
 */
public class JWTUtil {

	private static transient Logger log = Logger.getLogger(JWTUtil.class);

	/**
	 * Claim names that generateToken writes; getIssuer and getXTotvsApp read them back.
	 */
	public static final String ISSUER = "issuer";
	public static final String NOME_APP = "nome-app";
	public static final String X_TOTVS_APP = "x-totvs-app";

	private static final String ALIAS_JWT_MELRATRO = "jwtMelratro";
	private static final String ALIAS_JOSSO_JWT_CERT = "josso.jwt.cert.alias";
	private static final String ALIAS_JWT_WSO2 = "jwtWSO2";
	private static final String ISS = "iss";
	private static final String ISSUER_MELRATRO = "melratro";
	private static final String ISSUER_MINGLE = "mingle/totvs";
	private static final String ISSUER_TOTVSI = "wso2.org/totvs";
	private static final String MINGLE_URL_CERT = "mingle.url.cert";
	private static final String JWT_KEYSTORE_FILE = "jwt.keystore.file";
	private static final String JWT_KEYSTORE_PASSWORD = "jwt.keystore.password";
	/**
	 * Claim read as the subject when a token has no sub claim.
	 */
	private static final String WSO2_SUBSCRIBER = "http://wso2.org/claims/subscriber";

	/**
	 * Set once by getJKSKeyPair and not cleared after that.
	 */
	private static KeyPair jksKeyPair = null;
	/**
	 * Set by loadMinglePem and kept until a signature check fails.
	 */
	private static RSAPublicKey keyMingle = null;

	/**
	 * Issued-at is the current time and expiry is one hour later, so a token issued at 10:15
	 * expires at 11:15.
	 */
	public static String generateToken(JWTPayload jp) {
		final Claims claims = Jwts.claims();
		claims.setSubject(jp.getSubject());
		claims.setIssuedAt(Calendar.getInstance().getTime());

		Calendar calToday = Calendar.getInstance();
		calToday.add(Calendar.HOUR, 1);
		claims.setExpiration(calToday.getTime());
		claims.put(ISSUER, jp.getIssuer());
		claims.put(NOME_APP, jp.getNomeApp());
		claims.put(X_TOTVS_APP, jp.getXTotvsApp());

		return Jwts.builder()
				.setClaims(claims)
				.signWith(SignatureAlgorithm.RS256, getPrivateKey())
				.compact();
	}

	/**
	 * The issuer is read before any signature check and is used only to choose the key;
	 * parseClaimsJws then checks the signature and expiry and throws if either fails.
	 */
	private static Claims getClaims(String token) throws Exception{
		final String issuer = getClaimValue(ISS, token);
		Claims body;

		if (issuer != null && issuer.equalsIgnoreCase(ISSUER_MINGLE)) {
			try {
				body = Jwts.parser().setSigningKey(getKeyMingle(Boolean.FALSE)).parseClaimsJws(token).getBody();
			}catch (SignatureException ex){
				// the cached key may be outdated, reload it and try again
				body = Jwts.parser().setSigningKey(getKeyMingle(Boolean.TRUE)).parseClaimsJws(token).getBody();
			}
		}else{
			// When this is null or empty, getCacertPublicKey looks up ALIAS_JWT_WSO2 instead.
			String propAlias = PropertyUtil.getInstance().getProperty(ALIAS_JOSSO_JWT_CERT, 8, null);

			try{
				PublicKey cacertPublicKey = getCacertPublicKey(propAlias);
				// No alias is set and the trust store has no ALIAS_JWT_WSO2 certificate, so the
				// keystore's own public key is used.
				if (cacertPublicKey == null && (propAlias == null || propAlias.isEmpty())) {
					body = Jwts.parser().setSigningKey(getJKSPublicKey()).parseClaimsJws(token).getBody();

				} else if (cacertPublicKey != null || (propAlias == null || propAlias.isEmpty())){
					body = Jwts.parser().setSigningKey(cacertPublicKey).parseClaimsJws(token).getBody();

				} else
					return null;

			} catch(Exception e){

				// A signature mismatch or a NullPointerException falls back to the keystore key
				// only when no alias is set; when an alias is set the result is null. Any other
				// exception, including a trust-store read error, is passed on to the caller.
				if (e instanceof SignatureException || e instanceof NullPointerException){
					if (propAlias != null && !propAlias.isEmpty())
						return null;

					body = Jwts.parser().setSigningKey(getJKSPublicKey()).parseClaimsJws(token).getBody();

				}else throw e;

			}
		}

		return body;
	}

	public static String getSubject(String token) throws Exception{
		return getSubject(token, Boolean.FALSE);
	}

	/**
	 * With auth true, a token whose unchecked issuer is one of the three known issuers is rejected
	 * before its signature is checked.
	 */
	public static String getSubject(String token, Boolean auth) throws Exception{
		if (auth && hasIssuerLicense(token))
			throw new Exception ("Token JWT invalido!");

		Claims body = getClaims(token);

		String subject = body.getSubject();

		if (subject == null) subject = (String) body.get(WSO2_SUBSCRIBER);

		return subject;
	}

	/**
	 * Prefers the custom ISSUER claim and falls back to iss; neither value is checked against the
	 * signature.
	 */
	public static String getIssuer(String token) throws Exception{
		String issuer = getClaimValue(ISSUER, token);

		if (issuer == null || issuer.length() == 0)
			issuer = getClaimValue(ISS, token);

		return issuer;
	}

	/**
	 * Returns an empty string for a null token, for an issuer outside the three known ones, or on
	 * any failure, which is only logged. Otherwise it returns the checked X_TOTVS_APP claim, which
	 * is null when that claim is absent.
	 */
	public static String getXTotvsApp(String token) {

		String xTotvsApp = "";

		if (token != null){

			try {

				if (hasIssuerLicense(token)) {
					Claims body = getClaims(token);

					xTotvsApp = (String) body.get(X_TOTVS_APP);
				}

			} catch (Exception e) {
				log.error("Ocorreu um erro ao efetuar a conversao do token JWT!");
			}
		}

		return xTotvsApp;

	}

	private static PublicKey getJKSPublicKey() throws Exception {

		if (jksKeyPair == null)
			getJKSKeyPair();

		return jksKeyPair.getPublic();
	}

	/**
	 * Reads jssecacerts, or cacerts when jssecacerts does not exist, from java.home/lib/security
	 * on every call without caching; returns null when the chosen alias has no certificate.
	 */
	private static PublicKey getCacertPublicKey(String propAlias) throws Exception {

		char SEP = File.separatorChar;
		File dir = new File(System.getProperty("java.home") + SEP + "lib" + SEP + "security");
		File file = new File(dir, "jssecacerts");
		if (!file.exists())
			file = new File(dir, "cacerts");
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(file)) {
			ks.load(in, "changeit".toCharArray());
		}

		PublicKey publicKey;

		if (propAlias != null && !propAlias.isEmpty()) {
			Certificate certificate = ks.getCertificate(propAlias);
			if (certificate == null)
				return null;
			publicKey = certificate.getPublicKey();
		} else {
			Certificate certificate = ks.getCertificate(ALIAS_JWT_WSO2);
			if (certificate == null)
				return null;
			publicKey = certificate.getPublicKey();
		}

		return publicKey;
	}

	/**
	 * Exceptions during loading are printed and swallowed, so the result is null when the keystore
	 * file, alias or key cannot be read.
	 */
	private static RSAPrivateKey getPrivateKey() {

		RSAPrivateKey privKey = null;

		try {

			if (jksKeyPair == null)
				getJKSKeyPair();
			privKey = (RSAPrivateKey) jksKeyPair.getPrivate();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return privKey;

	}

	private static void getJKSKeyPair() throws Exception {
		// The keystore file lies in the settings folder; a missing file throws.
		PropertyUtil properties = PropertyUtil.getInstance();
		char[] password = properties.getProperty(JWT_KEYSTORE_PASSWORD, "").toCharArray();
		KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream file = new FileInputStream(new File(properties.getFrwkConfDir(), properties.getProperty(JWT_KEYSTORE_FILE, "")))) {
			keystore.load(file, password);
		}

		// Both keys come from the ALIAS_JWT_MELRATRO entry; if it has no certificate, getPublicKey
		// is called on null and throws.
		RSAPrivateKey privateKey = (RSAPrivateKey) keystore.getKey(ALIAS_JWT_MELRATRO, password);
		PublicKey publicKey = keystore.getCertificate(ALIAS_JWT_MELRATRO).getPublicKey();

		// Set only after both keys have loaded, so a failed load leaves the field null and the
		// next call tries again.
		jksKeyPair = new KeyPair(publicKey, privateKey);
	}

	/**
	 * Decodes the middle dot-separated part as base64url JSON without checking the signature; for
	 * the payload {"iss":"x"}, the key iss gives "x" and the key sub gives "". A null or empty
	 * token also gives "".
	 */
	public static String getClaimValue(String key, String tokenJWT) {

		String value = "";

		if (tokenJWT != null && tokenJWT.length() > 0) {

			// A token with no dot makes token[1] throw ArrayIndexOutOfBoundsException.
			String[] token = tokenJWT.split("\\.");
			byte[] b = Base64Codec.BASE64URL.decode(token[1]);
			String payload = new String(b, Charset.forName("UTF-8"));

			Gson gson = new Gson();
			
			JsonObject j = gson.fromJson(payload, JsonObject.class);
			
			try{
				// An absent key makes j.get return null, and the NullPointerException that follows
				// becomes an empty string.
				value = j.get(key).getAsString();
			}catch(NullPointerException e){
				value = "";
			}
		}

		return value;
	}

	/**
	 * reload true forces a new fetch; a failed fetch is printed and the earlier key, or null, is
	 * returned.
	 */
	private static RSAPublicKey getKeyMingle(Boolean reload){
		try {
			if (keyMingle == null || reload)
				loadMinglePem();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return keyMingle;
	}

	/**
	 * GETs the JSON at the MINGLE_URL_CERT setting and reads its pem field as base64url X.509
	 * public-key bytes with no PEM header lines.
	 */
	private static void loadMinglePem() throws Exception{
		String urlCertificate = PropertyUtil.getInstance().getProperty(MINGLE_URL_CERT, "");
		URL url = new URL(urlCertificate);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod("GET");

		String inputLine = ""; StringBuffer response = new StringBuffer();
		try (BufferedReader in = new BufferedReader(
				new InputStreamReader(con.getInputStream()))) {
			// readLine drops line breaks, so the whole body is joined into one string before it is
			// parsed as JSON.
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
		} finally {
			con.disconnect();
		}

		Gson gson = new Gson();
		JsonObject j = gson.fromJson(response.toString(), JsonObject.class);

		String minglePem = j.get("pem").getAsString();

		byte[] decoded = Base64Codec.BASE64URL.decode(minglePem);
		X509EncodedKeySpec spec = new X509EncodedKeySpec(decoded);
		KeyFactory kf = KeyFactory.getInstance("RSA");
		// Replaced only after a successful parse, so a failed reload keeps the older key.
		keyMingle = (RSAPublicKey) kf.generatePublic(spec);
	}

	/**
	 * Compares, ignoring case, the issuer from getIssuer, so the custom claim wins over iss.
	 */
	private static Boolean hasIssuerLicense(String token) throws Exception{
		String issuer = getIssuer(token);

		if (issuer != null &&
				( issuer.equalsIgnoreCase(ISSUER_MELRATRO) ||
				issuer.equalsIgnoreCase(ISSUER_MINGLE) ||
				issuer.equalsIgnoreCase(ISSUER_TOTVSI)) )

			return Boolean.TRUE;

		return Boolean.FALSE;
	}


	/**
	 * Signs a token that has only a subject, then prints getXTotvsApp, which gives an empty line
	 * because the token names none of the three known issuers.
	 */
	public static void main(String[] args) throws Exception {

		JWTPayload jp = new JWTPayload("super");

		final String tokenJWT = JWTUtil.generateToken(jp);

		System.out.println(tokenJWT);

		System.out.println(JWTUtil.getXTotvsApp(tokenJWT));

	}

}
