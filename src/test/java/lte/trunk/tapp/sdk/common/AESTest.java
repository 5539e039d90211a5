/*
 * Exercises the AES helpers through the key source that AESNew.setAESImpl installs. With the test
 * keys, encryptRandom returns a map whose ENCRYPTTEXT differs from the plain text, and
 * decryptRandom turns it back when given the same map's IV and key flag. With no key source
 * installed, AES.encrypt returns null. tearDown clears the source after every test, so the second
 * test sees none whatever order the tests run in.
 */
package lte.trunk.tapp.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESTest
{
    /** A key for this test only, handed in through the code's own setAESImpl. */
    private static final IAES TEST_KEYS = new IAES()
    {
        // Reports the native key library as present, so the helpers go on to use the keys returned
        // below.
        public boolean hasNativeLib()
        {
            return true;
        }

        public String getAESKey()
        {
            return "000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F";
        }

        public String get128AESKey()
        {
            return "000102030405060708090A0B0C0D0E0F";
        }

        public String getALGORITHMPARA()
        {
            return "0123456789abcdef";
        }
    };

    @After
    public void tearDown()
    {
        AESNew.setAESImpl(null);
    }

    @Test
    public void randomKeyEncryptionRoundTrips() throws Exception
    {
        AESNew.setAESImpl(TEST_KEYS);
        Map<String, String> enc = AESNew.encryptRandom("secret-pwd");
        assertNotEquals("secret-pwd", enc.get(AESNew.ENCRYPTTEXT));
        // All three values passed here come out of the map from encryptRandom; none is supplied by
        // the test.
        assertEquals("secret-pwd", AESNew.decryptRandom(enc.get(AESNew.ENCRYPTTEXT), enc.get(AESNew.IV),
                enc.get(AESNew.ENCRYPTTKEYFLAG)));
    }

    @Test
    public void withoutTheKeyLibraryNothingIsEncrypted() throws Exception
    {
        assertNull(AES.encrypt("user1"));
    }
}
