/*
 * Drives the FE3Killer MIDlet through MicroEmulator's Headless launcher against the file record
 * store "fe3-2", which GameStandIn fills before the editor starts, and checks the forms it shows
 * and the bytes it saves. Each test begins with a fresh store, a running editor and its main form
 * current, and afterwards the editor is destroyed unless the test has already ended it. press
 * calls the editor's commandAction directly, then waits for a callSerially runnable so that the
 * screen set by the command is current before it is read. record reopens the store for each read,
 * so it sees what the editor has written back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.text.Normalizer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * Runs the MIDlet as MicroEmulator starts it, headless, with its file record store under
 * user.home (target/home): the game's stand-in writes the saves first, then FE3Killer starts.
 */
public class FE3KillerTest {

    /**
     * Read from MIDletBridge after launch; tests reach into its mainForm and rs fields, so those
     * must stay visible to this package.
     */
    FE3Killer editor;

    @Before
    public void start() throws Exception {
        // Removing the store file makes GameStandIn find "fe3-2" empty and write the saves afresh,
        // so edits made by one test never reach the next.
        new File(System.getProperty("user.home"), ".microemulator/suite-null/fe3-2.rs").delete();
        // Headless.main returns after the MIDlet's startApp has run: the stand-in has then written
        // the saves and ended.
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "GameStandIn"});
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "FE3Killer"});
        // The cast throws if the second launch did not leave FE3Killer as the current MIDlet.
        editor = (FE3Killer) MIDletBridge.getCurrentMIDlet();
        // Polls at most 500 times at 10 ms, about five seconds; on timeout it goes on silently and
        // the test's own assertions fail instead.
        for (int i = 0; i < 500 && screen() != editor.mainForm; i++) {
            Thread.sleep(10);
        }
    }

    @After
    public void end() {
        // After the Bỏ test the Launcher is current and the editor has already ended, so it is not
        // destroyed twice.
        if (MIDletBridge.getCurrentMIDlet() == editor) {
            editor.notifyDestroyed();
        }
    }

    Displayable screen() {
        return Display.getDisplay(editor).getCurrent();
    }

    /** Fires a command as its soft key would, then waits until the emulator has shown its result. */
    Form press(String label) throws InterruptedException {
        // This Command is a new object that shares only its label with the editor's own, so this
        // works only while commandAction tells commands apart by label.
        editor.commandAction(new Command(label, Command.OK, 8), screen());
        final CountDownLatch shown = new CountDownLatch(1);
        Display.getDisplay(editor).callSerially(new Runnable() {
            public void run() {
                shown.countDown();
            }
        });
        // The await result is ignored: after five seconds the current screen is returned anyway,
        // and the cast below throws if it is not a Form.
        shown.await(5, TimeUnit.SECONDS);
        return (Form) screen();
    }

    Form load(String slot) throws InterruptedException {
        ((TextField) editor.mainForm.get(0)).setString(slot);
        // Item 0 of the main form is the slot field.
        return press("Chọn");
    }

    static String field(Form form, int index) {
        return ((TextField) form.get(index)).getString();
    }

    static byte[] record(int id) throws Exception {
        // false means no store is created here; closing in finally balances this open whatever
        // getRecord throws.
        RecordStore store = RecordStore.openRecordStore("fe3-2", false);
        try {
            return store.getRecord(id);
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void startShowsMainForm() {
        assertSame(editor.mainForm, screen());
        // Normalizing to NFC lets the check pass whether the title's Vietnamese marks are
        // precomposed or combining.
        assertEquals("Sửa đổi", Normalizer.normalize(editor.mainForm.getTitle(), Normalizer.Form.NFC));
        TextField slot = (TextField) editor.mainForm.get(0);
        assertEquals("2", slot.getString());
        assertEquals(1, slot.getMaxSize());
        assertEquals(TextField.NUMERIC, slot.getConstraints());
    }

    @Test
    public void chonShowsTheRolesOfTheSlot() throws Exception {
        Form roles = load("2");
        assertEquals("Thông tin vai trò", roles.getTitle());
        // 56 items for slot 2: the slot field, role 1 as name, ID, 22 bytes, a short and a goods
        // count (26 items), role 2 as the same plus one pair (28 items), and the trailing byte at
        // item 55.
        assertEquals(56, roles.size());
        assertEquals("2", field(roles, 0));
        // Role 1: ID 9, no goods.
        assertEquals("Sài Lika", ((StringItem) roles.get(1)).getText());
        // Role IDs start at 3 * 2 + 3 = 9; role 1's bytes run from 50 * 2 + 1 = 101 to 122, and
        // its short is 1000 * 2 + 0.
        assertEquals("9", field(roles, 2));
        assertEquals("101", field(roles, 3));
        assertEquals("122", field(roles, 24));
        assertEquals("2000", field(roles, 25));
        assertEquals("0", field(roles, 26));
        // Role 2: ID 10, which has no name, one goods pair; its bytes above 127 read as negative.
        assertEquals("Không biết những gì chim", ((StringItem) roles.get(27)).getText());
        assertEquals("10", field(roles, 28));
        // Role 2's first byte is 100 + 40 + 1 = 141, shown as the signed byte 141 - 256 = -115.
        assertEquals("-115", field(roles, 29));
        assertEquals("2001", field(roles, 51));
        assertEquals("1", field(roles, 52));
        assertEquals("60", field(roles, 53));
        assertEquals("1", field(roles, 54));
        // The trailing byte is 2 * 7 = 14.
        assertEquals("14", field(roles, 55));
    }

    @Test
    public void rutLuiReturnsToMainForm() throws Exception {
        load("3");
        assertSame(editor.mainForm, press("Rút lui"));
    }

    @Test
    public void tietKiemWritesTheFieldsBackIntoTheRecord() throws Exception {
        // Records 3 to 6 hold slots 2 to 5, so record 3 is slot 2's save.
        byte[] stored = record(3);
        Form roles = load("2");
        press("Tiết kiệm");
        assertArrayEquals(stored, record(3));

        // The head is 37 bytes and 2 pairs; then the role count, the first role's ID and its bytes.
        ((TextField) roles.get(3)).setString("-3");
        ((TextField) roles.get(25)).setString("1234");
        press("Tiết kiệm");
        // The 36 header bytes are followed by the pair count at 36, four pair bytes at 37 to 40,
        // the role count at 41 and role 1's ID at 42, so field 3 is byte 43. Field 25's short is
        // bytes 65 and 66, big-endian: 1234 gives 4 and (byte) 210 = -46.
        stored[43] = -3;
        stored[65] = 1234 >> 8;
        stored[66] = (byte) 1234;
        assertArrayEquals(stored, record(3));
    }

    @Test
    public void boEndsTheMidletAndClosesItsStore() throws Exception {
        editor.commandAction(new Command("Bỏ", Command.EXIT, 8), editor.mainForm);
        // Ending the editor hands the display back to MicroEmulator's Launcher.
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        try {
            // On a closed store this throws RecordStoreNotOpenException, so fail is reached only
            // if Bỏ left the store open.
            editor.rs.getNumRecords();
            fail("the store is still open");
        } catch (RecordStoreNotOpenException expected) {
        }
    }

    @Test
    public void aWrongSlotOrAnAbsentRecordKeepsTheMainForm() throws Exception {
        // Slot 1 matches no save in the layout GameStandIn writes, and an empty slot matches none
        // either.
        assertSame(editor.mainForm, load("1"));
        assertSame(editor.mainForm, load(""));
        RecordStore store = RecordStore.openRecordStore("fe3-2", false);
        // Record 6 is slot 5's save, so once it is deleted, loading slot 5 finds no record.
        store.deleteRecord(6);
        store.closeRecordStore();
        assertSame(editor.mainForm, load("5"));
    }

    @Test
    public void anEmptiedFieldLeavesTheRecordUntouched() throws Exception {
        byte[] stored = record(3);
        Form roles = load("2");
        ((TextField) roles.get(3)).setString("-3");
        ((TextField) roles.get(55)).setString("");
        press("Tiết kiệm");
        assertArrayEquals(stored, record(3));
    }
}
