/*
 * Tests the settings screen against a local lookup server that works on a temporary copy of the
 * numbers file. Each test starts the server in setUp, points callblocker.server at it and grants
 * the permission checklist. tearDown stops the server, clears the property and signs out of
 * FirebaseAuth, so no signed-in user carries into the next test. One test checks that the
 * outgoing-call popup switch is stored and shown again. The rest go through sign-in:
 * signInAndOpenCorrection signs OWNER in while the sign-in result is pending, then opens the
 * correction form.
 */
package com.qualetor.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.qualetor.callblocker.activity.ManageDataActivity;
import com.qualetor.callblocker.activity.SettingActivity;
import com.qualetor.callblocker.utils.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import lookupserver.LookupServer;

/** Jobs 15 and 16: the settings switches, and correcting one's data behind sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The number signed in as; the correction form should carry it, and the saved line in the
     * server's file should start with it.
     */
    private static final String OWNER = "+15550100041";
    private LookupServer server;
    /**
     * Kept so tests can read back what the server wrote after a save.
     */
    private Path data;

    @Before
    public void setUp() throws Exception {
        data = Files.createTempFile("numbers", ".txt");
        Files.copy(Path.of("stubs/server/numbers.txt"), data, StandardCopyOption.REPLACE_EXISTING);
        server = new LookupServer(data);
        System.setProperty("callblocker.server", "http://127.0.0.1:" + server.start(0));
        TestSupport.grantEverything();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("callblocker.server");
        // Every test except the popup test signs a user in, so sign-out here keeps the auth state
        // from leaking into other tests.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void popupSwitchIsStoredAndShownAgain() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Clicking the row flips the op_two switch; it starts on, so the stored value becomes
        // false.
        settings.findViewById(R.id.op_two_row).performClick();
        assertFalse(AppPrefs.getShowDialogForOutgoing());
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.op_two_switch)).isChecked());
        // A fresh screen must read the stored value back, and the op_one switch must stay on.
        assertTrue(((SwitchCompat) again.findViewById(R.id.op_one_switch)).isChecked());
    }

    private ManageDataActivity signInAndOpenCorrection() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rectify_row).performClick();
        Intent signIn = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The user is signed in before the result is delivered, since the settings screen is
        // expected to put that user's number in the form's phone_number extra.
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser(OWNER));
        shadowOf(settings).receiveResult(signIn, Activity.RESULT_OK, null);
        Intent correction = shadowOf(settings).getNextStartedActivity();
        assertEquals(OWNER, correction.getStringExtra("phone_number"));
        return Robolectric.buildActivity(ManageDataActivity.class, correction).setup().get();
    }

    @Test
    public void aCancelledDeleteSignInLeavesTheRectifyRowOpeningTheForm() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The delete row also asks for sign-in first; cancelling must leave no pending delete
        // behind.
        settings.findViewById(R.id.delete_phone_row).performClick();
        Intent signIn = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        settings.findViewById(R.id.rectify_row).performClick();
        signIn = shadowOf(settings).getNextStartedActivityForResult().intent;
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser(OWNER));
        shadowOf(settings).receiveResult(signIn, Activity.RESULT_OK, null);
        Intent next = shadowOf(settings).getNextStartedActivity();
        // The rectify sign-in must still open the correction form, not act on the cancelled
        // delete; null is compared rather than dereferenced, so a missing start fails the
        // assertion.
        assertEquals(new ComponentName(settings, ManageDataActivity.class), next == null ? null : next.getComponent());
    }

    @Test
    public void correctionReachesTheServerAndTurnsTheFormReadOnly() throws Exception {
        ManageDataActivity form = signInAndOpenCorrection();
        // The photo chooser needs storage access, which is not part of grantEverything.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.manage_number_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wallet_layout).performClick();
        // Choosing wallet_layout in the dialog should open the gallery for a result.
        Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        assertEquals("image/*", gallery.getType());
        ((EditText) form.findViewById(R.id.name)).setText("Dr Smith");
        ((EditText) form.findViewById(R.id.email)).setText("smith@example.org");
        form.findViewById(R.id.save_button).performClick();
        // The save goes to the server in the background; the rectify_layout becoming visible marks
        // the form as read-only.
        TestSupport.waitFor(() -> form.findViewById(R.id.rectify_layout).getVisibility() == View.VISIBLE);
        // The server stores the correction as a tab-separated line starting with the number.
        assertTrue(Files.readString(data).contains(OWNER + "\tDr Smith"));
    }

    @Test
    public void emailWithoutAtIsRefused() throws Exception {
        ManageDataActivity form = signInAndOpenCorrection();
        ((EditText) form.findViewById(R.id.name)).setText("Dr Smith");
        ((EditText) form.findViewById(R.id.email)).setText("smith.example.org");
        form.findViewById(R.id.save_button).performClick();
        // Without an "@" the save is refused: the form stays editable and the server's file never
        // gets the name.
        assertEquals(View.GONE, form.findViewById(R.id.rectify_layout).getVisibility());
        assertFalse(Files.readString(data).contains("Dr Smith"));
    }
}
