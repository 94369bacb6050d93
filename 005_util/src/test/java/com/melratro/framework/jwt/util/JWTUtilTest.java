/*
 * JUnit tests of JWTUtil round trips. A generated token reads back its subject, issuer and named
 * claims, and an absent claim comes back as empty text. The app claim comes back for the licensed
 * issuer and as empty text otherwise. A foreign RSA signature must fail with SignatureException,
 * and an expired token signed with the keystore key must fail with some other exception.
 */
package com.melratro.framework.jwt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import io.jsonwebtoken.SignatureException;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Date;

import org.junit.Test;

public class JWTUtilTest {

    private static JWTPayload payload(String issuer) {
        JWTPayload payload = new JWTPayload("joao");
        payload.setIssuer(issuer);
        payload.setNomeApp("app");
        payload.setXTotvsApp("claim-app");
        return payload;
    }

    @Test
    public void issuedTokenReadsBackWithSubjectIssuerAndClaims() throws Exception {
        String token = JWTUtil.generateToken(payload("portal"));
        assertEquals("joao", JWTUtil.getSubject(token));
        assertEquals("portal", JWTUtil.getIssuer(token));
        assertEquals("app", JWTUtil.getClaimValue(JWTUtil.NOME_APP, token));
        assertEquals("", JWTUtil.getClaimValue("absent", token));
    }

    @Test
    public void appClaimOnlyForLicensedIssuers() throws Exception {
        String licensed = JWTUtil.generateToken(payload("melratro"));
        assertEquals("claim-app", JWTUtil.getXTotvsApp(licensed));
        assertEquals("", JWTUtil.getXTotvsApp(JWTUtil.generateToken(payload("portal"))));
        assertEquals("", JWTUtil.getXTotvsApp(null));
        // A payload with the licensed issuer but no app claim set yields null, unlike the empty
        // text returned for another issuer or a null token.
        assertNull(JWTUtil.getXTotvsApp(JWTUtil.generateToken(new JWTPayload("melratro-user") {
            {
                setIssuer("melratro");
            }
        })));
        try {
            // getSubject with the extra true flag rejects this token with the message asserted
            // below.
            JWTUtil.getSubject(licensed, true);
            fail();
        } catch (Exception e) {
            assertEquals("Token JWT invalido!", e.getMessage());
        }
    }

    @Test
    public void foreignSignatureAndExpiredTokenAreRefused() throws Exception {
        String foreign = Jwts.builder().setSubject("joao")
                .signWith(SignatureAlgorithm.RS256, KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate())
                .compact();
        KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
        // The keystore is read from the directory named by a system property. If that property is
        // unset, File resolves the file name alone against the working directory.
        try (FileInputStream in = new FileInputStream(new File(System.getProperty("melratro.framework.properties.dir"), "totvskey.jks"))) {
            keystore.load(in, "changeit".toCharArray());
        }
        // Signed with the right key but expired 60 seconds ago, so the failure must come from the
        // expiry check rather than the signature.
        String expired = Jwts.builder().setSubject("joao").setExpiration(new Date(System.currentTimeMillis() - 60000))
                .signWith(SignatureAlgorithm.RS256, (PrivateKey) keystore.getKey("jwtMelratro", "changeit".toCharArray()))
                .compact();
        for (String token : new String[] {foreign, expired}) {
            try {
                JWTUtil.getSubject(token);
                fail();
            } catch (Exception e) {
                // == compares references, which works because the loop variable is the very string
                // held in foreign. Only that token must raise SignatureException.
                assertEquals(token == foreign, e instanceof SignatureException);
            }
        }
    }
}
