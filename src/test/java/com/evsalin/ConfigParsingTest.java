/*
 * Checks how SiteConfig decodes one site's JSON and how SiteListParser builds the site list,
 * running under Robolectric. siteJson builds a site object that the first test reads whole and the
 * second reads with one key removed. The third test reads stubs/config.json from the working
 * directory and parses it with and without its "icons" object.
 */
package com.evsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigParsingTest {

    private static String base64(String text) throws Exception {
        return Base64.getEncoder().encodeToString(text.getBytes("UTF-8"));
    }

    private static JSONObject siteJson() throws Exception {
        JSONObject site = new JSONObject();
        // These ten keys hold Base64 text that SiteConfig is expected to decode, while the keys
        // added below are plain, except oVideo and html_replace. oVideo packs three lines joined
        // by "@Q@Q", with the fields of each line split by "@@".
        for (String key : new String[] {"tVideoFor", "tVideo", "reload_script", "web_view_load_error_msg", "allow_hosts",
                "allow_external_link", "desktop_user_agent_frames", "d_access_4", "block", "allow_blocked"}) {
            site.put(key, base64("value of " + key));
        }
        return site.put("useragents_mobile", "mobile").put("useragents_desktop", "desktop")
                .put("use_desktop_user_agent", "1").put("iframes_inject", "frames").put("d_access_3", "x")
                .put("oVideo", base64("k1@@p1@@r1@@2@@s1@@t1@@e1@@7@@1@Q@Qk2@@p2@@r2@@x@@s2@@t2@@e2@@y@Q@Qshort@@line"))
                .put("html_replace", new JSONArray().put(new JSONObject()
                        .put("url_regex", base64(".*news.*")).put("what", base64("<ad>")).put("with", base64(""))));
    }

    @Test
    public void siteConfigDecodesItsFieldsAndReadsItsRules() throws Exception {
        SiteConfig config = new SiteConfig(siteJson());

        assertEquals("value of tVideo", config.tVideoUrl);
        assertEquals("value of block", config.blockList);
        assertEquals("value of allow_blocked", config.allowBlocked);
        assertEquals("mobile", config.mobileUserAgents);
        assertEquals("x", config.access3);
        assertTrue(config.useDesktopUserAgent);

        HtmlReplaceRule rule = config.htmlReplacements.get(0);
        assertEquals(".*news.*", rule.urlRegex);
        assertEquals("<ad>", rule.searchText);
        assertEquals("", rule.replaceText);

        // The third line, "short@@line", has only two fields, so only two records are expected.
        List<RuleRecord> records = config.rules.records;
        assertEquals(2, records.size());
        RuleRecord first = records.get(0);
        assertEquals("k1 p1 r1 2 s1 t1 e1 7 true", first.key + " " + first.pattern + " " + first.replacement + " "
                + first.type + " " + first.source + " " + first.target + " " + first.extra + " " + first.priority
                + " " + first.enabled);
        // The second line has "x" and "y" where type and priority go and no ninth field, so both
        // numbers are expected as 0 and enabled as false.
        RuleRecord second = records.get(1);
        assertEquals(0, second.type);
        assertEquals(0, second.priority);
        assertFalse(second.enabled);
    }

    @Test
    public void aMissingKeyLeavesTheLaterFieldsUnset() throws Exception {
        JSONObject site = siteJson();
        site.remove("block");

        SiteConfig config = new SiteConfig(site);

        // With "block" gone, d_access_4, which comes before it, is expected to keep its Base64
        // form, and the fields after it are expected to stay null or empty.
        assertEquals(base64("value of d_access_4"), config.access4);
        assertNull(config.allowBlocked);
        assertTrue(config.htmlReplacements.isEmpty());
        assertNull(config.rules);
    }

    @Test
    public void siteListTakesIconsByIdAndListsSitesWithoutThem() throws Exception {
        // The path is relative to the working directory the tests run in.
        JSONObject sample = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/config.json")), "UTF-8"));

        List<SiteData> sites = new SiteListParser(sample.toString()).sites;
        assertEquals(3, sites.size());
        assertEquals(2, sites.get(1).id);
        // The icon is matched to the site through its id, 2, as the key in the "icons" object.
        assertEquals(sample.getJSONObject("icons").getString("2"), sites.get(1).icon);

        // Without an "icons" object, every site is still listed, and the expected icon is null.
        sample.remove("icons");
        sites = new SiteListParser(sample.toString()).sites;
        assertEquals(3, sites.size());
        assertNull(sites.get(1).icon);
    }
}
