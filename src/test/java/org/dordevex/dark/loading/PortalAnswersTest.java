/*
 * Checks how the app reads the portal's answers: AesDecryptor on text encrypted here in the same
 * form, whether ApiClient instances share Volley worker threads, and the parsers for categories,
 * channels and guide programmes. The parser tests feed partly broken input and check that the rows
 * before the fault are kept.
 */
package org.dordevex.dark.loading;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.android.volley.NetworkDispatcher;
import com.android.volley.VolleyError;

import org.dordevex.dark.AesDecryptor;
import org.dordevex.dark.ApiClient;
import org.dordevex.dark.AppTestBase;
import org.dordevex.dark.ResponseCallback;
import org.dordevex.dark.database.Category;
import org.dordevex.dark.database.Channel;
import org.dordevex.dark.database.EpgProgramme;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The portal's answers as the app reads them: the encryption, then the category, channel and guide parsers. */
@RunWith(RobolectricTestRunner.class)
public class PortalAnswersTest extends AppTestBase {

    /**
     * Builds an answer in the form AesDecryptor reads: Base64 ciphertext, a colon, then the Base64
     * IV. The key string's UTF-8 bytes are the AES key, so the key must be 16, 24 or 32 bytes
     * long.
     */
    private static String encrypt(String key, String text) throws Exception {
        // A fixed 16-byte IV, the block size CBC needs, so the output is the same on every run.
        byte[] iv = "0123456789abcdef".getBytes(UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"), new IvParameterSpec(iv));
        Base64.Encoder b64 = Base64.getEncoder();
        return b64.encodeToString(cipher.doFinal(text.getBytes(UTF_8))) + ":" + b64.encodeToString(iv);
    }

    @Test
    public void answersAreCipherTextColonIvUnderTheCredentialKeyAndAnythingElseIsNull() throws Exception {
        String key = "demodemo1234demo";
        String answer = encrypt(key, "{\"user_info\":{\"status\":\"Active\"}}");
        assertEquals("{\"user_info\":{\"status\":\"Active\"}}", AesDecryptor.decrypt(key, answer));
        // A key that differs only in its last character gives null, not garbled text or an
        // exception.
        assertNull(AesDecryptor.decrypt("demodemo1234dem0", answer));
        // Ciphertext with no ":iv" part gives null, and so does plain text.
        assertNull(AesDecryptor.decrypt(key, answer.split(":")[0]));
        assertNull(AesDecryptor.decrypt(key, "Not found"));
    }

    /** Asks the portal three times and returns the number of Volley network threads then running. */
    private static long threadsAfterThreeRequests() {
        // An array lets the anonymous callback count, because a plain local variable would have to
        // be effectively final.
        int[] answers = {0};
        for (int i = 0; i < 3; i++)
            new ApiClient(RuntimeEnvironment.getApplication()).request("player_api.php?", new ResponseCallback() {
                public void onStart() { }
                public void onError(VolleyError error) { }
                public void onResponse(String response) { answers[0]++; }
            });
        waitFor(() -> answers[0] == 3);
        // Counts the live threads that are Volley NetworkDispatcher instances.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void requestsShareTheirWorkerThreads() {
        loggedIn();
        // Equal counts show that three more requests through new clients start no new dispatcher
        // threads.
        assertEquals(threadsAfterThreeRequests(), threadsAfterThreeRequests());
    }

    @Test
    public void listParsersKeepTheRowsBeforeAFaultAndChannelsWithoutGuideIdGetNull() {
        // "broken" is not an object, so parsing stops there and keeps only the Films row; the
        // string id "4" becomes the int 4.
        List<Category> categories = new Category().parseCategories("[{\"category_id\":\"4\",\"category_name\":\"Films\",\"parent_id\":0},\"broken\"]");
        assertEquals(1, categories.size());
        assertEquals(4, categories.get(0).getCategoryId());
        // An object instead of an array gives an empty list.
        assertEquals(0, new Category().parseCategories("{\"user_info\":{\"auth\":0}}").size());

        // The trailing 7 is not an object and is dropped; a JSON null guide id becomes Java null.
        List<Channel> channels = new Channel().parseChannels("[{\"num\":5,\"name\":\"A\",\"stream_id\":9,\"category_id\":\"2\",\"epg_channel_id\":null},"
                + "{\"num\":6,\"name\":\"B\",\"stream_id\":10,\"category_id\":\"2\",\"epg_channel_id\":\"b.tv\"},7]");
        assertEquals(2, channels.size());
        assertNull(channels.get(0).getEpgChannelId());
        assertEquals("b.tv", channels.get(1).getEpgChannelId());
        assertEquals(2, channels.get(1).getCategoryId());
        assertEquals(6, channels.get(1).getNumber());
    }

    @Test
    public void guideTimesKeepTheirZoneAndABrokenDocumentKeepsTheProgrammesBeforeIt() {
        List<EpgProgramme> programmes = new EpgProgramme().getProgrammes("<tv>"
                + "<programme start=\"20240301120000 +0200\" stop=\"20240301133000 +0200\" channel=\"a.tv\"><title>Noon</title><desc>Talk</desc></programme>"
                + "<programme start=\"20240301133000 +0000\" stop=\"20240301140000 +0000\" channel=\"a.tv\"><title>Late</title></programme>"
                + "<programme start=\"soon\"");
        assertEquals(2, programmes.size());
        EpgProgramme noon = programmes.get(0);
        // The +0200 offset is subtracted, so 12:00 local is stored as 10:00 UTC, and the 13:30
        // stop gives 90 minutes.
        assertEquals(1709287200000L, noon.getStart()); // 10:00 UTC
        assertEquals(90 * 60000L, noon.getStop() - noon.getStart());
        assertEquals("a.tv", noon.getChannelId());
        assertEquals("Noon", noon.getTitle());
        assertEquals("Talk", noon.getDescription());
        // 13:30 at +0000 is 12 600 000 ms, three and a half hours, after 10:00 UTC.
        assertEquals(1709299800000L, programmes.get(1).getStart());
        // The unfinished third programme is dropped, and a programme with no desc gets null.
        assertNull(programmes.get(1).getDescription());
    }
}
