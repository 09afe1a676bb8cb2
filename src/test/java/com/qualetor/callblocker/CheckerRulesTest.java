/*
 * Calls CallBlockChecker.checkNumber with the country set to US and two block-list entries, then
 * turns each AppPrefs switch on in turn to see which numbers become blocked. blocks() waits for
 * the callback, so every assertion sees the checker's answer.
 */
package com.qualetor.callblocker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualetor.callblocker.bean.BlockCall;
import com.qualetor.callblocker.bean.SearchContacts;
import com.qualetor.callblocker.utils.AppPrefs;
import com.qualetor.callblocker.utils.CountryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import callcheck.CallBlockChecker;
import db.AppDatabase;
import db.ContactSearchStore;

/**
 * The rules CallBlockChecker decides by: each switch, exact and prefix entries, international
 * numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckerRulesTest {

    @Before
    public void setUp() {
        TestSupport.grantPhonePermissions();
        FakePhone.install();
        // With the US saved, the test expects the national form 5550100020 to match the stored
        // +15550100020.
        CountryUtils.saveCountry(CountryUtils.getCountries().stream().filter(c -> "US".equals(c.getIso())).findFirst().get());
        entry("+15550100020", 10001);
        entry("0900", 10002);
    }

    private static void entry(String number, int type) {
        BlockCall call = new BlockCall();
        call.setNumber(number);
        call.setType(type);
        AppDatabase.get().insert(AppDatabase.BLOCK_LIST, null, AppDatabase.values(call));
    }

    /**
     * answer[0] holds the verdict and answer[1] turns true once the callback has run. waitFor
     * polls that flag because the answer may arrive on another thread.
     */
    private static boolean blocks(String number) {
        boolean[] answer = new boolean[2];
        CallBlockChecker.checkNumber(number, (block, isContact) -> {
            answer[0] = block;
            answer[1] = true;
        });
        TestSupport.waitFor(() -> answer[1]);
        return answer[0];
    }

    @Test
    public void listedNumbersAndPrefixesAreBlockedWhileTheMasterSwitchIsOn() {
        assertTrue(blocks("5550100020"));
        assertTrue(blocks("0900123456"));
        // A number one digit off the exact entry is not blocked.
        assertFalse(blocks("+15550100021"));
        AppPrefs.setOpenAllBlockSwitch(false);
        assertFalse(blocks("5550100020"));
    }

    @Test
    public void eachRuleSwitchBlocksItsKindOfCall() {
        SearchContacts spam = new SearchContacts();
        spam.setOld_tel_number("+15550100030");
        spam.setType_label("Scam");
        spam.setReport_count("12");
        ContactSearchStore.getInstance().insert(spam);
        FakePhone.addContact("Alice", "+15550100031");

        // Switches turned on here stay on for the rest of the test, so each later check runs with
        // the earlier ones enabled.
        assertFalse(blocks("+15550100030"));
        AppPrefs.setOpenSpammersBlockSwitch(true);
        assertTrue(blocks("+15550100030"));

        // The empty number is blocked only after the hide switch is on.
        assertFalse(blocks(""));
        AppPrefs.setOpenHideBlockSwitch(true);
        assertTrue(blocks(""));

        assertFalse(blocks("+442071234567"));
        AppPrefs.setOpenInternationalBlockSwitch(true);
        assertTrue(blocks("+442071234567"));
        // A US number stays allowed under the international switch.
        assertFalse(blocks("+15550100099"));

        AppPrefs.setOpenUnContactsBlockSwitch(true);
        assertTrue(blocks("+15550100099"));
        // Alice's number, added to the fake contacts above, passes the unknown-contacts switch.
        assertFalse(blocks("+15550100031"));
    }
}
